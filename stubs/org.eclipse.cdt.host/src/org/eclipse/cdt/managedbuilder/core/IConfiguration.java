/*
 * Stand-in for CDT managed build's org.eclipse.cdt.managedbuilder.core.IConfiguration: the members the
 * product calls.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;

public interface IConfiguration {
	/**
	 * The name of the build output, unresolved: it may hold build macros such as ${ProjName}.
	 */
	String getArtifactName();

	/**
	 * What the configuration builds (executable, shared or static library).
	 */
	IBuildPropertyValue getBuildArtefactType();
}
