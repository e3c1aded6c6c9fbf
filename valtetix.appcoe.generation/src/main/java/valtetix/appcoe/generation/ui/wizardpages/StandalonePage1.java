/*
 * Wizard page offering one radio button for each target product name supplied by StandaloneWizard,
 * except "Windows CE". The chosen name is stored on selection and passed to setTargetOs when the
 * next page is requested. The page stays incomplete until a button is clicked, and setVisible
 * reselects the earlier choice when the page is shown again.
 */
package valtetix.appcoe.generation.ui.wizardpages;

import java.util.HashMap;

import valtetix.appcoe.generation.ui.wizards.StandaloneWizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class StandalonePage1 extends WizardPage {
	
	private static final String TITLE  = "Full Library Package Generator";
	private static final String DESCRIPTION = "Choose a target OS from below and select next to continue."; 
	private static final String CONTEXT_HELP_ID = "valtetix.appcoe.doc.StandalonePage1";

	
	/**
	 * Map from target name to product name; the values become button labels, in HashMap iteration
	 * order.
	 */
	private HashMap<String, String> targetNames = new HashMap<String, String>();
	private String selectedProdName = null;
	private Button b;
	private Composite composite;

	public StandalonePage1( String pageName ){
		super( pageName );
		setTitle(TITLE);
		setDescription(DESCRIPTION);
		setPageComplete( false );
	}

	public void createControl(Composite parent) {	
		
		composite = new Composite( parent, SWT.NONE );
		final GridLayout comp_layout = new GridLayout();
		comp_layout.verticalSpacing = 1;
	    composite.setLayout( comp_layout );
		composite.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, false));
		setControl( composite );
		
		targetNames = ((StandaloneWizard)getWizard()).getTargetNames();
		for( String targetName : targetNames.keySet() ){
			final String prodName = targetNames.get(targetName);
			if( !prodName.equals("Windows CE") ){
				b = new Button( composite, SWT.RADIO );
				b.setText( prodName );
				// Every button creates its own font and disposes of it with itself.
				final Font font = new Font(Display.getCurrent(), "Arial", 10, SWT.BOLD);
				b.setFont(font);
				b.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent event) {
						font.dispose();
					}
				});
				b.addSelectionListener(new SelectionAdapter() {
			        public void widgetSelected(SelectionEvent event) {
						// The button text is trimmed so it compares equal to the trimmed text
						// checked in setVisible.
						selectedProdName = ((Button)event.getSource()).getText().trim();
						setPageComplete( selectedProdName != null );
			        }
				});
			}
		}
		
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), CONTEXT_HELP_ID);
	}
	

	/**
	 * Until a button is clicked, selectedProdName is null, and that null is what setTargetOs
	 * receives.
	 */
	public IWizardPage getNextPage() {
		((StandaloneWizard)getWizard()).setTargetOs(selectedProdName);
		return super.getNextPage();
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if( visible ){
			// The scan stops at the first button whose trimmed text equals the stored choice,
			// selecting and focusing it; a non-button child takes focus and also ends the scan.
			// While nothing has been chosen, no button matches.
			final Control[] children = ((Composite)getControl()).getChildren();
			for( Control b : children ){
				if( b instanceof Button ){
					if( ((Button)b).getText().trim().equals(selectedProdName) ){
						((Button)b).setSelection(true);
						b.forceFocus();
						break;
					}
				}
				else{
					b.forceFocus();
					break;
				}
			}
		}
	}

}
