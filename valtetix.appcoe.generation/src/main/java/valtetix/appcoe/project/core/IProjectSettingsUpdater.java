package valtetix.appcoe.project.core;

import org.eclipse.core.runtime.CoreException;

/**
 * Updates the AppCOE specific include and library paths of a project's CDT build settings
 * (its .cproject). Obtained from {@link IProjectUtilities#getUpdater(org.eclipse.core.resources.IProject)}.
 */
public interface IProjectSettingsUpdater {

	/**
	 * Adds the AppCOE include paths to the include path option of the tool named toolName
	 * ("C Compiler", "C++ Compiler") in every configuration.
	 */
	void setCompilerSettings(String toolName) throws CoreException;

	/**
	 * Adds the AppCOE library paths to the library path option of the tool named toolName
	 * ("C Linker", "C++ Linker") in every configuration.
	 */
	void setLibSettings(String toolName) throws CoreException;
}
