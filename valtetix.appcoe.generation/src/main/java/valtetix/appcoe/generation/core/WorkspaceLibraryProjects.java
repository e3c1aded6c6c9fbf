/*
 * Finds which workspace library projects a C/C++ project links against, and builds the library
 * search path for its target. getIncludedLibraryNames and getIncludedLibraries both read the
 * LIBRARY_FILE entries of the first language setting whose id contains "linker", taken from the
 * root folder of the active configuration. getIncludedLibraries then matches each entry against
 * the resolved artifact name of every other open workspace project whose default configuration
 * builds a shared or static library. getLibraryPaths joins the OS, architecture and toolset names
 * taken from the project's AppCOE preferences. Both fields are set once in the constructor from
 * the given project.
 */
package valtetix.appcoe.generation.core;

import java.util.ArrayList;

import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.TargetXML;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;

/**
 * This class provides methods to retrieve library projects which are provided in AppCOE workspace.
 *
 */
public class WorkspaceLibraryProjects {
	public IWorkspace workspace;
	public IProject project;
	
	public WorkspaceLibraryProjects(IProject proj)	{
		project = proj;
		workspace = proj.getWorkspace();
	}
	
	/**
	 * True when getIncludedLibraries finds at least one matching workspace library project, so
	 * each call walks all workspace projects again.
	 */
	public boolean hasIncludedWorkspaceLibraries() {
		ArrayList<IProject> libs = getIncludedLibraries();
		if(libs.isEmpty())
			return false;
		else
			return true;
	}
	/**
	 * Keeps the projects with an AppCOE C or C++ nature when appcoe is true, and all other
	 * projects when it is false. Every element must be an IProject or the cast throws. A project
	 * whose natures can't be read is left out of both results.
	 */
	public static Object[] filterLibraries(Object[] libArray, boolean appcoe) {
		ArrayList<IProject> projects = new ArrayList<IProject>();
		for (Object lib : libArray) {
			IProject libProject = (IProject) lib;
			try {
				if(libProject.hasNature("valtetix.appcoe.project.appcoecnature") || libProject.hasNature("valtetix.appcoe.project.appcoeccnature") ) {
					if(appcoe) {
						projects.add(libProject);
					}
				}
				else {
					if(!appcoe) {
						projects.add(libProject);
					}
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return projects.toArray();
	}
	
	public ArrayList<String> getIncludedLibraryNames() {
		ArrayList<String> libNames = new ArrayList<String>();
		try {
			// Projects with the AppCOE library nature get an empty list without any build settings
			// being read.
			if(project.hasNature("valtetix.appcoe.project.appcoelibnature"))
				return libNames;
			
			ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
			ICConfigurationDescription activeConfiguration = projectDescription.getActiveConfiguration();
			ICFolderDescription folderDescription = activeConfiguration.getRootFolderDescription();
			ICLanguageSetting[] languageSettings = folderDescription.getLanguageSettings();
	
			ICLanguageSetting lang = null;
			// Only the first setting whose id contains "linker" is used; if there is none, the
			// list stays empty.
			for (ICLanguageSetting setting : languageSettings) {
				if(setting.getId().contains("linker")) {
					lang = setting;
					break;
				}
			}
			if(lang != null) {
				ICLanguageSettingEntry libSettings[] = lang.getSettingEntries(ICSettingEntry.LIBRARY_FILE);
				for (ICLanguageSettingEntry setting : libSettings) {
					// Names are added as written in the linker entries, without resolving
					// variables, and in the same order.
					libNames.add(setting.getName());
				}
			} else {
				return libNames;
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return libNames;
	}
	
	/**
	 * Unlike getIncludedLibraryNames, this does not skip projects with the library nature.
	 */
	public ArrayList<IProject> getIncludedLibraries() {
		ArrayList<IProject> libs = new ArrayList<IProject>();
		ArrayList<IProject> libProjects = getWorkspaceProjectList();
		
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
		ICConfigurationDescription activeConfiguration = projectDescription.getActiveConfiguration();
		ICFolderDescription folderDescription = activeConfiguration.getRootFolderDescription();
		ICLanguageSetting[] languageSettings = folderDescription.getLanguageSettings();

		ICLanguageSetting lang = null;
		for (ICLanguageSetting setting : languageSettings) {
			if(setting.getId().contains("linker")) {
				lang = setting;
				break;
			}
		}
		
		if(lang != null) {
			ICLanguageSettingEntry libSettings[] = lang.getSettingEntries(ICSettingEntry.LIBRARY_FILE);
			// Each linker entry is compared with every library project, so a project is added once
			// per matching entry. For example, two entries that both name "foo" add the foo
			// project twice.
			for (ICLanguageSettingEntry setting : libSettings) {
				for (IProject libProject : libProjects) {
					IConfiguration libActiveConfig = ManagedBuildManager.getBuildInfo(libProject).getDefaultConfiguration();
					ICProjectDescription libDescription = CoreModel.getDefault().getProjectDescription(libProject);
					ICConfigurationDescription libConfigDescription = libDescription.getActiveConfiguration();
					
					String artifactName = libActiveConfig.getArtifactName();
					String settingName = setting.getName();
					
					try {
						// Artifact names can hold build variables; resolving them in the library's
						// own active configuration lets them compare with the plain names in the
						// linker entries. If resolution fails, the unresolved name is compared
						// instead.
						artifactName = CCorePlugin.getDefault().getCdtVariableManager().resolveValue(artifactName, null, null, libConfigDescription);
					} catch (CdtVariableException e) {
						e.printStackTrace();
					}
					
					if(artifactName.equals(settingName)) {
						libs.add(libProject);
					}				
				}
			}
		} else {
			return libs;
		}
	
		return libs;
	}
	
	public ArrayList<String> getLibraryPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		String arch = getArchitecturePathName();
		String toolset = getToolsetPathName();
		String os = getOSPathName();
		// The list always holds exactly one path. For example, target VxWorks in kernel mode on
		// x86 with toolset name "gcc" gives "/lib/vxworks_kernel/x86/gcc".
		paths.add("/lib/" + os + "/" + arch + "/" + toolset);
		return paths;
	}

	
	private String getOSPathName() {
		AppCOEPreferences pref = new AppCOEPreferences(project);
		// The target is lower-cased before the checks below, so "VxWorks" matches "vxworks".
		// Targets other than vxworks and windows pass through lower-cased but otherwise unchanged.
		String target = pref.getSetting("Target").toLowerCase();
		String version  = pref.getSetting("Version");
		
		if( target.equals("vxworks") ) {
			// Any mode value other than exactly "Kernel Mode" selects the _rtp suffix.
			if( pref.getSetting("OS_KERNEL_MODE").equals("Kernel Mode") )
				target += "_kernel";
			else
				target += "_rtp";
		}

		if( target.equals("windows") ) {
			// "Phone" gives windows_mobile and "CE" gives windows_ce; any other version leaves
			// plain "windows".
			if( version.equals("Phone") )
				target += "_mobile";
			else if( version.equals("CE") )
				target += "_ce";
		}

		return target;
	}
	
	
	private String getToolsetPathName() {
		TargetXML targetxml = TargetXML.getInstance();
		AppCOEPreferences pref = new AppCOEPreferences(project);
		String target = pref.getSetting("Target");
		String proj = pref.getSetting("Project");
		// TargetXML is keyed by the target and project settings as stored, not lower-cased.
		String path = targetxml.getProjectToolsetPathName(target, proj);
		return path;
	}
	

	/**
	 * Falls back to "x86" when the target has no hardware setting (OS_VXWORKS_TARGET for VxWorks,
	 * OS_LINUX_TARGET for Linux and RT Linux) or it is null or empty.
	 */
	private String getArchitecturePathName() {
		String arch = new String("x86");
		AppCOEPreferences pref = new AppCOEPreferences(project);
		String target = pref.getSetting("Target");
		String prefValue = target.equals("VxWorks") ? pref.getSetting("OS_VXWORKS_TARGET")
				: target.equals("Linux") || target.equals("RT Linux") ? pref.getSetting("OS_LINUX_TARGET") : null;
			
		if(prefValue != null && prefValue.length() != 0) {
			// For example, an OS_LINUX_TARGET of "ARM" gives the directory name "arm".
			arch = prefValue.toLowerCase();
		}
		return arch;
	}
	
	
	/**
	 * Lists open projects that build a shared or static library, skipping this project itself so
	 * it never appears as its own library, and projects without managed build information.
	 */
	private ArrayList<IProject> getWorkspaceProjectList() {
		IProject[] projects = workspace.getRoot().getProjects();
		ArrayList<IProject> libraryProjects = new ArrayList<IProject>(projects.length);
		boolean found = false;
		for (int i = 0;i<projects.length;i++){
			if(projects[i].isOpen() ){
				// Once this project has been skipped, the flag spares the equality check for the
				// remaining projects.
				if(!found && projects[i].equals(project)) {
					found = true;
					continue;
				}
				// a project without managed build information, such as a general project, builds no library
				IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(projects[i]);
				if(buildInfo == null)
					continue;
				IConfiguration activeConfig = buildInfo.getDefaultConfiguration();
				IBuildPropertyValue artefactType = activeConfig.getBuildArtefactType();
				// The default configuration's artefact type decides; executables and any other
				// types are left out.
				if(artefactType.getId().equals("org.eclipse.cdt.build.core.buildArtefactType.sharedLib") ||
						artefactType.getId().equals("org.eclipse.cdt.build.core.buildArtefactType.staticLib")) {
					libraryProjects.add(projects[i]);
				}
			}
		}
		return libraryProjects;
	}
}
