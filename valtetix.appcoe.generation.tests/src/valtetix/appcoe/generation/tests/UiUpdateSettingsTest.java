/*
 * Runs the project-settings update command against projects made by the base class and checks both
 * its outcome and what it leaves untouched. Each run first selects the project in the C/C++
 * Projects view, then executes the command through the workbench handler service, which acts on
 * that selection. The list that answer returns is searched for the dialog text the command showed,
 * and paths reads back the project's four path entries. Other tests cover a closed project, which
 * must keep its .cproject unchanged, and a run with the projects view hidden.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/**
 * Update Project Settings (UpdateHandler) on the project selected in the C/C++ Projects view.
 */
public class UiUpdateSettingsTest extends UiSettingsProjects {

	private static final String NOT_UPDATED = "Project's AppCOE Specific Library Paths And Include Paths Are Not Updated."
			+ " Probable Cause is Project Closed. (Not Opened.)";

	@Test
	public void updateAddsCPathsAlwaysAndCppPathsForCppProjects() throws Exception {
		IProject c = project("upd_c", "", C, APPCOE_C);
		IProject cpp = project("upd_cpp", "", C, APPCOE_C, APPCOE_CC);

		List<String> message = answer("Project Settings Update", "OK");
		update(c);
		assertTrue(message.contains("Project's AppCOE Specific Library Paths And Include Paths Are Updated Successfully."), message.toString());
		// A C-only project gets the C include and library paths, and its two C++ entries stay
		// empty; the C++ project below fills all four.
		assertEquals(List.of(INCLUDE, LIB, "", ""), paths(c));
		answer("Project Settings Update", "OK");
		update(cpp);
		assertEquals(List.of(INCLUDE, LIB, INCLUDE, LIB), paths(cpp));
	}

	@Test
	public void closedProjectIsNotUpdated() throws Exception {
		IProject c = project("upd_closed", "", C, APPCOE_C);
		// .cproject is read while the project is still open, so it can be compared after the
		// command has run on the closed project.
		String cproject = read(c, ".cproject");
		// Selection happens before closing, so the command still finds the now-closed project as
		// the view's selection.
		select(c);
		c.close(null);

		List<String> message = answer("Project Settings Update", "OK");
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("valtetix.appcoe.plugin.generation.commands.updateCommand", null);
		assertTrue(message.contains(NOT_UPDATED), message.toString());
		assertEquals(cproject, read(c, ".cproject"));
	}

	/** Selects the project in the C/C++ Projects view. */
	private static void select(IProject project) throws Exception {
		TreeViewer viewer = (TreeViewer) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.cdt.ui.CView").getSite().getSelectionProvider();
		// the C model then lists the workspace's C projects anew, those just made included
		CoreModel.getDefault().getCModel().close();
		viewer.refresh();
		// Only top-level items are compared, by name. When none matches, the selection is left as
		// it was.
		for (TreeItem item : viewer.getTree().getItems())
			if (((ICElement) item.getData()).getElementName().equals(project.getName()))
				viewer.setSelection(new StructuredSelection(item.getData()));
	}

	private static void update(IProject project) throws Exception {
		select(project);
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("valtetix.appcoe.plugin.generation.commands.updateCommand", null);
	}

	@Test
	public void withTheProjectsViewClosedTheCommandDoesNothing() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// findView gives null when the view is not open, so hideView is called only for an open
		// view. The test has no assertion: it passes as long as executeCommand returns without
		// throwing.
		IViewPart view = page.findView("org.eclipse.cdt.ui.CView");
		if (view != null)
			page.hideView(view);
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("valtetix.appcoe.plugin.generation.commands.updateCommand", null);
	}
}
