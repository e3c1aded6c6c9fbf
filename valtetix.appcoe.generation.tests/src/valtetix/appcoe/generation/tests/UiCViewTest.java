package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class UiCViewTest {

	private IWorkbenchPage page;
	private IViewPart view;
	private IProject cProject;
	private IProject plainProject;

	@AfterEach
	public void cleanUp() throws Exception {
		page.hideView(view);
		cProject.delete(true, null);
		plainProject.delete(true, null);
	}

	private static IProject project(String name, String... natures) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(natures);
		project.setDescription(description, null);
		return project;
	}

	/**
	 * The C/C++ Projects view lists the C projects only; the one selected there is the CDT project
	 * element the handlers read from the view, and the one the context menu's generate entry names.
	 */
	@Test
	public void selectedCProjectReachesTheHandlers() throws Exception {
		cProject = project("ui-c", "org.eclipse.cdt.core.cnature");
		plainProject = project("ui-plain");
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		view = page.showView("org.eclipse.cdt.ui.CView");
		TreeViewer viewer = (TreeViewer) view.getSite().getSelectionProvider();
		assertEquals(1, viewer.getTree().getItemCount());
		viewer.setSelection(new StructuredSelection(viewer.getTree().getItem(0).getData()));

		Object element = ((TreeSelection) page.getSelection("org.eclipse.cdt.ui.CView")).getFirstElement();
		assertEquals(cProject, ((CProject) element).getProject());

		Menu menu = viewer.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		assertTrue(Arrays.stream(menu.getItems()).anyMatch(item -> item.getText().equals("Generate Optimized Target Code for 'ui-c'")),
				Arrays.toString(menu.getItems()));
		menu.notifyListeners(SWT.Hide, new Event());
	}
}
