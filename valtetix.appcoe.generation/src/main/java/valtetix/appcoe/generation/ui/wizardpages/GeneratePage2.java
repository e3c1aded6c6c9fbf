/*
 * Builds a three-tab wizard page of profiler settings for the project and moves those settings
 * between the tab controls and an AppCOEPreferences object. createControl builds the tabs; most
 * controls are made by the AppCOEObjectSetup helper together with a macro name, and the checkbox
 * and list are tagged with their macro names by hand. Each time the page is shown or hidden,
 * setVisible calls updateProfilerTab, which loads each tab from the preferences and enables the
 * platform checkboxes. Leaving through Back or Next stores all three tabs. Typing in any edit
 * field reruns dialogChanged, which sets the error message and page completion. createControl must
 * run before setVisible, because the widgets it creates are used without null checks.
 */
package valtetix.appcoe.generation.ui.wizardpages;

import java.io.File;

import valtetix.appcoe.core.ui.AppCOEObjectSetup;
import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page with the profiler settings of the optimized target code
 * generator: general profiler configuration, platform API profiling and
 * application function profiling, each on its own tab.
 */

public class GeneratePage2 extends WizardPage 
{	
	/**
	 * Labels for the two count fields on the Profiler Configuration tab, dataMsg and dataCnt. The
	 * error messages in dialogChanged repeat this wording as separate literals.
	 */
	private static final String NUMBER_OF_DATA_IN_MEMORY_BEFORE_EACH_WRITE = 
		"Number of Data in Memory Before Each Write";
	
	private static final String MAXIMUM_PROFILER_DATA_TO_COLLECT =
		"Maximum Profiler Data to Collect";
	
    /**
     * Checkbox labels for the Platform API Profiling tab. page4control pairs each one with an
     * OS_ENABLE_..._PROFILING macro, and updateProfilerTab pairs it with the INCLUDE_OS_...
     * setting that decides whether it is enabled.
     */
    private static final String BASE_ABS_PROFILING_ON_OFF =
            "Enable OS Abstractor Interface API Profiling";
    private static final String POSIX_ABS_PROFILING_ON_OFF =
            "Enable Linux/POSIX/Solaris Interface API Profiling";
    private static final String UITRON_ABS_PROFILING_ON_OFF =
            "Enable micro-ITRON Interface API Profiling";
    private static final String WINDOWS_ABS_PROFILING_ON_OFF =
            "Enable Windows Interface API Profiling";
    private static final String OSC_VXWORKS_PROFILING_ON_OFF =
            "Enable VxWorks Interface API Profiling";
    private static final String OSC_PSOS_PROFILING_ON_OFF =
            "Enable pSOS Interface API Profiling";
    private static final String OSC_NUCLEUS_PROFILING_ON_OFF =
        "Enable Nucleus Interface API Profiling";
    private static final String OSC_THREADX_PROFILING_ON_OFF =
        "Enable ThreadX Interface API Profiling";
    private static final String OSC_FREERTOS_PROFILING_ON_OFF =
        "Enable FreeRTOS Interface API Profiling";
    private static final String OSC_UCOS_PROFILING_ON_OFF =
        "Enable uCOS-III Interface API Profiling";
    private static final String OSC_RTLINUX_PROFILING_ON_OFF =
        "Enable RTLinux Interface API Profiling";
    private static final String OSC_QNX_PROFILING_ON_OFF =
        "Enable QNX Interface API Profiling";
    private static final String OSC_VRTX_PROFILING_ON_OFF =
        "Enable VRTX Interface API Profiling";
    private static final String SUPER_PAGE_NAME = "GeneratePage2";
    public static final String TITLE = "Optimized Target Code Generator";
    private static final String DESCRIPTION = "This wizard optimizes target specific source code." ;
    /**
     * Tab captions that also act as keys: the folder listener and setVisible compare the selected
     * TabItem's text with them to pick the control that gets focus.
     */
    private static final String PAGE2_NAME = "Profiler Configuration" ;
    private static final String PAGE2_TOOLTIP = "Configure Profiler Settings.";
    private static final String PAGE3_NAME = "Application Functions Profiling" ;
    private static final String PAGE3_TOOLTIP = "Select 'Application Functions' " +
    	"to be profiled.";
    private static final String PAGE4_NAME = "Platform API Profiling" ;
    private static final String PAGE4_TOOLTIP = "Select 'Platform APIs' to be" +
    	" profiled.";
    private static final String PROFILE_APPLICATON_FUNC = 
    	"Enable Application Function(s) Profiling.";
	/**
	 * Help context ids, one for each tab's control, attached in createControl.
	 */
	private static final String CONTEXT_HELP_ID1 =
		"valtetix.appcoe.doc.optimizeContext_profiler1";
	private static final String CONTEXT_HELP_ID2 =
		"valtetix.appcoe.doc.optimizeContext_profiler2";
	private static final String CONTEXT_HELP_ID3 =
		"valtetix.appcoe.doc.optimizeContext_profiler3";


    private IProject proj;
    private AppCOEObjectSetup obsetup;
    /**
     * One shared listener. It is passed only to the edit fields made in page2control, so each edit
     * there reruns the whole validation.
     */
    private ModifyListener modlistener;
    /**
     * Built for proj in the constructor. It reads settings by key and loads and stores whole tab
     * composites.
     */
    private AppCOEPreferences pref;
    // Attributes of Page2
    private Composite composite;
    /**
     * Whole composites are handed to pref for loading and storing, so the controls placed in them
     * decide what is persisted.
     */
    private Composite composite_page2;
    // Attributes of Page3
    private Composite composite_page3;
    // Attributes of Page4
    private Composite composite_page4;
    private Button appFunctionProfiling;
    private Label userapiLabel;
    private Text userapiText;
    private Button enterButton;
    private List list;
    private Button removeButton;
    // general profiler settings attributes.
    private Text desc;
    private Text prio;
    private Text path;
    private Text dataMsg;
    private Text dataCnt;
    /**
     * Public flag read by updateProfilerTab. When true, defaultSetting is forced to false so
     * stored values are loaded. setVisible clears it after every load, so it affects only one
     * showing.
     */
    public boolean isFromNextPage = false;
    //profiling settings attributes
    private Button baseProfiling;
    private Button posixProfiling;
    private Button uitronProfiling;
    private Button windowsProfiling;
    private Button vxworksProfiling;
    private Button psosProfiling;
    private Button nucleusProfiling;
    private Button threadxProfiling;
    private Button freeRTOSProfiling;
    private Button uCOSProfiling;
    private Button rtlinuxProfiling;
    private Button qnxProfiling;
    private Button vrtxProfiling;
    private TabFolder folder;
    /**
     * Creates GeneratePage2 instance
     */

    public GeneratePage2(IProject proj) 
    {
        super(SUPER_PAGE_NAME);
        this.proj = proj;
        obsetup = new AppCOEObjectSetup();
        modlistener = new ModifyListener() { //anonymous inner class
            public void modifyText(ModifyEvent e) {
                dialogChanged(e);
            }
         };
         // Created after this.proj is assigned, because it takes the project as its argument.
         pref = new AppCOEPreferences(this.proj);
    }

    /**
     * Creates the GUI components of this page
     * 
     * @param parent
     *            Parent Composite (Outer)
     */
    public void createControl(Composite parent)
    {
        setTitle(TITLE);
        setDescription(DESCRIPTION);

        // Create Child Composite (Inner Organization)
        composite = new Composite(parent, SWT.NONE);

        GridLayout comp_layout = new GridLayout();
        composite.setLayout(comp_layout);
        // Fills the parent and grabs extra width but not extra height.
        composite.setLayoutData(new GridData(
            SWT.FILL,
            SWT.FILL,
            true, // grabExcessHorizontalSpace
            false)); // grabExcessVerticalSpace

        folder = new TabFolder(composite, SWT.TOP );
        // Moves focus to the first control of whichever tab the user selects.
        folder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// For a TabFolder selection event, e.item is the selected TabItem, which makes the
				// cast hold.
				String text = ((TabItem) e.item).getText();
				if(text.equals(GeneratePage2.PAGE2_NAME)) {
					desc.setFocus();
				}	
				else if(text.equals(GeneratePage2.PAGE4_NAME)) {
					baseProfiling.setFocus();
				}
				else if(text.equals(GeneratePage2.PAGE3_NAME)) {
					appFunctionProfiling.setFocus();
				}
			}
        });
        TabItem page2 = new TabItem(folder, SWT.NONE);
        page2.setText(PAGE2_NAME);
        page2.setToolTipText(PAGE2_TOOLTIP);
        page2.setControl(page2control(folder));
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(page2.getControl(),
	    		CONTEXT_HELP_ID1);
        
    	// The Platform API tab is created before the Application Functions tab, so the tabs appear
    	// in the order Configuration, Platform API, Application Functions, not in the numeric
    	// order of their names.
    	TabItem page4 = new TabItem(folder, SWT.NONE);
    	page4.setText(PAGE4_NAME);
    	page4.setToolTipText(PAGE4_TOOLTIP);
    	page4.setControl(page4control(folder));
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(page4.getControl(),
    		CONTEXT_HELP_ID2);
      
    	TabItem page3 = new TabItem(folder, SWT.NONE);
    	page3.setText(PAGE3_NAME);
    	page3.setToolTipText(PAGE3_TOOLTIP);
    	page3.setControl(page3control(folder));
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(page3.getControl(),
    		CONTEXT_HELP_ID3);

    	// Registers the outer composite as the page control that JFace shows for this wizard page.
    	setControl(composite);

    }
    
    /**
     * Stacks thirteen checkboxes in a single column with a vertical spacing of 1. Each checkbox is
     * created with a null listener, so toggling one does not trigger validation.
     */
    private Control page4control(TabFolder folder) {
    	// Create Platform API Profiling Page. 
        composite_page4 = new Composite(folder, SWT.NONE);
 
        GridLayout comp_layout = new GridLayout();
        composite_page4.setLayout(comp_layout);
        // Set after setLayout, and still in effect, because GridLayout reads its spacing when the
        // layout is computed.
        comp_layout.verticalSpacing = 1;

        //Base
        obsetup.SkipGridCell(composite_page4);
        baseProfiling = obsetup.SetupCheck(composite_page4, BASE_ABS_PROFILING_ON_OFF, "OS_ENABLE_BASE_PROFILING", null);
        
        //Posix
        posixProfiling = obsetup.SetupCheck(composite_page4, POSIX_ABS_PROFILING_ON_OFF, "OS_ENABLE_POSIX_PROFILING", null);
       
        // VxWorks Profiling 
        vxworksProfiling = obsetup.SetupCheck(composite_page4, OSC_VXWORKS_PROFILING_ON_OFF, "OS_ENABLE_VXWORKS_PROFILING", null);
        	
        // QNX Profiling 
        qnxProfiling = obsetup.SetupCheck(composite_page4, OSC_QNX_PROFILING_ON_OFF, "OS_ENABLE_QNX_PROFILING", null);
                
        // Windows 
        windowsProfiling = obsetup.SetupCheck(composite_page4, WINDOWS_ABS_PROFILING_ON_OFF, "OS_ENABLE_WINDOWS_PROFILING", null);
        
        //THREADX
        threadxProfiling = obsetup.SetupCheck(composite_page4, OSC_THREADX_PROFILING_ON_OFF, "OS_ENABLE_THREADX_PROFILING", null);
        
        //FreeRTOS Profiling 
        freeRTOSProfiling = obsetup.SetupCheck(composite_page4, OSC_FREERTOS_PROFILING_ON_OFF, "OS_ENABLE_FREERTOS_PROFILING", null);
            
        //PSOS
        psosProfiling = obsetup.SetupCheck(composite_page4, OSC_PSOS_PROFILING_ON_OFF, "OS_ENABLE_PSOS_PROFILING", null);
        
        //uCOS Profiling 
        uCOSProfiling = obsetup.SetupCheck(composite_page4, OSC_UCOS_PROFILING_ON_OFF, "OS_ENABLE_UCOS_PROFILING", null);
        
    	//Vrtx Profiling 
       	vrtxProfiling = obsetup.SetupCheck(composite_page4, OSC_VRTX_PROFILING_ON_OFF, "OS_ENABLE_VRTX_PROFILING", null);       	
    	
    	//NUCLEUS
    	nucleusProfiling = obsetup.SetupCheck(composite_page4, OSC_NUCLEUS_PROFILING_ON_OFF, "OS_ENABLE_NUCLEUS_PROFILING", null);

    	//uITRON Profiling
        uitronProfiling = obsetup.SetupCheck(composite_page4, UITRON_ABS_PROFILING_ON_OFF, "OS_ENABLE_UITRON_PROFILING", null);
        
    	//RTLINUX Profiling 
    	rtlinuxProfiling = obsetup.SetupCheck(composite_page4, OSC_RTLINUX_PROFILING_ON_OFF, "OS_ENABLE_RTLINUX_PROFILING", null);
    	  
        return composite_page4;
    }
    
    /**
     * Takes the "Load settings from" choice case-insensitively, so "default" also selects the
     * defaults. Example: the setting is "Default" and isFromNextPage is true, so defaultSetting
     * ends up false and stored values are loaded.
     */
    private void updateProfilerTab() { 
    	boolean defaultSetting = pref.getSetting("Load settings from").equalsIgnoreCase("Default");
    	if(isFromNextPage)
    		defaultSetting = false;
    	pref.getPreferences(composite_page2, defaultSetting);
    	pref.getPreferences(composite_page3, defaultSetting);
    	pref.getPreferences(composite_page4, defaultSetting);
    	// Loading the check box does not fire its listener, so the function entry, Add, list and
    	// Remove are set to its state here.
    	appFunctionProfiling.notifyListeners(SWT.Selection, new Event());
    	// The base API checkbox is always enabled. Every other checkbox is enabled only when its
    	// INCLUDE_OS_ setting is exactly "OS_TRUE". Disabling a box keeps its loaded checked
    	// state.
    	baseProfiling.setEnabled(true);
    	posixProfiling.setEnabled(pref.getSetting("INCLUDE_OS_POSIX").equals("OS_TRUE"));
    	uitronProfiling.setEnabled(pref.getSetting("INCLUDE_OS_UITRON").equals("OS_TRUE"));
    	windowsProfiling.setEnabled(pref.getSetting("INCLUDE_OS_WINDOWS").equals("OS_TRUE"));
    	vxworksProfiling.setEnabled(pref.getSetting("INCLUDE_OS_VXWORKS").equals("OS_TRUE"));
    	psosProfiling.setEnabled(pref.getSetting("INCLUDE_OS_PSOS").equals("OS_TRUE"));
    	nucleusProfiling.setEnabled(pref.getSetting("INCLUDE_OS_NUCLEUS").equals("OS_TRUE"));
    	threadxProfiling.setEnabled(pref.getSetting("INCLUDE_OS_THREADX").equals("OS_TRUE"));
    	freeRTOSProfiling.setEnabled(pref.getSetting("INCLUDE_OS_FREERTOS").equals("OS_TRUE"));
    	uCOSProfiling.setEnabled(pref.getSetting("INCLUDE_OS_UCOS").equals("OS_TRUE"));
    	rtlinuxProfiling.setEnabled(pref.getSetting("INCLUDE_OS_RTLINUX").equals("OS_TRUE"));
    	qnxProfiling.setEnabled(pref.getSetting("INCLUDE_OS_QNX").equals("OS_TRUE"));
        vrtxProfiling.setEnabled(pref.getSetting("INCLUDE_OS_VRTX").equals("OS_TRUE"));
    }

    /**
     * Three-column grid. The first three skipped cells leave the top row empty, and one skipped
     * cell after each edit keeps the following rows aligned.
     */
    private Control page2control(TabFolder folder) {
        // Create Profiling Configuration Page. 
    	composite_page2 = new Composite(folder, SWT.NONE);
       
        GridLayout comp_layout = new GridLayout();
        composite_page2.setLayout(comp_layout);
        comp_layout.numColumns=3;
        comp_layout.verticalSpacing = 15;

        obsetup.SkipGridCell(composite_page2);

        obsetup.SkipGridCell(composite_page2);
        obsetup.SkipGridCell(composite_page2);
        
        desc = obsetup.SetupEdit(composite_page2, "Description", 
        		"OS_USER_DATA", modlistener);
        obsetup.SkipGridCell(composite_page2);

        prio = obsetup.SetupEdit(composite_page2, "Profiler Task Priority", 
        		"PROFILER_TASK_PRIORITY", modlistener);
        obsetup.SkipGridCell(composite_page2);

        // The embedded newline splits this label over two lines.
        path = obsetup.SetupEdit(composite_page2,
        		"File Path To Store Profiled Data\n(e.g. c:\\profiledData\\ OR /home/user1)", 
        		"PROFILER_DATAFILE_PATH", modlistener);
        obsetup.SkipGridCell(composite_page2);

        dataMsg = obsetup.SetupEdit(composite_page2, NUMBER_OF_DATA_IN_MEMORY_BEFORE_EACH_WRITE, 
             "NUM_OF_MSG_TO_HOLD_IN_MEMORY", modlistener);
        obsetup.SkipGridCell(composite_page2);
        dataCnt = obsetup.SetupEdit(composite_page2, MAXIMUM_PROFILER_DATA_TO_COLLECT,
        		"NUM_OF_PROFILER_MSG", 350,modlistener);
        obsetup.SkipGridCell(composite_page2);
        return composite_page2;

    }
    
    /**
     * Three-column grid. The checkbox spans the full row. The next row holds the label, the entry
     * field and Add. The example text spans the full row. The list takes two columns, with Remove
     * in the third.
     */
    private Control page3control(TabFolder folder) {
    	// Create Application Functions Profiling Page.
        composite_page3 = new Composite(folder, SWT.NONE);

        GridLayout comp_layout = new GridLayout();
        comp_layout.numColumns =3;
        comp_layout.verticalSpacing = 20;
        composite_page3.setLayout(comp_layout);

        appFunctionProfiling = new Button(composite_page3, SWT.CHECK | SWT.LEFT | SWT.BEGINNING);
        // This checkbox is not built through obsetup, so its "obj" and "macro" data keys are set
        // by hand.
        appFunctionProfiling.setData("obj", appFunctionProfiling);
 	    appFunctionProfiling.setData("macro", "OS_ENABLE_APPLICATION_FUNC_PROFILING");
        GridData button1LData = new GridData();
        button1LData.widthHint = 299;
        button1LData.heightHint = 25;
        button1LData.horizontalSpan = 3;
        appFunctionProfiling.setLayoutData(button1LData);
        appFunctionProfiling.setText(PROFILE_APPLICATON_FUNC);
        // The dependent controls are created enabled. They are disabled only when this listener
        // runs, which updateProfilerTab forces after loading.
        appFunctionProfiling.setSelection(false);
        // The entry field, Add, list and Remove follow this checkbox when it is toggled and when
        // updateProfilerTab loads it.
        appFunctionProfiling.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
            	boolean sel = appFunctionProfiling.getSelection();
          	  userapiText.setEnabled(sel);
          	  enterButton.setEnabled(sel);
          	  list.setEnabled(sel);
          	  removeButton.setEnabled(sel);
            }
        });
        
        userapiLabel = new Label(composite_page3, SWT.BEGINNING);
        GridData label1LData = new GridData();
        label1LData.widthHint = 150;
        label1LData.heightHint = 25;
        userapiLabel.setLayoutData(label1LData);
        userapiLabel.setText("Enter Application Function");

        userapiText = new Text(composite_page3, SWT.BORDER | SWT.SINGLE);
        GridData text1LData = new GridData();
        text1LData.widthHint = 200;
        text1LData.heightHint = 20;
        userapiText.setLayoutData(text1LData);
        userapiText.setText(""); 
        
        // Add passes the trimmed entry to handleUserApi.
        enterButton = new Button(composite_page3, SWT.BEGINNING );
        GridData text1LData1 = new GridData();
        text1LData1.widthHint = 100;
        text1LData1.heightHint = 25;
        enterButton.setLayoutData(text1LData1);
        enterButton.setText("Add");
        enterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleUserApi();
            }
        });
        
        Label egLabel = new Label(composite_page3, SWT.BEGINNING);
        GridData text1LData2 = new GridData();
        text1LData2.horizontalSpan = 3;
        egLabel.setLayoutData(text1LData2);
        egLabel.setText("e.g. function_1 or function_1()");
       
        GridData list1LData = new GridData();
        list1LData.horizontalSpan = 2;
        list1LData.grabExcessHorizontalSpace = true;
        list1LData.widthHint = 400;
        list1LData.heightHint = 150;
        
        // SWT.SINGLE allows at most one selected item, and handleList relies on that.
        list = new List(composite_page3, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
        list.setLayoutData(list1LData);
        list.setData("obj", list);
 	    list.setData("macro", "USER_API_LIST");
        
        removeButton = new Button(composite_page3, SWT.BEGINNING );
        GridData text1LData3 = new GridData();
        text1LData3.widthHint = 100;
        text1LData3.heightHint = 25;
        removeButton.setLayoutData(text1LData3);
        removeButton.setText("Remove");
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleList();
            }
        });
                
        return composite_page3;        
    }

    /**
     * Checks run in order and the first failure wins. Example: if the description is "x", the path
     * is empty and the priority is "abc", only the path message is shown. updateStatus(null) is
     * reached only when all five checks pass.
     */
    private void dialogChanged(ModifyEvent e) {
    	if(!checkValue(desc.getText(), false)) {
    		updateStatus("Description must contain a value");
    	}
    	else if(!checkValue(path.getText(), false)) {
    		updateStatus("Profiler file path must contain a value");
    	}
    	else if(!checkValue(dataCnt.getText(), true)) {
    		updateStatus("Maximum Profiler Data to Collect must contain a numeric value");
    	}
    	else if(!checkValue(dataMsg.getText(), true)) {
    		updateStatus("Number of Data in Memory Before Each Write must contain a numeric value");
    	}
    	else if(!checkValue(prio.getText(), true)) {
    		updateStatus("Profiler task priority  must contain a numeric value");
    	}
    	else
    		updateStatus(null);

    }

	/**
	 * An empty string always fails. With number true, Integer.parseInt also has to succeed, so
	 * "-3" passes, while " 5", "1.5" and "3000000000" (past the int range) fail.
	 */
	private boolean checkValue(String text, boolean number) {
		if(text.isEmpty()) 
			return false;
		if(number) {
			try {				
				Integer.parseInt(text);
			}
			catch(Exception e) {
				return false;
			}
		}
		return true;
	}

    /**
     * Removes by value. listContains keeps duplicates out of the list, so the value names a single
     * item.
     */
    protected void handleList() {
    	String[] selected = list.getSelection();
    	if(selected.length > 0)
    		list.remove(selected[0]);
	}
    
    /**
     * Trims the input and ignores it if it is empty or already present, using an exact,
     * case-sensitive comparison. Example: " foo " is added as "foo", a second "foo" is ignored,
     * and "Foo" is added. The field is cleared and refocused in every case.
     */
    protected void handleUserApi() {
    	String value = userapiText.getText().trim();
    	if(!value.equals("") && !listContains(value))
    		list.add(value);
    	userapiText.setText("");
    	userapiText.forceFocus();
	}

	/**
	 * Linear scan over the current items using String.equals.
	 */
	private boolean listContains(String value) {
		for(String item : list.getItems())
			if(item.equals(value))
				return true;
		return false;
	}

	/**
	 * A null message clears the error and marks the page complete. Any message blocks completion.
	 */
	private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    /**
     * Stores all three tabs before moving back.
     */
    @Override
    public IWizardPage getPreviousPage() {
    	pref.storePreferences(composite_page2);
    	pref.storePreferences(composite_page3);
    	pref.storePreferences(composite_page4);
    	return super.getPreviousPage();
    }
    
    /**
     * Stores all three tabs before moving forward, the same as getPreviousPage.
     */
    @Override
    public IWizardPage getNextPage() {
    	pref.storePreferences(composite_page2);
    	pref.storePreferences(composite_page3);
    	pref.storePreferences(composite_page4);
    	return super.getNextPage();
    }
    
    /**
     * updateProfilerTab runs on both show and hide, because it comes before the visible check. The
     * description field is not reset in the branch below; the other four edits are.
     */
    @Override
    public void setVisible(boolean visible) {
       	updateProfilerTab();
       	isFromNextPage = false;
    	// The same test as in updateProfilerTab, without the isFromNextPage override, which was
    	// cleared on the line above.
    	boolean defaultSetting = pref.getSetting("Load settings from").equalsIgnoreCase("Default");
    	if(!defaultSetting) {
    			String apis = pref.getSetting("USER_API_LIST");
    			if(apis != null) {
    				// Splits on the platform path separator, ':' or ';'. Example: "f1:f2::f3"
    				// gives f1, f2, an empty string and f3; the empty string is skipped. Entries
    				// are merged into the list, and existing items stay.
    				String[] prev_array = apis.split(File.pathSeparator);
    				for( int x = 0; x < prev_array.length; x++) {
    					String value = prev_array[x];
    					if(!value.equals("") && !listContains(value))
    						list.add(value);
    				}
    			}
    			prio.setText(pref.getSetting("PROFILER_TASK_PRIORITY"));
    			path.setText(pref.getSetting("PROFILER_DATAFILE_PATH"));
    			dataMsg.setText(pref.getSetting("NUM_OF_MSG_TO_HOLD_IN_MEMORY"));
    			dataCnt.setText(pref.getSetting("NUM_OF_PROFILER_MSG"));
    	}
    	super.setVisible(visible);
    	if(visible) {
    		// The folder always has a selected tab once its items exist, so index 0 is the current
    		// tab. Focus follows the same mapping as the tab selection listener.
    		String text = folder.getSelection()[0].getText();
    		if(text.equals(PAGE2_NAME)) {
    			desc.setFocus();
    		}
    		else if(text.equals(PAGE4_NAME)) {
    			baseProfiling.setFocus();
    		}
    		else if(text.equals(PAGE3_NAME)) {
    			appFunctionProfiling.setFocus();
    		}
    	}

    }
}
