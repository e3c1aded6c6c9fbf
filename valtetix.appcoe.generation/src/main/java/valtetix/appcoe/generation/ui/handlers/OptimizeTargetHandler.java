/*
 * Opens the generation wizard for the current selection in the CDT C/C++ Projects view, and does
 * nothing when that view yields no selection.
 */
package valtetix.appcoe.generation.ui.handlers;

import valtetix.appcoe.generation.ui.wizards.GenerateWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class OptimizeTargetHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		// getSelection returns null when that view is not open. A selection that is not a
		// TreeSelection fails the cast with ClassCastException.
		TreeSelection selection = (TreeSelection) window.getActivePage().getSelection("org.eclipse.cdt.ui.CView");
		if (selection != null) {
			GenerateWizard gw = new GenerateWizard();
			WizardDialog dialog = new WizardDialog(window.getShell(), gw);
			// init runs before open, so the wizard already holds the workbench and selection when
			// the dialog is shown.
			gw.init(window.getWorkbench(), selection);
			dialog.open();
		}
		return null;
	}
}
