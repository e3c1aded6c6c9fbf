/*
 * Stand-in for CDT's project nature class org.eclipse.cdt.core.CProjectNature, behind the C nature
 * org.eclipse.cdt.core.cnature that marks C projects: it configures nothing.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class CProjectNature implements IProjectNature {
	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
