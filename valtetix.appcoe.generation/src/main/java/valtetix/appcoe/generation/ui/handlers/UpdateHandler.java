package valtetix.appcoe.generation.ui.handlers;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.project.core.IProjectSettingsUpdater;
import valtetix.appcoe.project.core.IProjectUtilities;

import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class is used to update Project's AppCOE Specific Library and Include Path.  
**/

public class UpdateHandler extends AbstractHandler
{
    public UpdateHandler()
    {
        super();
    }

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IWorkbenchWindow window = HandlerUtil.
			getActiveWorkbenchWindowChecked(event);
		
		// The cast assumes the C/C++ Projects view selection is a TreeSelection; the view is
		// looked up by id, and while it is not open in the active page the selection is null.
		TreeSelection selection = (TreeSelection) window.getActivePage()
				.getSelection("org.eclipse.cdt.ui.CView");
		
		CProject project = null;

		Object obj = selection == null ? null : selection.getFirstElement();
		
		// Only a project node in the view triggers an update; folders, files, an empty selection
		// or a closed view fall through and the command does nothing.
		if(obj instanceof CProject)
		{
			project = (CProject)obj;
			
			IProject proj = project.getProject();
			
			try
			{
				// Settings cannot be read or written on a closed project, so the user is told and
				// the command ends without error.
				if(!proj.isOpen())
				{
					MessageDialog.openInformation(window.getShell(),
							"Project Settings Update",
							"Project's AppCOE Specific Library Paths And Include Paths Are Not Updated." +
							" Probable Cause is Project Closed. (Not Opened.)");
					
					// Successfully returning.
					return null;
				}
				
				IProjectSettingsUpdater updater =	IProjectUtilities.getUpdater(proj);
				
				updater.setCompilerSettings("C Compiler");
				// C compiler and linker settings are always updated; the C++ pair below is added
				// only for projects carrying the AppCOE C++ nature.
				updater.setLibSettings("C Linker");

				if(proj.hasNature("valtetix.appcoe.project.appcoeccnature"))
				{
					updater.setCompilerSettings("C++ Compiler");
					updater.setLibSettings("C++ Linker");
				}
				
				MessageDialog.openInformation(window.getShell(),
						"Project Settings Update",
						"Project's AppCOE Specific Library Paths And Include" +
						" Paths Are Updated Successfully.");
			}
			catch (CoreException e)
			{
				// The exception object is only constructed here; no success message is shown when
				// a CoreException occurs.
				new AppCOEException(e);
			}
		}
		
		return null;
	}
}
