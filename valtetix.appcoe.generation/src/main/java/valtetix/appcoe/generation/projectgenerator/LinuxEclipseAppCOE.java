package valtetix.appcoe.generation.projectgenerator;

import java.net.URL;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.generation.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

/**
 * Represents the LINUX project template files for eclipse
 */
public class LinuxEclipseAppCOE extends EclipseProject {
	private static final String DOT_CPROJECT_NAME = "/DefaultFiles/cdt_linux/.cproject";
	private static final String DOT_PROJECT_NAME = ".project";
	
	
	/**
	 * Constructor for LinuxEclipseAppCOE
	 */
	public LinuxEclipseAppCOE(SubProgressMonitor monitor, IProject project){
		super(monitor, project);
	}

	
	/**
	 * Creates the Linux Template files for eclipse project
	 */
	public void Create() throws AppCOEException {
		//Create .cproject
		Bundle bundle = Activator.getDefault().getBundle();
		URL url = bundle.getEntry(DOT_CPROJECT_NAME);
		modifyAndCopyFile(url, "linux");
		
		//Copy project file
		IFile file = project.getFile(DOT_PROJECT_NAME);
		// Unlike LinuxEclipse, the .project is copied with its AppCOE natures intact.
		updateAndCopyFileAppcoeProject(file);
		
		//Create cleanup.sh
		LinuxCleanupScript script = new LinuxCleanupScript(monitor, project);
		script.Create();
	}
}
