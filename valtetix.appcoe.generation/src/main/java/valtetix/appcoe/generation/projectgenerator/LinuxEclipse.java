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
public class LinuxEclipse extends EclipseProject {
	private static final String DOT_CPROJECT_NAME = "/DefaultFiles/cdt_linux/.cproject";
	private static final String DOT_PROJECT_NAME = ".project";
	
	
	/**
	 * Constructor for LinuxEclipse
	 */
	public LinuxEclipse(SubProgressMonitor monitor, IProject project){
		super(monitor, project);
	}

	
	/**
	 * Creates the Linux Template files for eclipse project
	 */
	public void Create() throws AppCOEException {
		//Create .cproject
		Bundle bundle = Activator.getDefault().getBundle();
		URL url = bundle.getEntry(DOT_CPROJECT_NAME);
		// bundle.getEntry returns null if the template is missing from the bundle, and the stream
		// open would then fail.
		modifyAndCopyFile(url, "linux");
		
		//Update and copy project file
		IFile file = project.getFile(DOT_PROJECT_NAME);
		// Uses the variant that strips AppCOE natures from .project; LinuxEclipseAppCOE keeps
		// them.
		updateAndCopyFile(file);
		
		//Create cleanup.sh
		LinuxCleanupScript script = new LinuxCleanupScript(monitor, project);
		script.Create();
	}
}
