/*
 * Wizard page that lets the user choose between generating the full API library interface or an
 * optimized one, and, for the optimized case, split the used API names between standard functions
 * and macro functions. createControl builds a radio group, a wrapping info label and two lists
 * with move buttons between them, and setVisible refreshes all three from the project each time
 * the page is shown. radioButtonClicked greys out the list area whenever full generation is
 * chosen. Leaving the page in either direction hands the root composite to
 * AppCOEPreferences.storePreferences, and the next showing reads the "OS_FULL_SOURCE" and
 * "Inline_List" settings back.
 */
package valtetix.appcoe.generation.ui.wizardpages;

import java.io.File;

import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.generation.ui.wizards.GenerateWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class GeneratePage3 extends WizardPage {

	private static final String PAGE_DESCRIPTION = "This wizard optimizes target specific source code.";
	private static final String PAGE_TITLE  = "Optimized Target Code Generator";
	private static final String SUPER_PAGE_NAME = "GeneratePage3";
	private static final String MOVE_RIGHT  = ">>";
	private static final String MOVE_LEFT   = "<<";
	private static final String INLINE_LABEL = "Macro Function";
	private static final String FUNCTION_LABEL = "Standard Function";
	private static final String INFO = "Select whether the API needs to be a standard or a macro function. " +
			"Macro functions will be faster as they do not have a function wrapper. " +
			"To change a standard function into a macro function select the name in the standard function " +
			"column and click the >> arrow. To change a macro function to a standard function , select the name" +
			" in the macro function column and click the << arrow.";
	private static final String CONTEXT_HELP_ID = "valtetix.appcoe.doc.optimizeContext2";
	
	Object result;

	/**
	 * Names generated as standard functions; refilled from the wizard's used-API list on each
	 * showing.
	 */
	private List function;
	/**
	 * Names moved to macro functions; only names that are present in function can end up here.
	 */
	private List inline;

	private IProject proj;
	/**
	 * Root composite of the page; it is the parent of the other controls and is what
	 * storePreferences receives when the page is left.
	 */
	private Composite comp = null;
	private Group buttonGroup;
	private Button  optimizedButton = null;
	private Button  fullPackageButton = null;
	/**
	 * Holds both lists and the move buttons; radioButtonClicked enables or disables it together
	 * with its children.
	 */
	private Composite selectionComp;
	private Label label;
	
	public GeneratePage3( IProject project ){
		super( SUPER_PAGE_NAME );
		proj = project;
	}
	
	public void createControl(Composite parent) {

		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);

		comp = new Composite(parent,SWT.NONE);
		final FormLayout comp_layout = new FormLayout();
		comp.setLayout(comp_layout);

		final FormData buttonData = new FormData();
		buttonData.left = new FormAttachment(0,5);
		buttonData.right = new FormAttachment(100,-5);
		Control buttonGroup = CreateButtonGroup(buttonData);

		// At this point comp holds only the button group, so the label's initial width hint is
		// that group's preferred width, which makes the long INFO text wrap instead of widening
		// the page.
		Point size = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		final FormData labelData = new FormData(size.x,SWT.DEFAULT);
		labelData.top = new FormAttachment( buttonGroup, 5);
		labelData.left = new FormAttachment(5,5);
		labelData.right = new FormAttachment(95,-5);
		label = new Label(comp,SWT.WRAP);
		label.setLayoutData(labelData);
		label.setText(INFO);
		
		// Keeps the wrap width equal to the composite's current client width as the dialog is
		// resized.
		comp.addListener (SWT.Resize,  new Listener () {
			public void handleEvent (Event e) {
				Rectangle rect = comp.getClientArea();
			    labelData.width = rect.width;
			}
		});
		
		final FormData folderData = new FormData();
		folderData.top = new FormAttachment(label,20);
		folderData.left = new FormAttachment(5,5);
		folderData.right = new FormAttachment(95,-5);
		folderData.bottom = new FormAttachment(100,0);
		// The list area is anchored below the label and stretched down to the bottom of the page.
		selectionComp = (Composite)page1control(folderData);

		setControl(comp);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), CONTEXT_HELP_ID);
	}
	

	private Control CreateButtonGroup( final FormData data ){
		buttonGroup = new Group(comp,SWT.NONE);
		buttonGroup.setLayoutData(data);
		buttonGroup.setLayout(new GridLayout());

		fullPackageButton = new Button(buttonGroup,SWT.RADIO);
		// The "macro" data values are the same setting names that ConfigureRadioButtons and
		// ConfigureInlineList later read with getSetting.
		fullPackageButton.setData("obj",fullPackageButton);
		fullPackageButton.setData("macro","OS_FULL_SOURCE");    
		fullPackageButton.setText("Generate Full API Library Interface");
        fullPackageButton.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event e) {
				radioButtonClicked( (Button)e.widget );
			}
        });
	
		optimizedButton = new Button(buttonGroup,SWT.RADIO);
		optimizedButton.setData("obj",optimizedButton);
		optimizedButton.setData("macro","OS_OPTIMIZED");    
		optimizedButton.setText("Generate Optimized API Interface Files");
	
        optimizedButton.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event e) {
				radioButtonClicked( (Button)e.widget );
			}
        });
		return buttonGroup;
	}
	
	private Control page1control( FormData data ){

		Composite composite_page1 = new Composite(comp,SWT.NONE);
		final FormLayout comp_layout = new FormLayout();
		composite_page1.setLayoutData(data);
		composite_page1.setLayout(comp_layout);

		final FormData functionLabelData = new FormData();
		functionLabelData.left = new FormAttachment(0,0);
		functionLabelData.right = new FormAttachment(50,0);
		final Label functionLabel = new Label(composite_page1,SWT.NONE);
		functionLabel.setText(FUNCTION_LABEL);
		functionLabel.setAlignment(SWT.CENTER);  
		functionLabel.setLayoutData(functionLabelData);

		final FormData inlineLabelData = new FormData();
		inlineLabelData.left = new FormAttachment(functionLabel,0);
		inlineLabelData.right = new FormAttachment(100,0);
		final Label inlineLabel = new Label(composite_page1,SWT.NONE);
		inlineLabel.setText(INLINE_LABEL);
		inlineLabel.setAlignment(SWT.CENTER);  
		inlineLabel.setLayoutData(inlineLabelData);
 
		final FormData functionData = new FormData();
		functionData.top = new FormAttachment(functionLabel,5);
		functionData.left = new FormAttachment(0,5);
		functionData.right = new FormAttachment(45,0);
		functionData.bottom = new FormAttachment(100,-5);
		// Multi-selection so several names can be moved with one click.
		function = new List(composite_page1,SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		function.setLayoutData(functionData);
 
		final FormData moveRightData = new FormData();
		moveRightData.left = new FormAttachment(function,5);
		moveRightData.top = new FormAttachment(functionLabel,50);
		final Button moveRight = new Button(composite_page1,SWT.PUSH);
		moveRight.setText(MOVE_RIGHT);
		moveRight.setLayoutData(moveRightData);
        moveRight.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
				moveRightClicked();
            }
        });

		final FormData moveLeftData = new FormData();
		moveLeftData.left = new FormAttachment(function,5);
		moveLeftData.top = new FormAttachment(moveRight,5);
		final Button moveLeft = new Button( composite_page1, SWT.PUSH );
		moveLeft.setText( MOVE_LEFT );
		moveLeft.setLayoutData( moveLeftData );
        moveLeft.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
				moveLeftClicked();
            }
        });
	 
		final FormData inlineData = new FormData();
		inlineData.top = new FormAttachment(inlineLabel,5);
		inlineData.right = new FormAttachment(100,-5);
		// Attached to moveRight so the macro list starts to the right of the button column.
		inlineData.left = new FormAttachment(moveRight,5);
		inlineData.bottom = new FormAttachment(100,-5);
		inline = new List(composite_page1,SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// Carries the same "Inline_List" key that ConfigureInlineList reads back.
		inline.setData("obj",inline);
		inline.setData("macro","Inline_List");    
		inline.setLayoutData(inlineData);
	
		function.setFocus();

		return composite_page1;
	}

	public IWizardPage getPreviousPage(){
		// Settings are stored before moving back, just as getNextPage stores them before moving
		// forward.
		final AppCOEPreferences pref = new AppCOEPreferences(proj);
		pref.storePreferences(comp);
		final IWizardPage prevPage = super.getPreviousPage();
		final Class<?> c = prevPage.getClass();
		// Marks GeneratePage2 as being reached by going back from this page.
		if( c.isAssignableFrom(GeneratePage2.class) ){
			((GeneratePage2)prevPage).isFromNextPage = true;
		}
		return prevPage;
	}

	public boolean canFlipToNextPage() {
		// Only completeness is checked; setVisible sets it true on every showing, so Next is
		// enabled whenever the page is shown.
		return isPageComplete();
	}
	public IWizardPage getNextPage() {    
		final AppCOEPreferences pref = new AppCOEPreferences(proj);
		pref.storePreferences(comp);
		return super.getNextPage();
	}
	

	public void setVisible(boolean visible) {
		if( visible ){
			// Order matters: the function list must be rebuilt before ConfigureInlineList, which
			// only moves names present in it and removes them from it. Both lists start from
			// removeAll, so repeated showings do not pile up entries.
			ConfigureRadioButtons();
			ConfigureFunctionList();
			ConfigureInlineList();
			setPageComplete( true );
		}
		super.setVisible(visible);
	}
	
	
	private void ConfigureRadioButtons() {
		// The optimized choice is locked out for projects with the Ada nature and when the wizard
		// reports AppCOE libraries; a CoreException from hasNature is printed and treated as not
		// Ada.
		boolean disable = false;
	    try {
		    if( proj.hasNature("valtetix.appcoe.ada.adacnature") ){
		    	disable = true;	
		    }
		} catch (CoreException e) {
			e.printStackTrace();
		}
	    final GenerateWizard wizard = (GenerateWizard)getWizard();
	    if( wizard.hasAppCOELibs() ){
	    	disable = true;
	    }

	    if( disable ){
	    	fullPackageButton.setSelection( true );
	    	optimizedButton.setSelection( false );
	    	// setSelection does not send a Selection event, so radioButtonClicked is called
	    	// directly to bring the list area's enabled state in line.
	    	radioButtonClicked( this.fullPackageButton );
	    	optimizedButton.setEnabled( false );
	    }
	    else{
	    	optimizedButton.setEnabled( true );
	    	final AppCOEPreferences prefs = new AppCOEPreferences( proj );
			// Otherwise the earlier choice is restored: the full button is selected only when the
			// stored setting is "OS_TRUE", and any other value selects the optimized button.
			if( prefs.getSetting("OS_FULL_SOURCE").equals("OS_TRUE")){
				fullPackageButton.setSelection( true );
		    	optimizedButton.setSelection( false );
		    	radioButtonClicked( this.fullPackageButton );
			}
			else{
				fullPackageButton.setSelection( false );
		    	optimizedButton.setSelection( true );
		    	radioButtonClicked( optimizedButton );
			}
		}
		
	}
	
	
	private void ConfigureFunctionList(){
		function.removeAll();
		final GenerateWizard wizard = (GenerateWizard)this.getWizard();
		// The parser is initialised before getUsedAPI is asked for the names.
		wizard.initParser();
		final String[] used_list = wizard.getUsedAPI();
		for( int i = 0; i < used_list.length; i++){
			// Names starting with "int" in any case, e.g. "Int_Open" or "interval", are left out
			// of both lists.
			if( !used_list[i].toLowerCase().startsWith("int") ){
				function.add( used_list[i] );
			}
		}
	}
	
	
	private void ConfigureInlineList(){
		final AppCOEPreferences prefs = new AppCOEPreferences( proj );
		inline.removeAll();
		final String list = prefs.getSetting("Inline_List");
		if( list != null ){
			// The stored list is one string joined with the platform path separator (";" on
			// Windows, ":" elsewhere). A saved name no longer in the used-API list is dropped, and
			// a name saved twice is moved only once, because the first pass removes it from
			// function.
			final String[] prev_array = list.split( File.pathSeparator );
			for( int x = 0; x < prev_array.length; x++ ){
				if( function.indexOf(prev_array[x]) >= 0 ){
					inline.add( prev_array[x] );
					function.remove( prev_array[x] );
				}
			} 
		}	
	}

	private void radioButtonClicked( Button button ){
		// Only a selected full-package button disables the list area and info label; every other
		// call, including an event for a button being deselected, enables them. Children are set
		// one by one because disabling a composite does not grey out its children.
		if( button.equals(fullPackageButton) && button.getSelection() == true ){
			selectionComp.setEnabled(false);
			label.setEnabled(false);
			for( Control control : selectionComp.getChildren() ){
				control.setEnabled(false);
			}
		}
		else{
			selectionComp.setEnabled(true);
			label.setEnabled(true);
			for( Control control : selectionComp.getChildren() ){
				control.setEnabled(true);
			}
		}
	}

	private void moveRightClicked(){
		// All items are copied first and then removed using the original index array. For example,
		// selecting indices 1 and 3 of a,b,c,d appends b and d to inline and leaves a,c. Removing
		// one item at a time inside the loop would shift the later indices.
		int[] selection = function.getSelectionIndices();
		for( int i = 0; i < selection.length; i++){
			int index = selection[i];
			inline.add( function.getItem(index) );
		}
		function.remove(selection);
	}
	private void moveLeftClicked(){
		// Mirror of moveRightClicked; returned names are appended to the end of function, not put
		// back in their old position.
		int[] selection = inline.getSelectionIndices();
		for( int i = 0; i < selection.length; i++){
			int index = selection[i];
			function.add( inline.getItem(index) );
		}
		inline.remove(selection);
	}

}
