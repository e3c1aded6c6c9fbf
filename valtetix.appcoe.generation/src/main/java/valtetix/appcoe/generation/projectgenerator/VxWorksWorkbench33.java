/*
 * Generates Workbench 3.3 projects from the WindRiver_3_3 template folder. After the inherited
 * .project, .wrmakefile and .wrproject steps run, the dotcproject template is also copied into the
 * project as .cproject.
 */
package valtetix.appcoe.generation.projectgenerator;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.generation.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Bundle;

public class VxWorksWorkbench33 extends VxWorksWindRiver {

	protected VxWorksWorkbench33(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
		relativePath = "/DefaultFiles/WindRiver_3_3/";
	}
	@Override
	public void Create() throws AppCOEException
	{
		super.Create();
		modifyAndCopyDotCProjectFile();
	}
	private void modifyAndCopyDotCProjectFile()
	{
		Bundle bundle = Activator.getDefault().getBundle();
		// Only the bundle, folder, destination and the two names are passed, so no
		// project-specific value goes into .cproject.
		FileUtil.copyFile(bundle, relativePath, dest_path, ".cproject", "dotcproject"); 
	}
}
