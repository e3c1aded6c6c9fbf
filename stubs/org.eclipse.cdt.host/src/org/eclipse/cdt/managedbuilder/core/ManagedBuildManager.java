/*
 * Stand-in for CDT managed build's org.eclipse.cdt.managedbuilder.core.ManagedBuildManager: the member the
 * product calls. A project's build information is the managed build's settings of its active configuration
 * in .cproject.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.host.CProjectStorage;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

public class ManagedBuildManager {

	/**
	 * The build information of the resource's project, or null when the project has no readable .cproject.
	 */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		final Element cfg;
		try {
			cfg = CProjectStorage.getBuildConfiguration(CProjectStorage.getActiveConfiguration(resource.getProject()));
		} catch (CoreException e) {
			return null;
		}
		return new IManagedBuildInfo() {
			public IConfiguration getDefaultConfiguration() {
				return new IConfiguration() {
					public String getArtifactName() {
						return cfg.getAttribute("artifactName");
					}

					public IBuildPropertyValue getBuildArtefactType() {
						return new IBuildPropertyValue() {
							public String getId() {
								return cfg.getAttribute("buildArtefactType");
							}
						};
					}
				};
			}
		};
	}
}
