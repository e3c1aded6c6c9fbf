/*
 * Produces Eclipse CDT files for a Solaris target. The Solaris .cproject template bundled with the
 * plugin goes to modifyAndCopyFile with "solaris". The project's own .project goes to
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

public class SolarisEclipse extends EclipseProject {
    /**
     * A path inside the plugin bundle, resolved by Bundle.getEntry, which gives null when no such
     * entry exists.
     */
    private static final String DOT_CPROJECT_NAME = "/DefaultFiles/cdt_solaris/.cproject";
    private static final String DOT_PROJECT_NAME = ".project";

    /*
     * Constructor
     */
    public SolarisEclipse(SubProgressMonitor monitor, IProject project) {
        super(monitor, project);
    }

    /*
     * Create files for Project
     */
    public void Create() throws AppCOEException {
        //modify and copy .cproject
        Bundle bundle = Activator.getDefault().getBundle();
        URL url = bundle.getEntry(DOT_CPROJECT_NAME);
        modifyAndCopyFile(url, "solaris");

        //update and copy .project
        IFile file = project.getFile(DOT_PROJECT_NAME);
        updateAndCopyFile(file);

    }
}
