/*
 * Stand-in for CDT UI's C/C++ Projects view org.eclipse.cdt.ui.CView: a tree of the workspace's C projects
 * as the served C model gives them (CProject elements), the view's selection provider, with a context
 * menu open to contributions ("popup:org.eclipse.cdt.ui.CView").
 */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

public class CView extends ViewPart {
	private TreeViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				try {
					return ((ICModel) input).getCProjects();
				} catch (CModelException e) {
					return new Object[0];
				}
			}

			// Projects show no children here, where CDT's view lists the files and folders inside
			// them.
			public Object[] getChildren(Object element) {
				return new Object[0];
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return false;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((ICElement) element).getElementName();
			}
		});
		viewer.setInput(CoreModel.getDefault().getCModel());
		getSite().setSelectionProvider(viewer);

		// filled when shown, as the selection then is
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			}
		});
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
