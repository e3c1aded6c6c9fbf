/*
 * Matches WindowsEclipse in passing the bundled cdt_windows .cproject template to
 * modifyAndCopyFile with the tag "windows". It differs in handling the project's .project file
 * through the inherited updateAndCopyFileAppcoeProject rather than updateAndCopyFile.
 */
package valtetix.appcoe.generation.projectgenerator;

import java.net.URL;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.generation.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

public class WindowsEclipseAppCOE extends EclipseProject {
	
	/**
	 * Absolute path inside the plugin bundle, resolved with Bundle.getEntry when Create runs.
	 */
	private static final String DOT_CPROJECT_NAME = "/DefaultFiles/cdt_windows/.cproject";
	private static final String DOT_PROJECT_NAME = ".project";

	public WindowsEclipseAppCOE(SubProgressMonitor monitor, IProject project) {
		super(monitor,project);
	}
	
	public void Create() throws AppCOEException
	{
		Bundle bundle = Activator.getDefault().getBundle();
    	URL url = bundle.getEntry(DOT_CPROJECT_NAME);
 		modifyAndCopyFile(url,"windows");
 		  	 
    	IFile file =  project.getFile(DOT_PROJECT_NAME);
    	updateAndCopyFileAppcoeProject(file);    		
	}
}
