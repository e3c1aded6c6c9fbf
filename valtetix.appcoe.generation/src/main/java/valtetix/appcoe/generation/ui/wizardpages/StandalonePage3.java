package valtetix.appcoe.generation.ui.wizardpages;

import java.io.File;

import valtetix.appcoe.generation.ui.wizards.StandaloneWizard;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Page 3 of the wizard.
 */
public class StandalonePage3 extends WizardPage 
{       
    /* Constants used to reference the wizard page title and description */
    private static final String TITLE = "Full Library Package Generator";
    /**
     * There is no further page, so completing this page is what enables Finish.
     */
    private static final String DESCRIPTION = "Choose a destination path and select finish to generate your package.";
    
    /* Constants used to reference the help contexts */
    private static final String CONTEXT_HELP_ID = "valtetix.appcoe.doc.StandalonePage3";        
    
    /* Destination path text control */
    private Text dirPathText;
    
    /**
     * Construct a wizard page 3.
     */
    public StandalonePage3(String pageName)
    {
        super(pageName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {
        // set title of wizard
        setTitle(TITLE);

        // set a description in the banner
        setDescription(DESCRIPTION);
        
        // default is to disable next button
        setPageComplete(false);        

        // create the composite to hold widgets
        Composite composite = new Composite(parent, SWT.NONE);

        // create the desired layout for this wizard page
        GridLayout compLayout = new GridLayout();
        compLayout.verticalSpacing = 20;
        // The three columns hold the label, the path field and the Browse button on one row.
        compLayout.numColumns = 3;
        composite.setLayout(compLayout);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        
        //Create a label for the widget
        Label label = new Label(composite, SWT.BEGINNING);
        label.setText("Destination Path");
        GridData labelData = new GridData();
        labelData.widthHint = 125;
        labelData.heightHint = 17;
        labelData.grabExcessHorizontalSpace = true;
        labelData.grabExcessVerticalSpace = true;
        label.setLayoutData(labelData);        
        
        //Create a text widget
        dirPathText = new Text(composite, SWT.BORDER | SWT.SINGLE);
        GridData textData = new GridData();
        textData.widthHint = 200;
        textData.heightHint = 17;
        textData.grabExcessHorizontalSpace = true;
        textData.grabExcessVerticalSpace = true;
        dirPathText.setLayoutData(textData);
        dirPathText.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e) {
        		// Surrounding blanks are ignored. A path made only of spaces is treated as empty.
        		String pathString = dirPathText.getText().trim();        		
        		if (!pathString.equals("")) {
        			File file = new File(pathString);
        			// a missing directory is valid if it can be created
        			if (!file.exists()) {
        				// A missing directory is probed by creating it and then deleting it. This
        				// checks that the path is writable without leaving the final directory
        				// behind.
        				if (file.mkdirs()) {
        					updateStatus(null);
        					// Only the last directory is deleted here; any parent directories that
        					// mkdirs created along the way remain.
        					file.delete();
        				} else {
        					updateStatus("Invalid Destination Directory");
        				}
        			} else {
        				updateStatus(null);
        			}
        		} else {
        			updateStatus("Destination Directory is empty.");
        		}
        	}
        });
        
        
        //Create a button widget
        Button button = new Button(composite, SWT.PUSH);
        button.setText("Browse...");
        button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected (SelectionEvent e)
            {
        	    handleBrowse();
            }
        });
       
        // set the control for the wizard
        setControl(composite);

        // assign a context help id to the wizard
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), CONTEXT_HELP_ID);
    }
    
    
    /**
     * Opens a directory dialog to save Library Packages
     */
    private void handleBrowse()
    {
    	
    	DirectoryDialog dialog = new DirectoryDialog(getShell());

    	// The dialog opens in the product install folder as a starting point.
    	String installLoc = Platform.getInstallLocation().getURL().getPath();
    	if ("win32".equals(Platform.getOS())){
    		 // On Windows the URL path looks like "/C:/dir/", and the leading slash is removed so
    		 // the dialog accepts it as "C:/dir/".
    		 installLoc = installLoc.substring(1);
    	}
    	dialog.setFilterPath(installLoc);
    	
    	dialog.setText("Choose Directory to Export Standalones");
    	

    	// The call returns null when the user cancels, which leaves the field and the page as
    	// they were.
    	String value = dialog.open();
    	
        if (value != null && !value.trim().equals("")) {
            // setText also fires the modify listener, which runs the existence check again.
            dirPathText.setText(value);
            updateStatus(null);
        } else if (value != null)
    	   updateStatus("Invalid Destination Directory");        
    }
    
    public Text getDirPathText() {
        return dirPathText;
    }
    
    /**
     * Handle behavior when destination path changes.
     * @param message
     */
    private void updateStatus(String message){
    	setErrorMessage(message);
    	// A null message means the path is valid: the error line is cleared and the page marked
    	// complete. Any message blocks Finish.
    	setPageComplete(message==null);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible)
    {
        // call the implementation in base class
        super.setVisible(visible);

        // if page is visible
        if (visible)
        {
            // forces focus on the path text field when pg 3 comes up
            dirPathText.forceFocus();
        }
    } 
    
    /*
     * Set page complete and save last chosen destination path 
     */
    @Override
    public void setPageComplete(boolean complete){
    	// Whenever the page becomes complete, the typed path, without surrounding blanks as the
    	// check took it, is stored in the wizard as an absolute path. A relative entry such as
    	// "out" is resolved against the working directory of the process.
    	if(complete){
    		((StandaloneWizard) getWizard()).setDestPath(new File(dirPathText.getText().trim()).getAbsolutePath());
    		
    	}
    		
    	super.setPageComplete(complete);
    }
    
}
