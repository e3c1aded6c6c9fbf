/*
 * Stand-in for CDT managed build's org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo: the member the
 * product calls.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {
	/**
	 * The configuration that is active in the project.
	 */
	IConfiguration getDefaultConfiguration();
}
