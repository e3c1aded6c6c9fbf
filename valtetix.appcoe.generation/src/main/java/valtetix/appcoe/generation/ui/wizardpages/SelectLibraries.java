/*
 * Wizard page that lists the workspace library projects the given project includes, as a checklist
 * with every entry checked. On moving forward it hands the checked ones to
 * GenerateWizard.addLibraryProjects to be exported with the application. The list comes from
 * WorkspaceLibraryProjects through a content provider whose input is the project's workspace.
 */
package valtetix.appcoe.generation.ui.wizardpages;

import java.util.ArrayList;

import valtetix.appcoe.generation.core.WorkspaceLibraryProjects;
import valtetix.appcoe.generation.ui.wizards.GenerateWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class SelectLibraries extends WizardPage {

	public static final String PROPERTY    = "org.eclipse.cdt.build.core.buildArtefactType";

	private static final String SUPER_PAGE_NAME = "SelectLibraries";
	public static final String TITLE = "Optimized Target Code Generator";
	private static final String DESCRIPTION = "This wizard optimizes target specific source code.";
	private static final String PAGE_DESCRIPTION = 
		"This application project depends on the following libraries within the current workspace and as such " +
		"will also be exported along with the application during the code generation process.\n\n" +
		"If you prefer not to export any specific library then unselect them.\n\n";
	private static final String LIST_LABEL_DESCRIPTION = "Libraries:";


	private IProject proj;
	private Composite composite;
	private CheckboxTableViewer appcoeLibListViewer;

	private static final String CONTEXT_HELP_ID = "valtetix.appcoe.doc.SelectLibraries";

	
    public SelectLibraries( IProject project ){
		super( SUPER_PAGE_NAME );
		proj = project;
	}
	
	public void createControl(Composite parent) {

		setTitle(TITLE);
		setDescription(DESCRIPTION);

		final WorkspaceLibraryProjects libs = new WorkspaceLibraryProjects( proj );
	    // Page completeness starts false when there are libraries to choose from; setVisible later
	    // sets it true each time the page is shown.
	    if( libs.hasIncludedWorkspaceLibraries() ){
	    	setPageComplete(false);
	    }
	    else{
	    	//no workspace libraries to select, so the page is already complete.
			setPageComplete(true);
		}
		
		composite = new Composite(parent,SWT.NONE);

		Label label = new Label(composite,SWT.WRAP);
		label.setText(PAGE_DESCRIPTION);

		final Label appcoeLibListLabel = new Label(composite,SWT.NONE);
		appcoeLibListLabel.setText(LIST_LABEL_DESCRIPTION);

		// The viewer's input is the workspace, which the content provider answers with the
		// included libraries; items are sorted by the default ViewerComparator and all start
		// checked.
		appcoeLibListViewer = CheckboxTableViewer.newCheckList( composite, SWT.BORDER | SWT.SEARCH );
		appcoeLibListViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		appcoeLibListViewer.setContentProvider(getContentProvider(proj));
		appcoeLibListViewer.setComparator(new ViewerComparator());
		appcoeLibListViewer.setInput(proj.getWorkspace());
		appcoeLibListViewer.setAllChecked(true);

		// generateLayout creates a grid layout, plus layout data for the children already added.
		GridLayoutFactory.fillDefaults().generateLayout( composite );

		setControl(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), CONTEXT_HELP_ID);
	}
	
	
	/**
	 * <p>
	 * Returns a content provider that will return the workspace libraries included by
	 * the given project.
	 * </p>
	 * @return content provider
	 */
	protected IStructuredContentProvider getContentProvider( final IProject project ) {
		return new WorkbenchContentProvider() {
			// Only the workspace input gets children, so the list is flat; a new
			// WorkspaceLibraryProjects is built on every call.
			public Object[] getChildren(Object o) {
				if (!(o instanceof IWorkspace)) {
					return new Object[0];
				}

				final WorkspaceLibraryProjects projects = new WorkspaceLibraryProjects( project );
				final ArrayList<IProject> list = projects.getIncludedLibraries();
				return list.toArray();

			}
		};
	}

	/**
	 * Each time the next page is requested, the libraries checked at that moment are passed to the
	 * wizard.
	 */
	public IWizardPage getNextPage() { 
		((GenerateWizard)this.getWizard()).addLibraryProjects( appcoeLibListViewer.getCheckedElements() );
		return super.getNextPage();
	}

	public boolean canFlipToNextPage() {
		// super.getNextPage is used here so that checking whether Next is possible does not also
		// call addLibraryProjects through this class's override; Next is enabled only when a
		// following page exists.
		if( this.isPageComplete() && super.getNextPage()!= null ){
			return true;
		}
		return false;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if( visible ){
			setPageComplete( true );	
		}
	}

}
