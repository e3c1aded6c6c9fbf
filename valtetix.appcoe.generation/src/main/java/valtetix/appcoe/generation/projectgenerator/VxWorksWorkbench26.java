/*
 * Points the inherited VxWorks generation at the Workbench 2.6 template folder; Create runs
 * unchanged.
 */
package valtetix.appcoe.generation.projectgenerator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubProgressMonitor;

public class VxWorksWorkbench26 extends VxWorksWindRiver {

	protected VxWorksWorkbench26(SubProgressMonitor monitor, IProject project) {
		super(monitor, project);
		relativePath = "/DefaultFiles/WindRiver_2_6/";
	}
}
