package valtetix.appcoe.generation.projectgenerator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class QNXMomentics extends MomenticsProject {
    /*
     * Constructor
     */
    protected QNXMomentics(SubProgressMonitor monitor, IProject project) {
        super(monitor, project);
    }

    @Override
    public void Create() {
        // create files for Momentics
        super.Create();

        // modify and copy common.mk file
        modifyAndCopyCommonDotMKFile("OS_QNX");
    }
}
