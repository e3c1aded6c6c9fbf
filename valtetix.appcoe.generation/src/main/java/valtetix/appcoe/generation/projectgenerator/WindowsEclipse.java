/*
 * Sets up a Windows CDT project: the bundled cdt_windows .cproject template goes to the inherited
 * modifyAndCopyFile with the tag "windows", and then the project's .project file goes to
 * updateAndCopyFile.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.net.URL;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.generation.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

public class WindowsEclipse extends EclipseProject {
	
	private static final String DOT_CPROJECT_NAME = "/DefaultFiles/cdt_windows/.cproject";
	private static final String DOT_PROJECT_NAME = ".project";

	public WindowsEclipse(SubProgressMonitor monitor, IProject project) {
		super(monitor,project);
	}
	
	public void Create() throws AppCOEException
	{
		Bundle bundle = Activator.getDefault().getBundle();
    	URL url = bundle.getEntry(DOT_CPROJECT_NAME);
 		modifyAndCopyFile(url,"windows");
 		  	 
    	// getFile only builds a workspace handle, so the file does not have to exist at this
    	// point.
    	IFile file =  project.getFile(DOT_PROJECT_NAME);
    	updateAndCopyFile(file);    		
	}
}
