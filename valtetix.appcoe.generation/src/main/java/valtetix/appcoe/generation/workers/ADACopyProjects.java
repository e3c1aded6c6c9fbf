/*
 * Copies the Ada runtime project folders shipped in the target plug-in bundle into a destination
 * directory, as the last step of ADACopyRtl.copyRtl. copy resolves one source directory through
 * getSourcePath and copies it into ada_rtl. It then copies that directory's sibling with an "_rtl"
 * suffix into c_rtl. getSourcePath builds the path from the project's Target, ADA_POSIX and
 * ADA_GNAT preferences and its natures. It returns null for a Target other than Windows or Linux,
 * and copy then skips both copies.
 */
package valtetix.appcoe.generation.workers;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.project.core.IProjectUtilities;
import valtetix.appcoe.target.TargetActivator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ADACopyProjects {
	private static String rootPath = "specific/rtl";
	private IProject project;
	private Bundle bundle;
	private File destination;

	public ADACopyProjects(File dest, IProject proj) {
		destination = dest;
		project = proj;
	}

	public void copy() {
		FileUtil copy = new FileUtil();
		File source = getAdaSourcePath();
		if (source != null) {
			copy.copyDirectory(source, new File(destination,
					ADACopyRtl.ADARTL));
		}
		source = getRtlSourcePath();
		if (source != null) {
			copy.copyDirectory(source, new File(destination, ADACopyRtl.RTL));
		}
	}

	private File getAdaSourcePath() {
		return getSourcePath();
	}

	private File getRtlSourcePath() {
		File path = getSourcePath();
		if(path!=null){
		File parent = path.getParentFile();
		// Calls getSourcePath again rather than reusing path; for specific/rtl/linux/ada_posix
		// this yields the sibling specific/rtl/linux/ada_posix_rtl.
		String name = getSourcePath().getName() + "_rtl";
		return new File(parent, name);
		}
		return null;
	}

	private File getSourcePath() {
		AppCOEPreferences pref = new AppCOEPreferences(this.project);
		String targetOs = new String(pref.getSetting("Target"));
		File source = new File("");
		String os = new String();
		String subPath = new String();
		bundle = TargetActivator.getDefault().getBundle();
		URL path = bundle.getEntry("/");
		URL pathFileUrl = null;
		try {
			pathFileUrl = FileLocator.toFileURL(path);
		} catch (IOException e) {
			// Thrown out of the progress runnable, it reaches GenerateADA as an
			// InvocationTargetException, which is logged as an error and fails the run.
			throw new RuntimeException(new AppCOEException(e));
		}
		if ("win32".equals(Platform.getOS())) {
			// drop the leading '/' of the URL path on Windows
			source = new File(pathFileUrl.getPath().substring(1));
		} else if ("linux".equals(Platform.getOS())) {
			source = new File(pathFileUrl.getPath());
		}
		// The Target preference picks this folder name, separately from the host OS checked above.
		if (targetOs.equals("Windows")) {
			os = "windows";
		} else if (targetOs.equals("Linux")) {
			os = "linux";
		} else {
			return null;
		}
		source = new File(source, rootPath + "/" + os);

		if (IProjectUtilities.isAbstractorProject(project)) {
			subPath = "osabstractor_ada";
		} else
			subPath = "ada";

		// Suffixes are appended in the fixed order _cpp, _posix, _gnat, so a non-abstractor
		// project with the C++ nature and both flags set gets ada_cpp_posix_gnat. If a check
		// throws, the suffixes added before it are kept and the path is still returned.
		try {
			if (project.hasNature("valtetix.appcoe.ada.adacppnature")) {
				subPath += "_cpp";
			}
			if (pref.getBooleanSetting("ADA_POSIX")) {
				subPath += "_posix";
			}
			if (pref.getBooleanSetting("ADA_GNAT")) {
				subPath += "_gnat";
			}
		} catch (AppCOEException | CoreException e) {
			e.printStackTrace();
		}
		source = new File(source, subPath);
		return source;
	}

}
