/*
 * Assembles the Ada and C runtime sources for a generated project under a destination directory,
 * reporting progress on a SubMonitor supplied by the caller. The constructor fixes the Ada tool
 * directory from the host OS and the ADA_CPP_EXCEPTIONS preference. copyRtl then copies the base
 * runtime, then the GNAT and POSIX extras when their preferences are on, and finally the bundle
 * projects through ADACopyProjects. findRtlSourcePath picks which runtime folder under the tool
 * directory is read, and copySourcesToTarget copies one named subfolder of it.
 */
package valtetix.appcoe.generation.workers;

import java.io.File;

import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.DirUtil;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.project.core.IProjectUtilities;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;

public class ADACopyRtl {
	File dest;

	File adaTool;
	IProject proj;
	private static String ABSTRACTORRTLDIR = "rtl.abstractor";
	private static String WINDOWSRTLDIR = "rtl.windows";
	private static String LINUXRTLDIR = "rtl.linux";
	private static String CPPRTLDIR = "_cpp";
	private static String GNATRTLDIR = "gnat_compat";
	private static String POSIXRTLDIR = "posix_ada";
	/**
	 * Folder names under the destination; ADACopyProjects writes into the same two folders.
	 */
	public static String ADARTL = "ada_rtl";
	public static String RTL = "c_rtl";
	private static String XIL = "XIL";
	private static String IL = "IL";
	private static String SRC = "src";

	private SubMonitor monitor;

	public ADACopyRtl(SubMonitor parentMonitor, File destination,
			IProject project) {
		this.monitor = parentMonitor;
		// proj must be set before getAdaOsSpecificSubpath runs below, because that method reads
		// the project's preferences.
		proj = project;

		this.dest = destination;
		adaTool = new File(DirUtil.getAdaToolPath()).getParentFile();
		adaTool = new File(adaTool, getAdaOsSpecificSubpath());
	}

	/**
	 * Each of the four steps reports 25 units, 100 in all.
	 */
	public void copyRtl() {
		monitor.subTask("Generating ADA RTL Source Packages");
		copyRtlSource();
		monitor.worked(25);
		copyGnatSource();
		monitor.worked(25);
		copyPosixSource();
		monitor.worked(25);
		ADACopyProjects rtlProj = new ADACopyProjects(dest, proj);
		rtlProj.copy();
		monitor.worked(25);

	}

	private void copyRtlSource() {
		File sourcePath = findRtlSourcePath(false, false);
		File targetDir = new File(dest, ADARTL);
		copySourcesToTarget(sourcePath, targetDir, XIL);
		copySourcesToTarget(sourcePath, targetDir, IL);
		// An empty name makes the source and target the directories themselves, so the top level
		// of the runtime folder lands directly in ada_rtl.
		copySourcesToTarget(sourcePath, targetDir, "");
		copySourcesToTarget(sourcePath, new File(dest, RTL), SRC);
	}

	private void copyPosixSource() {
		AppCOEPreferences pref = new AppCOEPreferences(this.proj);
		try {
			if (pref.getBooleanSetting("ADA_POSIX")) {
				File sourcePath = findRtlSourcePath(false, true);
				File targetDir = new File(dest,ADARTL);
				copySourcesToTarget(sourcePath, targetDir, XIL);
				copySourcesToTarget(sourcePath, targetDir, IL);
				copySourcesToTarget(sourcePath, targetDir, SRC);
			}
		} catch (AppCOEException e1) {
			e1.printStackTrace();
		}
	}

	private void copyGnatSource() {
		AppCOEPreferences pref = new AppCOEPreferences(this.proj);
		try {
			if (pref.getBooleanSetting("ADA_GNAT")) {
				File sourcePath = findRtlSourcePath(true, false);
				File targetDir = new File(dest, ADARTL);
				copySourcesToTarget(sourcePath, targetDir, XIL);
				copySourcesToTarget(sourcePath, targetDir, IL);
				copySourcesToTarget(sourcePath, targetDir, SRC);
			}
		} catch (AppCOEException e1) {
			e1.printStackTrace();
		}
	}

	private File findRtlSourcePath(boolean gnat, boolean posix) {
		AppCOEPreferences pref = new AppCOEPreferences(this.proj);
		String targetOs = new String(pref.getSetting("Target"));
		String subPath = new String();
		// POSIX outranks GNAT, which outranks the abstractor check, and any Target other than
		// Windows falls to rtl.linux. A GNAT request on a project with the C++ nature resolves to
		// gnat_compat_cpp under the tool directory.
		if (posix)
			subPath = POSIXRTLDIR;
		else {
			if (gnat)
				subPath = GNATRTLDIR;
			else if (IProjectUtilities.isAbstractorProject(proj)) {

				subPath = ABSTRACTORRTLDIR;
			} else {

				if (targetOs.equals("Windows")) {
					subPath = WINDOWSRTLDIR;
				} else {
					subPath = LINUXRTLDIR;

				}
			}
		}

		try {
			if (proj.hasNature("valtetix.appcoe.ada.adacppnature")) {
				subPath += CPPRTLDIR;
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

		return new File(adaTool, subPath);
	}

	private String getAdaOsSpecificSubpath() {
		AppCOEPreferences pref = new AppCOEPreferences(this.proj);
		// the Ada tool layout follows the OS this IDE runs on
		String path = new String();
		if (System.getProperty("os.name").startsWith("Windows")) {
			path = "windows";
		} else {
			path = "linux";
		}
		try {
			// A Linux host with this flag set gives linux_cpp.
			if (pref.getBooleanSetting("ADA_CPP_EXCEPTIONS")) {
				path += CPPRTLDIR;
			}
		} catch (AppCOEException e) {
			e.printStackTrace();
		}
		return path;
	}

	private void copySourcesToTarget(File SourcePath, File targetPath,
			String SourceName) {
		final String[] filter = { "h", "c", "cpp" };
		File SourceDir = new File(SourcePath, SourceName);
		File TargetDir = new File(targetPath, SourceName);

		// The target folder is created before the copy, whether or not the source folder exists.
		if (!TargetDir.exists()) {
			TargetDir.mkdirs();
		}
		// The extensions h, c and cpp are passed to FileUtil as its filter.
		FileUtil copyFile = new FileUtil(filter);
		copyFile.copyDirectory(SourceDir, TargetDir, false);

	}
}
