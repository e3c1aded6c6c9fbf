/*
 * Builds a wizard page that gathers target operating-system settings on nine tabs of text fields,
 * check boxes and combos, each created through AppCOEObjectSetup with a setting key. Values are
 * loaded into the page's widget tree from AppCOEPreferences when it is shown and stored back when
 * it is hidden. The shared selection listener runs checkChanged, which enables or disables fields
 * that depend on a check box. It then runs verifyCanFinish, as the shared text listener also does.
 * verifyCanFinish lets the page finish only while every enabled text field holds some text. Tab
 * switching and page showing move keyboard focus to a fixed first widget of the selected tab.
 */
package valtetix.appcoe.generation.ui.wizardpages;

import valtetix.appcoe.core.ui.AppCOEObjectSetup;
import valtetix.appcoe.core.ui.AppCOEPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class GeneratePage4 extends WizardPage
{

	/**
	 * Becomes true when the page is hidden after being shown, so the next showing reloads with a
	 * false flag instead of the project's load-from choice; it is cleared on that showing.
	 */
	private boolean prevSelected = false;
	private static final String SUPER_PAGE_NAME = "GeneratePage4"; //$NON-NLS-1$
	/**
	 * Root of the whole page; both preference loading and storing are handed this composite and
	 * work over the widgets beneath it.
	 */
	public Composite composite;
	/**
	 * Holds the nine tab pages. checkChanged finds pages by index in this folder, so tab creation
	 * order in createControl matters.
	 */
	private TabFolder folder;
	/**
	 * Project whose preferences feed the page and whose INCLUDE_OS_PSOS and INCLUDE_OS_UCOS
	 * settings decide which Interface fields are enabled.
	 */
	private IProject proj;
	/**
	 * Choices offered by the combos on the Debug, Process and Output Devices tabs; the two arrays
	 * below play the same role.
	 */
	private static final String debug_option_list[] = new String[] {"OS_DEBUG_MINIMAL", "OS_DEBUG_VERBOSE", "OS_DEBUG_DISABLE"};  //$NON-NLS-1$//$NON-NLS-2$  //$NON-NLS-3$
	private static final String preemption_option_list[] = new String[] {"OS_PREEMPT", "OS_NO_PREEMPT"}; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String output_dev_option_list[] = new String[] { "OS_WIN_CONSOLE", "OS_SERIAL_OUT"};  //$NON-NLS-1$//$NON-NLS-2$
	private static final String TITLE = "Optimized Target Code Generator";  //$NON-NLS-1$
	private static final String DESCRIPTION = "This wizard optimizes target specific source code."; //$NON-NLS-1$

	// Labels
	
	final public static String INCLUDE_OS_PROCESS = "Enable OS Abstractor Interface Process Feature";  //$NON-NLS-1$
	final public static String MIN_PROC_POOL_SIZE = "Process Memory Pool Minimum Size in Bytes";  //$NON-NLS-1$
	final public static String MAX_PROC_POOL_SIZE = "Process Memory Pool Maximum Size in Bytes";  //$NON-NLS-1$
	final public static String ROOT_PROC_STACK_SIZE = "Stack Size for the Main Process in KiloBytes"; //$NON-NLS-1$
	final public static String ROOT_PROC_HEAP_SIZE = "Heap Size for the Main Process in KiloBytes";  //$NON-NLS-1$
	final public static String ROOT_PROC_PRIO = "Task Priority for the Main Process"; //$NON-NLS-1$
	final public static String ROOT_PROC_PREEMPT = "Task Preemption Mode for the Main Process"; //$NON-NLS-1$
	final public static String MAX_TASK = "Maximum Task Control Blocks";  //$NON-NLS-1$
	final public static String MAX_PIPE = "Maximum Pipe Control Blocks";  //$NON-NLS-1$
	final public static String MAX_QUEUE = "Maximum Queue Control Blocks";  //$NON-NLS-1$
	final public static String MAX_MUTEX = "Maximum Mutex Control Blocks"; //$NON-NLS-1$
	final public static String MAX_SEM = "Maximum Semaphore Control Blocks"; //$NON-NLS-1$
	final public static String MAX_DMEM = "Maximum Variable Memory Pool Control Blocks";  //$NON-NLS-1$
	final public static String MAX_TSM = "Maximum Tiered Shared Memory Pool Control Blocks"; //$NON-NLS-1$
	final public static String MAX_PMEM = "Maximum Fixed Memory Pool Control Blocks";  //$NON-NLS-1$
	final public static String MAX_TMEM = "Maximum Tiered Memory Pool Control Blocks";  //$NON-NLS-1$
	final public static String MAX_EV_GROUP = "Maximum Event Group Control Blocks"; //$NON-NLS-1$
	final public static String MAX_PROCESS = "Maximum Process Control Blocks";  //$NON-NLS-1$
	final public static String MAX_TIMER = "Maximum Timer Control Blocks"; //$NON-NLS-1$
	final public static String MAX_PROTECTION = "Maximum Protection Control Blocks"; //$NON-NLS-1$
	final public static String MAX_HANDLES = "Maximum Protection System Handles"; //$NON-NLS-1$
	final public static String MIN_POOL_ALLOC = "Minimum Variable Pool Allocation Size in Bytes";  //$NON-NLS-1$
	final public static String IGNORE_FATAL = "Ignore Fatal Errors";  //$NON-NLS-1$
	final public static String INC_ERROR_CHECK = "Enable Error Checking"; //$NON-NLS-1$
	final public static String INC_DEBUG = "Enable Debug Output"; //$NON-NLS-1$
	final public static String OUTPUT_DEV = "Console Output Device"; //$NON-NLS-1$
	final public static String MAP_ANSI_IO = "Map ANSI I/O API"; //$NON-NLS-1$
	final public static String MAP_ANSI_FMT = "Map ANSI I/O Formatting API"; //$NON-NLS-1$
	final public static String NUM_FILES = "Maximum Number of Files";  //$NON-NLS-1$
	final public static String NUM_DEV_DRV = "Maximum Number of Device Drivers"; //$NON-NLS-1$
	final public static String MAX_FILENAME_LENGTH = "Maximum File Name Length"; //$NON-NLS-1$
	final public static String EMAXPATH = "Maximum File Path Length";  //$NON-NLS-1$
	final public static String SYS_NAME_PREFIX = "Internally Used System Name Path"; //$NON-NLS-1$
	final public static String INT_NAME_PADDING = "Internal Name Padding";  //$NON-NLS-1$
	final public static String USER_SHARED_REGION1_SIZE = "User Shared Memory Region Size"; //$NON-NLS-1$
	final public static String PSOS_REG_SIZE = "Number of pSOS Interface Task Registers";  //$NON-NLS-1$
	final public static String UCOS_REG_SIZE = "Number of uCOS-III Interface Task Registers";  //$NON-NLS-1$
	final public static String UCOS_TCS_SIZE = "Number of uCOS-III Interface Thread Local Storage";  //$NON-NLS-1$
	final public static String TASKPOOL_TIMESLICE = "Default Taskpool Timeslice"; //$NON-NLS-1$
	final public static String TASKPOOL_TIMEOUT = "Default Taskpool Timeout Value"; //$NON-NLS-1$
	final public static String DEFAULT_TSLICE = "Default Timeslice for Standard Tasks (OS_DEFAULT_TSLICE)";  //$NON-NLS-1$
	final public static String TIME_RESOLUTION = "System Time Resolution (OS_TIME_TICK_PER_SEC)";  //$NON-NLS-1$
	final public static String USE_EXT_MALLOC = "Use an External Malloc Implementation";  //$NON-NLS-1$
	final public static String INC_TASK_POOLING = "Enable Task Pooling Feature";  //$NON-NLS-1$
	final public static String MALLOC_NAME = "New Malloc Symbol";  //$NON-NLS-1$
	final public static String FREE_NAME = "New Free Symbol";  //$NON-NLS-1$

	// Pages
	
	private static final String PAGE1_NAME = "Task"; //$NON-NLS-1$
	private static final String PAGE1_TOOLTIP = "System Configuration";  //$NON-NLS-1$

	private static final String PAGE2_NAME = "Process";  //$NON-NLS-1$
	private static final String PAGE2_TOOLTIP = "Process Support Options";  //$NON-NLS-1$

	private static final String PAGE3_NAME = "Memory"; //$NON-NLS-1$
	private static final String PAGE3_TOOLTIP = "Set System Memory Limits"; //$NON-NLS-1$

	private static final String PAGE4_NAME = "Other Resources"; //$NON-NLS-1$
	private static final String PAGE4_TOOLTIP = "Set System Limits for Resources"; //$NON-NLS-1$

	private static final String PAGE5_NAME = "Debug"; //$NON-NLS-1$
	private static final String PAGE5_TOOLTIP = "Set Debug Options"; //$NON-NLS-1$

	private static final String PAGE6_NAME = "Output Devices";  //$NON-NLS-1$
	private static final String PAGE6_TOOLTIP = "Set Output Device Settings";  //$NON-NLS-1$

	private static final String PAGE7_NAME = "ANSI Mapping";  //$NON-NLS-1$
	private static final String PAGE7_TOOLTIP = "Set ANSI Mapping Options"; //$NON-NLS-1$

	private static final String PAGE8_NAME = "Device I/O"; //$NON-NLS-1$
	private static final String PAGE8_TOOLTIP = "Set Device I/O Options";  //$NON-NLS-1$

	private static final String PAGE9_NAME = "Interface"; //$NON-NLS-1$
	private static final String PAGE9_TOOLTIP = "Interface Options"; //$NON-NLS-1$

	//Context Help Ids

	private static final String CONTEXT_HELP_ID_TASK = "valtetix.appcoe.doc.optimizeContext3_task"; //$NON-NLS-1$
	private static final String CONTEXT_HELP_ID_PROCESS = "valtetix.appcoe.doc.optimizeContext3_process"; //$NON-NLS-1$
	private static final String CONTEXT_HELP_ID_MEMORY = "valtetix.appcoe.doc.optimizeContext3_memory"; //$NON-NLS-1$
	private static final String CONTEXT_HELP_ID_RESOURCES = "valtetix.appcoe.doc.optimizeContext3_resources"; //$NON-NLS-1$
	private static final String CONTEXT_HELP_ID_DEBUG = "valtetix.appcoe.doc.optimizeContext3_debug"; //$NON-NLS-1$
	private static final String CONTEXT_HELP_ID_OUTDEV = "valtetix.appcoe.doc.optimizeContext3_outputDevices"; //$NON-NLS-1$
	private static final String CONTEXT_HELP_ID_ANSIMAPPING = "valtetix.appcoe.doc.optimizeContext3_ansiMapping"; //$NON-NLS-1$
	private static final String CONTEXT_HELP_ID_DEVICEIO = "valtetix.appcoe.doc.optimizeContext3_deviceIO"; //$NON-NLS-1$
	private static final String CONTEXT_HELP_ID_INTERFACE = "valtetix.appcoe.doc.optimizeContext3_interface"; //$NON-NLS-1$


	/**
	 * Both listeners are built in the constructor so they already exist when createControl passes
	 * them to every field and check box.
	 */
	private SelectionListener sellistener = null;
	private ModifyListener modlistener = null;
	/**
	 * One helper instance creates every labelled field, check box, combo and spacer cell on all
	 * tabs.
	 */
	private AppCOEObjectSetup obsetup = null;

	/**
	 * These widgets are kept only so focus can be moved to them, or enabled and disabled; other
	 * fields are created without keeping a reference.
	 */
	private Text maxTaskText;
	private Button processCheck;
	private Text maxDMemText;
	private Text maxPipeText;
	private Button errorCheckButton;
	private Combo outputDevCombo;
	private Text numDevDrvText;
	private Text psosRegSizeText;
	private Text ucosRegSizeText;
	private Text ucosTCSText;

	/**
	 * Only stores the project and builds helpers; no widgets exist until createControl runs.
	 */
	public GeneratePage4(IProject project)
	{
		super(SUPER_PAGE_NAME);
		proj = project;
		obsetup = new AppCOEObjectSetup();


		// For check boxes, dependent fields are enabled or disabled first, so the following
		// validation already skips fields that were just disabled and checks ones that were just
		// enabled.
		sellistener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkChanged(e);
				verifyCanFinish();
			}
		};
		
		// Any edit in a text field re-runs the emptiness check, so the Finish state tracks typing.
		modlistener = new ModifyListener() {
			public void modifyText(ModifyEvent e) 
			{
				verifyCanFinish();
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt
	 * .widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		setTitle(TITLE);
		setDescription(DESCRIPTION);
		// The page starts incomplete; setVisible marks it complete when shown, and the field
		// listeners recompute it after edits.
		setPageComplete(false);

		composite = new Composite(parent, SWT.NONE);
		GridLayout comp_layout = new GridLayout();

		composite.setLayout(comp_layout);
		comp_layout.numColumns = 1;
		comp_layout.verticalSpacing = 9;

		// Each tab page composite below is created with this folder as parent, which is why
		// verifyCanFinish can reach the pages through the folder's children.
		folder = new TabFolder(composite, SWT.TOP);

		// Mirrors the focus logic in setVisible: on each tab switch the tab's title picks which
		// widget gets focus. A title with no branch, such as ANSI Mapping, leaves focus where it
		// is.
		folder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String text = ((TabItem) e.item).getText();
				if (text.equals(PAGE1_NAME)) {
					maxTaskText.setFocus();
				} else if (text.equals(PAGE2_NAME)) {
					processCheck.setFocus();
				} else if (text.equals(PAGE3_NAME)) {
					maxDMemText.setFocus();
				} else if (text.equals(PAGE4_NAME)) {
					maxPipeText.setFocus();
				} else if (text.equals(PAGE5_NAME)) {
					errorCheckButton.setFocus();
				} else if (text.equals(PAGE6_NAME)) {
					outputDevCombo.setFocus();
				} else if (text.equals(PAGE8_NAME)) {
					numDevDrvText.setFocus();
				} else if (text.equals(PAGE9_NAME)) {
					// The pSOS field is enabled before setFocus because SWT will not focus a
					// disabled control. It is then re-enabled only when the project setting
					// INCLUDE_OS_PSOS equals "OS_TRUE".
					psosRegSizeText.setEnabled(true);
					psosRegSizeText.setFocus();
					psosRegSizeText.setEnabled("OS_TRUE".equals( //$NON-NLS-1$
							(new AppCOEPreferences(proj.getProject())).getSetting("INCLUDE_OS_PSOS")));  //$NON-NLS-1$
				}
			}
		});

		// Tabs are added in a fixed order: Task is index 0, Process index 1 and Memory index 2.
		// checkChanged relies on those indices, so inserting or reordering tabs changes what it
		// reaches.
		TabItem page1 = new TabItem(folder, SWT.NULL);
		page1.setText(PAGE1_NAME);
		page1.setToolTipText(PAGE1_TOOLTIP);
		page1.setControl(page1control(folder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(page1.getControl(), CONTEXT_HELP_ID_TASK);

		TabItem page2 = new TabItem(folder, SWT.NULL);
		page2.setText(PAGE2_NAME);
		page2.setToolTipText(PAGE2_TOOLTIP);
		page2.setControl(page2control(folder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(page2.getControl(), CONTEXT_HELP_ID_PROCESS);

		TabItem page3 = new TabItem(folder, SWT.NULL);
		page3.setText(PAGE3_NAME);
		page3.setToolTipText(PAGE3_TOOLTIP);
		page3.setControl(page3control(folder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(page3.getControl(), CONTEXT_HELP_ID_MEMORY);

		TabItem page4 = new TabItem(folder, SWT.NULL);
		page4.setText(PAGE4_NAME);
		page4.setToolTipText(PAGE4_TOOLTIP);
		page4.setControl(page4control(folder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(page4.getControl(), CONTEXT_HELP_ID_RESOURCES);

		TabItem page5 = new TabItem(folder, SWT.NULL);
		page5.setText(PAGE5_NAME);
		page5.setToolTipText(PAGE5_TOOLTIP);
		page5.setControl(page5control(folder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(page5.getControl(), CONTEXT_HELP_ID_DEBUG);

		TabItem page6 = new TabItem(folder, SWT.NULL);
		page6.setText(PAGE6_NAME);
		page6.setToolTipText(PAGE6_TOOLTIP);
		page6.setControl(page6control(folder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(page6.getControl(), CONTEXT_HELP_ID_OUTDEV);


		TabItem page7 = new TabItem(folder, SWT.NULL);
		page7.setText(PAGE7_NAME);
		page7.setToolTipText(PAGE7_TOOLTIP);
		page7.setControl(page7control(folder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(page7.getControl(), CONTEXT_HELP_ID_ANSIMAPPING);

		TabItem page8 = new TabItem(folder, SWT.NULL);
		page8.setText(PAGE8_NAME);
		page8.setToolTipText(PAGE8_TOOLTIP);
		page8.setControl(page8control(folder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(page8.getControl(), CONTEXT_HELP_ID_DEVICEIO);

		TabItem page9 = new TabItem(folder, SWT.NULL);
		page9.setText(PAGE9_NAME);
		page9.setToolTipText(PAGE9_TOOLTIP);
		page9.setControl(page9control(folder));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(page9.getControl(), CONTEXT_HELP_ID_INTERFACE);

		// Hands the root composite to the wizard page as its control, after all nine tabs exist.
		setControl(composite);
	}

	/*
	 ************************************************************
	 * Method		: page1control
	 *
	 * Purpose		: Add widgets to the control folder and return
	 * 				  tab control.
	 *
	 ************************************************************
	 */
	private Control page1control(TabFolder folder)
	{

		Composite composite_page = new Composite(folder, SWT.NONE);
		GridLayout comp_layout = new GridLayout();

		composite_page.setLayout(comp_layout);
		comp_layout.numColumns = 2;
		comp_layout.verticalSpacing = 9;
		comp_layout.makeColumnsEqualWidth = true;

		// Each pair of SkipGridCell calls pads the two-column grid, giving spacing above the first
		// field.
		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		// The key string given to each SetupEdit or SetupCheck is the same text checkChanged later
		// compares with each child's "macro" data. For example, the task pooling box toggles the
		// two fields keyed OS_TASKPOOL_TIMESLICE and OS_TASKPOOL_TIMEOUT.
		maxTaskText = obsetup.SetupEdit(composite_page, MAX_TASK, "OS_TOTAL_SYSTEM_TASKS",  //$NON-NLS-1$
									modlistener);
		obsetup.SetupEdit(composite_page, TIME_RESOLUTION, "OS_TIME_RESOLUTION", modlistener);  //$NON-NLS-1$

		obsetup.SetupEdit(composite_page, DEFAULT_TSLICE, "OS_DEFAULT_TSLICE", modlistener);  //$NON-NLS-1$

		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		// This check box drives the two task-pool fields below through checkChanged whenever it is
		// clicked.
		obsetup.SetupCheck(composite_page, INC_TASK_POOLING, "INCLUDE_OS_TASK_POOLING", sellistener); //$NON-NLS-1$

		// A single skip fills the remaining cell of the check box's row, so the task-pool fields
		// begin on a fresh row.
		obsetup.SkipGridCell(composite_page);

		obsetup.SetupEdit(composite_page, TASKPOOL_TIMESLICE, "OS_TASKPOOL_TIMESLICE", modlistener);  //$NON-NLS-1$

		obsetup.SetupEdit(composite_page, TASKPOOL_TIMEOUT, "OS_TASKPOOL_TIMEOUT", modlistener);  //$NON-NLS-1$

		return composite_page;
	}

	/*
	 ************************************************************
	 * Method		: page2control
	 *
	 * Purpose		: Add widgets to the control folder and return
	 * 				  tab control.
	 *
	 ************************************************************
	 */
	private Control page2control(TabFolder folder)
	{

		Composite composite_page = new Composite(folder, SWT.NONE);
		GridLayout comp_layout = new GridLayout();

		composite_page.setLayout(comp_layout);
		comp_layout.numColumns = 2;
		comp_layout.verticalSpacing = 9;

		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		// Checking or clearing this box enables or disables every process field and the preemption
		// combo on this tab (see checkChanged).
		processCheck = obsetup.SetupCheck(composite_page, INCLUDE_OS_PROCESS, "INCLUDE_OS_PROCESS", sellistener); //$NON-NLS-1$
		obsetup.SkipGridCell(composite_page);

		obsetup.SetupEdit(composite_page, MAX_PROCESS, "OS_TOTAL_SYSTEM_PROCESSES", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MIN_PROC_POOL_SIZE, "OS_MIN_PROCESS_POOL_SIZE", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_PROC_POOL_SIZE, "OS_MAX_PROCESS_POOL_SIZE", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, ROOT_PROC_STACK_SIZE, "OS_ROOT_PROCESS_STACK_SIZE", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, ROOT_PROC_HEAP_SIZE, "OS_ROOT_PROCESS_HEAP_SIZE", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, ROOT_PROC_PRIO, "OS_ROOT_PROCESS_PRIORITY", modlistener);  //$NON-NLS-1$
		
		// The combo gets no listener, so changing it triggers no validation; verifyCanFinish looks
		// only at Text widgets anyway.
		obsetup.SetupCombo(composite_page, ROOT_PROC_PREEMPT, preemption_option_list, "OS_ROOT_PROCESS_PREEMPTION", null);  //$NON-NLS-1$

		return composite_page;
	}

	/*
	 ************************************************************
	 * Method		: page3control
	 *
	 * Purpose		: Add widgets to the control folder and return
	 * 				  tab control.
	 *
	 ************************************************************
	 */
	private Control page3control(TabFolder folder)
	{

		Composite composite_page = new Composite(folder, SWT.NONE);
		GridLayout comp_layout = new GridLayout();

		composite_page.setLayout(comp_layout);
		comp_layout.numColumns = 2;
		comp_layout.verticalSpacing = 9;

		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		// The first memory field is kept so focus can move here when the Memory tab is chosen.
		maxDMemText = obsetup.SetupEdit(composite_page, MAX_DMEM, "OS_TOTAL_SYSTEM_DM_POOLS", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_PMEM,"OS_TOTAL_SYSTEM_PM_POOLS", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_TMEM,"OS_TOTAL_SYSTEM_TM_POOLS", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_TSM,"OS_TOTAL_SYSTEM_TSM_POOLS", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MIN_POOL_ALLOC,"OS_MIN_MEM_FROM_POOL", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, USER_SHARED_REGION1_SIZE,"OS_USER_SHARED_REGION1_SIZE", modlistener);  //$NON-NLS-1$

		return composite_page;
	}

	/*
	 ************************************************************
	 * Method		: page4control
	 *
	 * Purpose		: Add widgets to the control folder and return
	 * 				  tab control.
	 *
	 ************************************************************
	 */
	private Control page4control(TabFolder folder)
	{

		Composite composite_page = new Composite(folder, SWT.NONE);
		GridLayout comp_layout = new GridLayout();

		composite_page.setLayout(comp_layout);
		comp_layout.numColumns = 2;
		comp_layout.verticalSpacing = 9;

		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		// The first resource field is kept so focus can move here when the Other Resources tab is
		// chosen.
		maxPipeText = obsetup.SetupEdit(composite_page, MAX_PIPE, "OS_TOTAL_SYSTEM_PIPES", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_QUEUE, "OS_TOTAL_SYSTEM_QUEUES", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_MUTEX, "OS_TOTAL_SYSTEM_MUTEXES", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_SEM, "OS_TOTAL_SYSTEM_SEMAPHORES", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_EV_GROUP, "OS_TOTAL_SYSTEM_EV_GROUPS", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_TIMER, "OS_TOTAL_SYSTEM_TIMERS", modlistener);  //$NON-NLS-1$

		obsetup.SetupEdit(composite_page, MAX_PROTECTION, "OS_TOTAL_SYSTEM_PROTECT_STRUCTS", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_HANDLES, "OS_TOTAL_SYSTEM_HANDLES", modlistener);  //$NON-NLS-1$

		return composite_page;
	}

	/*
	 ************************************************************
	 * Method		: page5control
	 *
	 * Purpose		: Add widgets to the control folder and return
	 * 				  tab control.
	 *
	 ************************************************************
	 */
	private Control page5control(TabFolder folder)
	{

		Composite composite_page = new Composite(folder, SWT.NONE);
		GridLayout comp_layout = new GridLayout();

		composite_page.setLayout(comp_layout);
		comp_layout.numColumns = 2;
		comp_layout.verticalSpacing = 9;

		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		// A debug-level combo with no listener; its value only reaches preferences when the page
		// is stored on hiding.
		obsetup.SetupCombo(composite_page, INC_DEBUG, debug_option_list, "OS_DEBUG_INFO", null);  //$NON-NLS-1$

		// Uses the shared selection listener, yet checkChanged matches this key in no branch, so a
		// click here only re-runs validation.
		errorCheckButton = obsetup.SetupCheck(composite_page, INC_ERROR_CHECK, "OS_ERROR_CHECKING", sellistener);  //$NON-NLS-1$

		obsetup.SkipGridCell(composite_page);
		obsetup.SetupCheck(composite_page, IGNORE_FATAL, "OS_IGNORE_FATAL_ERROR", sellistener); //$NON-NLS-1$

		return composite_page;
	}

	/*
	 ************************************************************
	 * Method		: page6control
	 *
	 * Purpose		: Add widgets to the control folder and return
	 * 				  tab control.
	 *
	 ************************************************************
	 */
	private Control page6control(TabFolder folder)
	{

		Composite composite_page = new Composite(folder, SWT.NONE);
		GridLayout comp_layout = new GridLayout();

		composite_page.setLayout(comp_layout);
		comp_layout.numColumns = 2;
		comp_layout.verticalSpacing = 9;

		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		// The output device combo is kept so focus can move to it when the Output Devices tab is
		// chosen.
		outputDevCombo = obsetup.SetupCombo(composite_page, OUTPUT_DEV, output_dev_option_list, "OS_STD_OUTPUT", null);  //$NON-NLS-1$

		return composite_page;
	}

	/*
	 ************************************************************
	 * Method		: page7control
	 *
	 * Purpose		: Add widgets to the control folder and return
	 * 				  tab control.
	 *
	 ************************************************************
	 */
	private Control page7control(TabFolder folder)
	{

		Composite composite_page = new Composite(folder, SWT.NONE);
		GridLayout comp_layout = new GridLayout();

		composite_page.setLayout(comp_layout);
		// This tab uses one column, so a single SkipGridCell pads it, and the two check boxes
		// stack vertically.
		comp_layout.numColumns = 1;
		comp_layout.verticalSpacing = 9;

		obsetup.SkipGridCell(composite_page);

		obsetup.SetupCheck(composite_page, MAP_ANSI_IO, "MAP_OS_ANSI_IO", sellistener); //$NON-NLS-1$
		obsetup.SetupCheck(composite_page, MAP_ANSI_FMT, "MAP_OS_ANSI_FMT_IO", sellistener); //$NON-NLS-1$

		return composite_page;
	}

	/*
	 ************************************************************
	 * Method		: page8control
	 *
	 * Purpose		: Add widgets to the control folder and return
	 * 				  tab control.
	 *
	 ************************************************************
	 */
	private Control page8control(TabFolder folder)
	{

		Composite composite_page = new Composite(folder, SWT.NONE);
		GridLayout comp_layout = new GridLayout();

		composite_page.setLayout(comp_layout);
		comp_layout.numColumns = 2;
		comp_layout.verticalSpacing = 9;

		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		numDevDrvText = obsetup.SetupEdit(composite_page, NUM_DEV_DRV, "NUM_DRIVERS", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, NUM_FILES, "NUM_FILES", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, MAX_FILENAME_LENGTH, "MAX_FILENAME_LENGTH", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, EMAXPATH, "EMAXPATH", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, SYS_NAME_PREFIX, "OS_INT_SYS_NAME_PREFIX", modlistener);  //$NON-NLS-1$
		obsetup.SetupEdit(composite_page, INT_NAME_PADDING, "OS_INT_NAME_PADDING", modlistener);  //$NON-NLS-1$

		return composite_page;
	}

	/*
	 ************************************************************
	 * Method		: page9control
	 *
	 * Purpose		: Add widgets to the control folder and return
	 * 				  tab control.
	 *
	 ************************************************************
	 */
	private Control page9control(TabFolder folder)
	{

		Composite composite_page = new Composite(folder, SWT.NONE);
		GridLayout comp_layout = new GridLayout();
		// Read once while building this tab; later enabled-state refreshes in setVisible and the
		// tab listener create fresh preference objects.
		AppCOEPreferences pref = new AppCOEPreferences(proj.getProject());

		composite_page.setLayout(comp_layout);
		comp_layout.numColumns = 2;
		comp_layout.verticalSpacing = 9;

		obsetup.SkipGridCell(composite_page);
		obsetup.SkipGridCell(composite_page);

		// Kept so focus and enabled state can be reset each time the Interface tab is shown or
		// selected.
		psosRegSizeText = obsetup.SetupEdit(composite_page, PSOS_REG_SIZE, "PSOS_REG_SIZE", modlistener);  //$NON-NLS-1$
		
		// "OS_TRUE".equals also handles a missing setting: a null result leaves the field
		// disabled. A disabled field is skipped by verifyCanFinish, so it may stay blank.
		if ("OS_TRUE".equals(pref.getSetting("INCLUDE_OS_PSOS"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			psosRegSizeText.setEnabled(true);
		}
		else
		{
			psosRegSizeText.setEnabled(false);
		}
		
		ucosRegSizeText = obsetup.SetupEdit(composite_page, UCOS_REG_SIZE, "UCOS_REG_SIZE", modlistener);  //$NON-NLS-1$
		ucosTCSText = obsetup.SetupEdit(composite_page, UCOS_TCS_SIZE, "UCOS_TCS_SIZE", modlistener);  //$NON-NLS-1$
		
		
		// Both uCOS fields follow the same INCLUDE_OS_UCOS setting; for example, any value other
		// than "OS_TRUE" disables both.
		if ("OS_TRUE".equals(pref.getSetting("INCLUDE_OS_UCOS"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			ucosRegSizeText.setEnabled(true);
			ucosTCSText.setEnabled(true);
		}
		else
		{
			ucosRegSizeText.setEnabled(false);
			ucosTCSText.setEnabled(false);
		}

		return composite_page;
	}
	

	@Override
	public void setVisible(boolean visible) {

		// A new preference object is made on each show or hide; it is bound to the project for
		// both the load and store paths below.
		AppCOEPreferences pref = new AppCOEPreferences(proj);
		
		// Marking the page complete before the wizard shows it lets Finish be used at once. Later
		// edits then recompute the state through verifyCanFinish.
		setPageComplete( true );

		// The superclass call makes the page visible or hidden before preferences are loaded or
		// stored.
		super.setVisible(visible);

		if (visible) {

			// True when the project's "Load settings from" setting is "Default" in any letter
			// case; this only matters on a first showing.
			boolean defaultSetting = pref.getSetting("Load settings from").equalsIgnoreCase("Default");				

			// Trace: first show, prevSelected false, flag = defaultSetting; hide stores values and
			// sets prevSelected; next show passes false and clears prevSelected; a third show
			// after another hide passes false again.
			if (prevSelected) {

				pref.getPreferences(composite, false);
				prevSelected = false;

			}
			else
			{
				pref.getPreferences(composite, defaultSetting);
			}

			// Focus goes to the selected tab's first widget, using the same title branches as the
			// tab listener.
			String text = folder.getSelection()[0].getText();
			if (text.equals(PAGE1_NAME)) {
				maxTaskText.setFocus();
			} else if (text.equals(PAGE2_NAME)) {
				processCheck.setFocus();
			} else if (text.equals(PAGE3_NAME)) {
				maxDMemText.setFocus();
			} else if (text.equals(PAGE4_NAME)) {
				maxPipeText.setFocus();
			} else if (text.equals(PAGE5_NAME)) {
				errorCheckButton.setFocus();
			} else if (text.equals(PAGE6_NAME)) {
				outputDevCombo.setFocus();
			}  else if (text.equals(PAGE8_NAME)) {
				numDevDrvText.setFocus();
			} else if (text.equals(PAGE9_NAME)) {
				// All three Interface fields are enabled so the pSOS field can take focus. Each is
				// then set back from the project's INCLUDE_OS_PSOS or INCLUDE_OS_UCOS setting,
				// which must equal "OS_TRUE".
				psosRegSizeText.setEnabled(true);
				ucosRegSizeText.setEnabled(true);
				ucosTCSText.setEnabled(true);
				psosRegSizeText.setFocus();
				psosRegSizeText.setEnabled("OS_TRUE".equals( //$NON-NLS-1$
						(new AppCOEPreferences(proj.getProject())).getSetting("INCLUDE_OS_PSOS")));  //$NON-NLS-1$
				ucosRegSizeText.setEnabled("OS_TRUE".equals( //$NON-NLS-1$
						(new AppCOEPreferences(proj.getProject())).getSetting("INCLUDE_OS_UCOS")));  //$NON-NLS-1$
				ucosTCSText.setEnabled("OS_TRUE".equals( //$NON-NLS-1$
						(new AppCOEPreferences(proj.getProject())).getSetting("INCLUDE_OS_UCOS")));  //$NON-NLS-1$
			}
		} else {

			// On hiding, the current widget values are written to preferences before the page is
			// marked incomplete.
			pref.storePreferences(composite);
			prevSelected = true;
			// Leaving the page incomplete while hidden means the next showing must pass through
			// setVisible(true), which marks it complete again.
			setPageComplete(false);

		}
	}

	/*
	 ************************************************************
	 * Method		: checkChanged
	 *
	 * Purpose		: Handles check box events.
	 *
	 ************************************************************
	 */
	private void checkChanged(SelectionEvent event) {

		// The cast holds because the shared selection listener, the only caller, is attached only
		// to check boxes. Branches are chosen by the button's "macro" data, and a key matching no
		// branch changes nothing.
		Button button = (Button) event.widget;
		String data;
		Text edit;
		Combo combo;
		
		// Task pooling: only children of tab index 0 whose macro is a task-pool timeout or
		// timeslice are toggled to match the box.
		if ("INCLUDE_OS_TASK_POOLING".equals(button.getData("macro")))  //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Tab pages are found by position in the folder, not by title, so the order in
			// createControl fixes which page each branch searches.
			TabItem[] items = folder.getItems();
			Composite item = (Composite)items[0].getControl();
			Control [] children = item.getChildren();
			
			for (int i = 0; i < children.length; i++) 
			{
				data = (String) children[i].getData("macro"); //$NON-NLS-1$

				// Spacers and labels have no macro data and are skipped before any string compare
				// or cast.
				if (data == null)
					continue;


				if ("OS_TASKPOOL_TIMEOUT".equals(data) || //$NON-NLS-1$
					"OS_TASKPOOL_TIMESLICE".equals(data)) //$NON-NLS-1$
				{
					edit = (Text)children[i];
					
					// Editable and enabled are set together, so a cleared box leaves the field
					// both unfocusable and outside the emptiness check.
					if (button.getSelection())
					{
						edit.setEditable(true);
						edit.setEnabled(true);
					}
					else
					{
						edit.setEditable(false);
						edit.setEnabled(false);
					}
				}
			}

		}


		if ("OS_USE_EXTERNAL_MALLOC".equals(button.getData("macro"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			TabItem[] items = folder.getItems();
			Composite item = (Composite)items[2].getControl();
			Control [] children = item.getChildren();

			for (int i = 0; i < children.length; i++) 
			{
				data = (String) children[i].getData("macro"); //$NON-NLS-1$

				if (data == null)
					continue;

				if ("os_malloc_external".equals(data) || //$NON-NLS-1$
					"os_free_external".equals(data)) //$NON-NLS-1$
				{
					edit = (Text)children[i];
					if (button.getSelection())
					{
						edit.setEditable(true);
						edit.setEnabled(true);
					}
					else
					{
						edit.setEditable(false);
						edit.setEnabled(false);
					}
				}
			}
		}

		// Process support: the search runs over tab index 1, which holds the process check box and
		// its dependent fields.
		if ("INCLUDE_OS_PROCESS".equals(button.getData("macro"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			TabItem[] items = folder.getItems();
			// Only direct children of the tab composite are searched; controls nested deeper would
			// not be found.
			Composite item = (Composite) items[1].getControl();
			Control[] children = item.getChildren();

			for (int i = 0; i < children.length; i++) 
			{
				data = (String)children[i].getData("macro"); //$NON-NLS-1$

				if (data == null)
					continue;

				
				// The six process text fields follow the box together; for example, clearing it
				// disables all six, and validation then ignores their contents.
				if ("OS_TOTAL_SYSTEM_PROCESSES".equals(data) || //$NON-NLS-1$
						"OS_MIN_PROCESS_POOL_SIZE".equals(data) ||  //$NON-NLS-1$
						"OS_ROOT_PROCESS_HEAP_SIZE".equals(data) ||  //$NON-NLS-1$
						"OS_ROOT_PROCESS_PRIORITY".equals(data) ||  //$NON-NLS-1$
						"OS_ROOT_PROCESS_STACK_SIZE".equals(data) ||  //$NON-NLS-1$
						"OS_MAX_PROCESS_POOL_SIZE".equals(data))  //$NON-NLS-1$
				{
					edit = (Text)children[i];
					
					if (button.getSelection())
					{
						edit.setEditable(true);
						edit.setEnabled(true);
					}
					else 
					{
						edit.setEditable(false);
						edit.setEnabled(false);
					}
				}
				
				// The preemption combo has no editable state to change, so only its enabled state
				// follows the box.
				if ("OS_ROOT_PROCESS_PREEMPTION".equals(data)) //$NON-NLS-1$
				{
					combo = (Combo)children[i];
					
					if (button.getSelection())
					{
						combo.setEnabled(true);
					}
					else 
					{
						combo.setEnabled(false);
					}
				}
			}
		}
	}
	
	/**
	 * A null message clears the error line and completes the page; any text shows as an error and
	 * blocks completion.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);		
		setPageComplete(message == null);
	}	
	
	/*
	 ************************************************************
	 * Method		: verifyCanFinish
	 *
	 * Purpose		: Method to ensure text fields are not blank
	 * 				  and finish button can be activated without error.
	 *
	 ************************************************************
	 */
	private void verifyCanFinish()
	{
		// Enhanced for evaluates this array once, so reassigning children inside the loop does not
		// change which tab pages are visited.
		Control children[] = folder.getChildren();
		Text text;
		Label label;
		Composite tabPage;
		
		// Only Composite children are treated as tab pages; tab items are not controls and do not
		// appear here.
		for (Control tab:children)
		{
			if (tab instanceof Composite)
			{
				tabPage = (Composite)tab;
				// Only direct children of each page are scanned, matching how the helpers place
				// fields directly on the page.
				children = tabPage.getChildren();
				
				for (Control c:children)
				{
					if (c instanceof Text)
					{
						text = (Text)c;
						// Disabled fields are ignored, so text tied to a cleared check box or a
						// missing OS setting may stay empty. Whitespace counts as a value.
						if (text.isEnabled() && text.getText().isEmpty())
						{
							// The field's "label" data is read for the error text. The first empty
							// enabled field in tab order wins, and the method returns at once.
							label = ((Label)text.getData("label")); //$NON-NLS-1$
							updateStatus("Please pecify a value for "+label.getText()); //$NON-NLS-1$
							return;
						}
					}
				}
			}
		}
		// Reached only when no enabled field is empty, so any earlier error is cleared and the
		// page becomes complete.
		updateStatus(null);	
	}	

}
