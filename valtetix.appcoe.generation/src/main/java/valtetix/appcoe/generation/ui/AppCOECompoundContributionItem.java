package valtetix.appcoe.generation.ui;

import java.util.Collections;

import valtetix.appcoe.generation.Activator;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;

/**
 * Builds the single dynamic menu entry that runs the optimize command, labelled with the project
 * of the element selected in the C/C++ projects view.
 */
public class AppCOECompoundContributionItem extends
		CompoundContributionItem {

	protected IContributionItem[] getContributionItems() {		
		IWorkbenchWindow iww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		final TreeSelection ts = (TreeSelection)iww.getActivePage().getSelection("org.eclipse.cdt.ui.CView");
		// The selection is null while the C/C++ projects view is not open in the active page.
		final Object element = ts == null ? null : ts.getFirstElement();

		// Stays empty when the first selected element is not a C element or there is no selection,
		// so the label then reads with empty quotes.
		String project_name = "";

		if (element instanceof ICElement) {
			ICElement icm = (ICElement)element;
			ICProject icp = icm.getCProject();
			project_name = icp.getElementName();
		}
					
		ImageDescriptor id = Activator.imageDescriptorFromPlugin("valtetix.appcoe.generation", "icons/optimizer_16x16_24bit.gif");
		// The entry always appears; the label is the only part that depends on the selection.
		return new IContributionItem[] {
			new CommandContributionItem(iww, "valtetix.appcoe.plugin.generation.appcoedynamic", 
										"valtetix.appcoe.plugin.generation.commands.optimizeCommand", 
										Collections.emptyMap(), id, 
										null, null, "Generate Optimized Target Code for '" + project_name + "'", null, null, 0)
		};
	}
}
