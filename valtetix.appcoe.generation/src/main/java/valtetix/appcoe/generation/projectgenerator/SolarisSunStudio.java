/*
 * Runs the SunStudio project generation it inherits, then adjusts the configurations file for
 * "OS_SOLARIS".
 */
package valtetix.appcoe.generation.projectgenerator;

import valtetix.appcoe.core.util.AppCOEException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class SolarisSunStudio extends SunStudioProject {

    protected SolarisSunStudio(SubProgressMonitor monitor,
            IProject project) {
        super(monitor, project);
    }

    @Override
    public void Create() throws AppCOEException {
        super.Create();
        modifyAndCopyConfigurationsFile("OS_SOLARIS");
    }
}
