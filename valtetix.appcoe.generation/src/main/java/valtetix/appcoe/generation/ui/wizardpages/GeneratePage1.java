/*
 * Collects the options for optimized code generation: target, version, kernel mode, SMP,
 * architecture, lock type under SMP, target hardware, project file and destination folder.
 * createControl builds the rows through AppCOEObjectSetup. Changes to the target, version,
 * kernel-mode, load-from and project combos, the project check and the path text all call
 * dialogChanged, which works out which rows are shown or enabled and sets the error message and
 * page completeness. setVisible restores the last stored settings when the page appears.
 * getNextPage writes the widget values back through AppCOEPreferences, after an overwrite prompt
 * if the destination folder is not empty.
 */
package valtetix.appcoe.generation.ui.wizardpages;

import java.io.File;
import java.util.LinkedList;

import valtetix.appcoe.core.ui.AppCOEObjectSetup;
import valtetix.appcoe.core.ui.AppCOEPreferences;
import valtetix.appcoe.core.util.FileUtil;
import valtetix.appcoe.core.util.TargetXML;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** 
 * A class to set options for the optimized code generation.
*/
public class GeneratePage1 extends WizardPage {
	/**
	 * Name handed to the WizardPage constructor; getName returns PAGE_NAME instead, so the two
	 * differ.
	 */
	private static final String SUPER_PAGE_NAME = "GeneratePage1";
	private static final String PAGE_NAME = "Code Generator";
	private static final String BROWSE_BUTTON_TITLE = "Browse...";
	private static final String CONTEXT_HELP_ID = "valtetix.appcoe.doc.optimizeContext1";

	private Text directoryPath;
	private Composite composite;
	private Combo targetCombo;
	private Combo versionCombo;
	private Combo SMPCombo;
	private Combo RPSMPCombo;
	private Combo kernelModeCombo;
	private Combo projectCombo;
	/**
	 * Set in dialogChanged when a selection event comes from the combo labelled Target, so the
	 * version and project lists get refilled; configureVersionCombo clears it, and so does losing
	 * the target selection.
	 */
	private boolean versionComboUpdated;
	/**
	 * Filled in createControl before setupTargetCombo reads it; supplies target names, versions
	 * per target, projects per target and kernel-mode support.
	 */
	private TargetXML targetxml;
	private IProject proj;
	private Button projectBuildCheck;

	private static final String DESCRIPTION = "This wizard optimizes target specific source code.";
	private static final String PLATFORM_ERROR = "Please select a target platform";
	private static final String VERSION_ERROR = "Please select a target version.";
	private static final String DIRECTORY_ERROR = "Please specify the destination directory.";
	public static final String TITLE = "Optimized Target Code Generator";
    private static final String[] kernel_list = {"User Mode", "Kernel Mode"};
    private static final String[] SMP_list = {"UP", "SMP"};
    private static final String[] RP_SMP_list = {"Spin Lock", "Mutex Lock"};
    private final String[] architecture_list = {"32-bit", "64-bit"};
    /**
     * Only the initial items of the Target Hardware combo; populateTargetHardware replaces them
     * once VxWorks, Linux or RT Linux is selected.
     */
    private static final String[] new_architecture_list = { "X86", "ARM", "PPC_604",
			"PPC", "M68K", "MCORE", "MIPS", "SH", "SIMLINUX", "SIMNT",
			"SIMSOLARIS", "SPARC" };
    private static final String[] pop_list = {"Default", "Previous"};
    /**
     * Single placeholder item, used as the first version list and whenever target.xml lists no
     * versions for the selected target.
     */
    private static final String[] version_list = {"Not Applicable"};
    private static final String[] proj_list = {"None"};
	
    private AppCOEObjectSetup obsetup = null;
	private SelectionListener sellistener = null; 
	private ModifyListener modlistener = null; 
	private AppCOEPreferences pref;
	
	/**
	 * Hidden at creation; configureArchitecture and setVisible show it only for the eight targets
	 * they list.
	 */
	public Combo architectureCombo;
	private Combo targetBoardCombo;
	/** The target the hardware list was last filled for. */
	private String targetBoardTarget;
	
	
	/**
	 * Constructor which sets the page name.
	 */
	public GeneratePage1(IProject project) {
		super(SUPER_PAGE_NAME);
		proj = project;
		obsetup = new AppCOEObjectSetup();
		// Passes the event on, so dialogChanged can tell which widget fired, spot a target change
		// and return focus to that widget.
		sellistener = new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		    	dialogChanged(e);
		     }
		};

		// Passes null, so typing in the path only revalidates; it never counts as a target change
		// and moves no focus.
		modlistener = new ModifyListener() {
		    public void modifyText(ModifyEvent e) {
		    	dialogChanged(null);
		     }
		};

		// Bound to the project; setVisible reads from it and confirmDirectoryOverwrite writes to
		// it.
		pref = new AppCOEPreferences(proj);
	}

	/**
	 * Creates the control of this Wizard Page.
	 */
	public void createControl(Composite parent) {
		setTitle(TITLE);
		setDescription(DESCRIPTION);
		// The page stays incomplete until dialogChanged finds a target, a version and an absolute
		// destination path.
		setPageComplete(false);

		composite = new Composite(parent, SWT.NONE);
		GridLayout comp_layout = new GridLayout();
		// Each row is label, widget and a third cell; SkipGridCell fills that third cell so the
		// next row starts at the first column, and on the path row the Browse button takes it.
		comp_layout.numColumns = 3;
		comp_layout.verticalSpacing = 10;
		composite.setLayout(comp_layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		targetxml = TargetXML.getInstance();
		
		// Creates and assigns targetCombo, which every configure method reads, so it must come
		// before the first dialogChanged call.
		setupTargetCombo(composite);
		obsetup.SkipGridCell(composite);
		// The fourth argument names the setting; setVisible looks up the same strings (Version,
		// OS_BUILD_FOR_SMP, Target and so on) with pref.getSetting.
		versionCombo = obsetup.SetupCombo(composite, "Version", version_list, "Version", sellistener);
		obsetup.SkipGridCell(composite);
		kernelModeCombo = obsetup.SetupCombo(composite, "Kernel Mode", kernel_list, "OS_KERNEL_MODE", sellistener);
		obsetup.SkipGridCell(composite);
		// The SMP, architecture, lock-type and hardware combos get no listener, so changing them
		// does not revalidate the page.
		SMPCombo = obsetup.SetupCombo(composite, "SMP", SMP_list, "OS_BUILD_FOR_SMP", null);
		obsetup.SkipGridCell(composite);
		architectureCombo = obsetup.SetupCombo(composite, "Architecture",
				architecture_list, "OS_ARCHITECTURE", null);
		obsetup.SkipGridCell(composite);
		architectureCombo.setVisible(false);
		RPSMPCombo = obsetup.SetupCombo(composite, "Resource Protection under SMP", RP_SMP_list, "OS_PROTECTION_USE_MUTEX_LOCK", null);
		obsetup.SkipGridCell(composite);
		targetBoardCombo = obsetup.SetupCombo(composite, "Target Hardware",
				new_architecture_list, "OS_VXWORKS_TARGET", null);
		obsetup.SkipGridCell(composite);
		targetBoardCombo.setVisible(false);
		
		// Not kept in a field, but its selections still run dialogChanged through sellistener.
		obsetup.SetupCombo(composite, "Load settings from", pop_list, "Load settings from", sellistener);
		obsetup.SkipGridCell(composite);
		projectBuildCheck =  obsetup.SetupCheck(composite, "Generate a Project File", "GENERATE_PROJECT", sellistener);
		obsetup.SkipGridCell(composite);
		obsetup.SkipGridCell(composite);
		projectCombo = obsetup.SetupCombo(composite, "Project", proj_list, "Project", sellistener);
		obsetup.SkipGridCell(composite);
		
		directoryPath = obsetup.SetupEdit(composite, "Destination Path", "Destination Path", modlistener);
		Button button = new Button(composite, SWT.PUSH);
		button.setText(BROWSE_BUTTON_TITLE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});
		
		// setControl must come before getControl, which the help registration below relies on.
		setControl(composite);

		// Set the context sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), CONTEXT_HELP_ID);
		// Brings the status, visibility and enabling in line with the initial widget state before
		// the page is first shown.
		dialogChanged(null);
	}
	
	/**
	 * Checks if this wizard page is complete or not.
	 * If not, the next button should not be enabled.
	 */
	public boolean canFlipToNextPage() {
		// Overridden so that enabling Next does not call getNextPage, which here can open a
		// confirm dialog and writes preferences.
		return isPageComplete();
	}

	/**
	 * Prompts the user and gets overwrite confirmation. 
	 */
	public boolean confirmDirectoryOverwrite() {
		boolean confirm = false;
		
		Path file = new Path(directoryPath.getText());
		File tempFile = new File(file.toPortableString());
		// Only a non-empty folder triggers the prompt; otherwise the settings are stored straight
		// away below.
		if (!FileUtil.directoryIsEmpty(tempFile)) {
			confirm = MessageDialog.openConfirm(
					getShell(),
					"WARNING: Target directory already exists",
					"WARNING: The specified target directory currently exists.  The contents of "
							+ "this folder may be deleted during the generation process.\n\n Press Cancel to choose a different directory.");
			// OK stores the same settings as the path without a prompt does; Cancel stores nothing
			// and returns false.
			if (confirm) {
				pref.storePreferences(composite);
				pref.setSetting("OS_PROJECT_NAME", proj.getName());
				// Joins the stored target and version with a space, e.g. target Linux with the
				// placeholder version gives "Linux Not Applicable".
				pref.setSetting("OS_TARGET_NAME", pref.getSetting("Target") + " " + pref.getSetting("Version"));
				return confirm;
			} else {
				return false;
			}
		}
		pref.storePreferences(composite);
		pref.setSetting("OS_PROJECT_NAME", proj.getName());
		pref.setSetting("OS_TARGET_NAME", pref.getSetting("Target") + " " + pref.getSetting("Version"));
		
		return true;
	}

	public IWizardPage getNextPage() {
		// Returning null keeps the wizard on this page after the user cancels the overwrite
		// warning.
		if (confirmDirectoryOverwrite()) {
			return super.getNextPage();			
		} else {
			return null;
		}
		
	}
	
	/**
	 * This method is called when this page is made visible.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			// Only restores a stored path; with none, the text box keeps whatever it already
			// holds.
			String oldpath = pref.getSetting("Destination Path");
			if (oldpath != null)
				directoryPath.setText(oldpath);
			
			String build_proj = pref.getSetting("GENERATE_PROJECT");
			// Only the exact value OS_TRUE turns project generation on; null or any other value
			// turns it off and disables the project combo.
			if ("OS_TRUE".equals(build_proj))
			{
				projectBuildCheck.setSelection(true);
				projectCombo.setEnabled(true);
			}
			else
			{
				projectBuildCheck.setSelection(false);
				projectCombo.setEnabled(false);
			}
			
			String oldtarget = pref.getSetting("Target");
			// With no stored target the first target, its first version and its first project are
			// selected.
			if (oldtarget == null || "".equals(oldtarget)) {
				targetCombo.select(0);
				populateVersionCombo();
				versionCombo.select(0);
				populateProjectCombo();
				projectCombo.select(0);
			} else {
				targetCombo.select(targetCombo.indexOf(oldtarget));
				populateVersionCombo();
				
				String oldversion = pref.getSetting("Version");
				if (oldversion != null) {
					versionCombo.select(versionCombo.indexOf(oldversion));
					// A stored version that is blank falls back to the first item of the refilled
					// list.
					if(oldversion.trim().length()==0)
					{
						versionCombo.select(0);
					}
				}
				// Same eight targets as configureArchitecture; the first item is selected, then
				// the stored architecture if it is in the list.
				if (oldtarget.equals("Linux") || oldtarget.equals("RT Linux") || oldtarget.equals("Windows")
						|| oldtarget.equals("Windows CE") || oldtarget.equals("QNX") || oldtarget.equals("LynxOS")
						|| oldtarget.equals("VxWorks") || oldtarget.equals("Solaris")) {
					architectureCombo.setVisible(true);
					// Rows are found by scanning the composite for the Label with the matching
					// trimmed text, so renaming a label in createControl breaks showing and hiding
					// that row.
					Control [] children = architectureCombo.getParent().getChildren();
					for(Control c : children)
					{
						if(c instanceof Label && ((Label)c).getText().trim().equals("Architecture"))
						{
							((Label)c).setVisible(true);
						}
					}
					architectureCombo.select(0);
					String oldArchitecture = pref
							.getSetting("OS_ARCHITECTURE");
					if (oldArchitecture != null) {
						architectureCombo
								.select(architectureCombo.indexOf(oldArchitecture));
					}
				} else {
					architectureCombo.setVisible(false);
					Control [] children = architectureCombo.getParent().getChildren();
					for(Control c : children)
					{
						if(c instanceof Label && ((Label)c).getText().trim().equals("Architecture"))
						{
							((Label)c).setVisible(false);
						}
					}
				}
				// VxWorks and Linux restore from different keys; RT Linux falls to the hiding
				// branch here, but the dialogChanged call at the end runs configureTargetBoard,
				// which shows the row again and refills it.
				if(oldtarget.equals("VxWorks")){
					targetBoardCombo.setVisible(true);
					Control [] children = targetBoardCombo.getParent().getChildren();
					for(Control c : children)
					{
						if(c instanceof Label && ((Label)c).getText().trim().equals("Target Hardware"))
						{
							((Label)c).setVisible(true);
						}
					}
					targetBoardCombo.select(0);
					String oldHardware = pref.getSetting("OS_VXWORKS_TARGET");
					if (oldHardware != null) {
						targetBoardCombo.select(targetBoardCombo.indexOf(oldHardware));
					}
				}
				else if(oldtarget.equals("Linux"))
				{
					targetBoardCombo.setVisible(true);
					Control [] children = targetBoardCombo.getParent().getChildren();
					for(Control c : children)
					{
						if(c instanceof Label && ((Label)c).getText().trim().equals("Target Hardware"))
						{
							((Label)c).setVisible(true);
						}
					}
					targetBoardCombo.select(0);
					String oldHardware = pref.getSetting("OS_LINUX_TARGET");
					if (oldHardware != null) {
						targetBoardCombo.select(targetBoardCombo.indexOf(oldHardware));
					}
				}
				else
				{
					targetBoardCombo.setVisible(false);
					Control [] children = targetBoardCombo.getParent().getChildren();
					for(Control c : children)
					{
						if(c instanceof Label && ((Label)c).getText().trim().equals("Target Hardware"))
						{
							((Label)c).setVisible(false);
						}
					}
				}
				// These six targets show the UP/SMP row, while Linux and RT Linux show the
				// lock-type row in its place.
				if (oldtarget.equals("Windows") || oldtarget.equals("Windows CE")
						|| oldtarget.equals("QNX") || oldtarget.equals("LynxOS")
						|| oldtarget.equals("VxWorks") || oldtarget.equals("Solaris")) {
					addSMPCombo();
				} 
				else if (oldtarget.equals("Linux") || oldtarget.equals("RT Linux"))
				{
					RPSMPCombo.setEnabled(true);
					RPSMPCombo.setVisible(true);
					Control [] children = RPSMPCombo.getParent().getChildren();
					for(Control c : children)
					{
						if(c instanceof Label && ((Label)c).getText().trim().equals("Resource Protection under SMP"))
						{
							((Label)c).setVisible(true);
						}
					}
					RPSMPCombo.select(0);
					String oldRPSMP = pref.getSetting("OS_PROTECTION_USE_MUTEX_LOCK");
					if (oldRPSMP != null) {
						RPSMPCombo.select(RPSMPCombo.indexOf(oldRPSMP));
					}
				}
				else
				{
					RPSMPCombo.setVisible(false);
					Control [] children = RPSMPCombo.getParent().getChildren();
					for(Control c : children)
					{
						if(c instanceof Label && ((Label)c).getText().trim().equals("Resource Protection under SMP"))
						{
							((Label)c).setVisible(false);
						}
					}
					RPSMPCombo.setVisible(false);
					RPSMPCombo.setEnabled(false);
				}
				// The project list is refilled for the restored target before the stored project
				// is looked up; a blank stored project falls back to the first item.
				populateProjectCombo();
				String oldproject = pref.getSetting("Project");
				if (oldproject != null) {
					projectCombo.select(projectCombo.indexOf(oldproject));
					if(oldproject.trim().length()==0)
					{
						projectCombo.select(0);
					}
				}
				
			}
			// Runs with a null event, so the restored version and project are not replaced by
			// configureVersionCombo.
			dialogChanged(null);
		}
		// Called after the widgets are restored, so the page appears with its final values.
		super.setVisible(visible);
		targetCombo.setFocus();
	}

	/**
	 * Selects UP first, so a stored value that is neither UP nor SMP leaves UP selected, because
	 * Combo.select ignores index -1 from indexOf.
	 */
	private void addSMPCombo() {
		SMPCombo.setEnabled(true);
		SMPCombo.setVisible(true);
		Control [] children = SMPCombo.getParent().getChildren();
		for(Control c : children)
		{
			if(c instanceof Label && ((Label)c).getText().trim().equals("SMP"))
			{
				((Label)c).setVisible(true);
			}
		}
		SMPCombo.select(0);
		String oldSMP = pref.getSetting("OS_BUILD_FOR_SMP");
		if(oldSMP != null)
			SMPCombo.select(SMPCombo.indexOf(oldSMP));
	}

	/**
	 * Hides both the combo and its label and disables the combo, so the SMP row takes no input.
	 */
	private void removeSMP() {
		SMPCombo.setVisible(false);
		Control [] children = SMPCombo.getParent().getChildren();
		for(Control c : children)
		{
			if(c instanceof Label && ((Label)c).getText().trim().equals("SMP"))
			{
				((Label)c).setVisible(false);
			}
		}
		SMPCombo.setVisible(false);
		SMPCombo.setEnabled(false);
	}
	
	/**
	 * This method sets the values in the project Combo based on 
	 * the projects present in the target.xml under the selected target
	 */
	private void populateProjectCombo() {
		// Needs a selected target; callers run it only after a target is chosen.
		String selection = targetCombo.getItem(targetCombo.getSelectionIndex());
		LinkedList<String> projects = targetxml.getProjects(selection);

		projectCombo.removeAll();
		// With no projects the list holds one empty item and the project check is cleared and
		// disabled; configureVersionCombo tests item 0 for that empty string.
		if (projects == null || projects.size() == 0) {
			projectCombo.add("");
			projectBuildCheck.setSelection(false);
			projectBuildCheck.setEnabled(false);
			projectCombo.select(1);
			projectCombo.setEnabled(false);
			return;
		} else {
			for (int i = 0; i < projects.size(); i++) {
				projectCombo.add(projects.get(i));
			}
		}
	}
	
	/*
	 * This method sets the values in the version Combo based on 
	 * the versions present in the target.xml under the selected target
	 */
	private void populateVersionCombo() {
		String selection = targetCombo.getItem(targetCombo
				.getSelectionIndex());
		LinkedList<String> versions = targetxml.getVersions(selection);

		versionCombo.removeAll();
		// The placeholder keeps the version list from ever being empty after a refill.
		if (versions == null || versions.size() == 0) {
			versionCombo.add(version_list[0]);
			return;
		} else {
			for (int i = 0; i < versions.size(); i++) {
				versionCombo.add(versions.get(i));
			}
		}
	}

	/*
	 * This method sets the values in the target Combo based on 
	 * the target present in target.xml
	 */
	private void setupTargetCombo(Composite comp) {
		// Collects accepted names as a semicolon-joined string, then splits it; e.g.
		// "Linux;Windows;" becomes two items, since split drops the trailing empty piece, and a
		// string with no names becomes one empty item.
		String list_str = "";
		String targetName;
		for (int i = 0; i < targetxml.getTargetCount(); i++) {
			targetName = targetxml.getTargetName(i);
			try {
				// For Ada projects with the OS abstractor turned off, only the target matching the
				// host OS is listed: Linux on a Linux host, Windows on a win32 host.
				if (proj.hasNature("valtetix.appcoe.ada.adacnature")
						&& pref.getSetting("INCLUDE_OS_ABSTRACTOR").equals(
								"OS_FALSE")) {
					if ("linux".equals(Platform.getOS())
							&& targetName.equals("Linux")) {
						list_str += targetName + ";";
						continue;
					}
					if ("win32".equals(Platform.getOS())
							&& targetName.equals("Windows")) {
						list_str += targetName + ";";
						continue;
					}
				} else if (!"interface".equals(targetxml.getVersions(targetName)
						.peekFirst())
						&& !targetName.contains("ada_rtl"))
					list_str += targetName + ";";

			} catch (CoreException e) {
				// hasNature throws CoreException when the project is missing or closed; that
				// target is then skipped and the loop goes on.
				e.printStackTrace();
			}
		}
		targetCombo = obsetup.SetupCombo(comp, "Target", list_str.split(";"), "Target", sellistener);
	}

	/**
	 * Ensures field contents are valid.
	 */
	private void dialogChanged(SelectionEvent e) {

		if (e != null) {
			Class c = e.widget.getClass();
			// Compares exact class names, so only widgets of exactly this class match, not
			// subclasses.
			if (c.getName().compareTo("org.eclipse.swt.widgets.Combo") == 0) {
				Combo combo = (Combo) e.widget;
				// The Target combo is recognised by the text of the Label stored under its "label"
				// data key.
				if ("Target".equals(((Label) combo.getData("label")).getText())) { 
					versionComboUpdated = true;
				}
			}
		}

		// With no target selected the dependent lists are emptied and the pending refill is
		// dropped.
		if (targetCombo.getSelectionIndex() == -1) {
			updateStatus(PLATFORM_ERROR);
			versionCombo.removeAll();
			versionComboUpdated = false;
			projectCombo.removeAll();
		} else {
			// Order matters: configureTargetBoard always hides the SMP row and configureSMPCombo
			// shows it again afterwards; the version refill must run before the kernel-mode and
			// SMP checks, which read the version.
			configureTargetBoard(e);
			configureArchitecture(e);
			configureRPSMP(e);
			if (versionComboUpdated) 
				configureVersionCombo();
			configureKernelModeCombo();
			configureSMPCombo();
			
			// The destination must be a non-empty absolute path; a relative or blank path keeps
			// the page incomplete and disables Next. Without a version the version error set by
			// configureKernelModeCombo stays.
			Path file = new Path(directoryPath.getText());
			if ((file.isEmpty()) || (!file.isAbsolute())) {
				updateStatus(DIRECTORY_ERROR);
			} else if (versionCombo.getSelectionIndex() != -1)
				updateStatus(null);
		}
		
		// Runs after validation, so the project check's state overrides the enabling that
		// configureVersionCombo may have just set on the project row.
		if (e != null) {
			Class c = e.widget.getClass();
			if (c.getName().compareTo("org.eclipse.swt.widgets.Button") == 0) {
				Button button = (Button) e.widget;
				if(button.getText().equalsIgnoreCase("Generate a Project File"))
				{
					if(button.getSelection()){
						((Label)projectCombo.getData("label")).setEnabled(true);
						projectCombo.setEnabled(true);
					}
					else{
						((Label)projectCombo.getData("label")).setEnabled(false);
						projectCombo.setEnabled(false);
					}
				}
				// Returns focus to the widget that fired, after the rows it changed have been
				// shown or hidden.
				button.forceFocus();
			} else if (c.getName().compareTo("org.eclipse.swt.widgets.Combo") == 0) {
				Combo combo = (Combo) e.widget;
				combo.forceFocus();
			} else if (c.getName().compareTo("org.eclipse.swt.widgets.Text") == 0) {
				Text text = (Text) e.widget;
				text.forceFocus();
			}
		}		
	}
	/**
	 * Target Hardware is shown for VxWorks, Linux and RT Linux. When the target has changed, its
	 * item list is refilled and then the saved hardware for that target family is selected; else
	 * the user's choice stays.
	 */
	private void configureTargetBoard(SelectionEvent e)
	{
		String target = targetCombo.getItem(targetCombo.getSelectionIndex());
		// Worked case: on the first call targetBoardTarget is null, so refill is true; moving from
		// Linux to VxWorks is true again, while events that keep VxWorks are false.
		boolean refill = !target.equals(targetBoardTarget);
		targetBoardTarget = target;
		if(target.equals("VxWorks") || target.equals("Linux") || target.equals("RT Linux"))
		{
			targetBoardCombo.setVisible(true);
			if (refill) {
				targetBoardCombo.select(0);
				populateTargetHardware(target);
			}
			// Sets the setting key for the hardware value; RT Linux shares OS_LINUX_TARGET with
			// Linux.
			targetBoardCombo.setData("macro", target.equals("VxWorks") ? "OS_VXWORKS_TARGET" : "OS_LINUX_TARGET");
			Control [] children = targetBoardCombo.getParent().getChildren();
			for(Control c : children)
			{
				if(c instanceof Label && ((Label)c).getText().trim().equals("Target Hardware"))
				{
					((Label)c).setVisible(true);
				}
			}
		}
		else
		{
			targetBoardCombo.setVisible(false);
			Control [] children = targetBoardCombo.getParent().getChildren();
			for(Control c : children)
			{
				if(c instanceof Label && ((Label)c).getText().trim().equals("Target Hardware"))
				{
					((Label)c).setVisible(false);
				}
			}
		}
		String oldHardware = null;
		if(target.equals("VxWorks"))
			oldHardware = pref.getSetting("OS_VXWORKS_TARGET");
		if(target.equals("Linux") || target.equals("RT Linux"))
			oldHardware = pref.getSetting("OS_LINUX_TARGET");
		// The stored hardware is applied only on a refill, so later events keep the user's pick; a
		// stored name missing from the new list leaves the first item selected.
		if (refill && oldHardware != null)
			targetBoardCombo.select(targetBoardCombo.indexOf(oldHardware));
		// Always hides the SMP row; configureSMPCombo runs later in dialogChanged and shows it
		// again for its targets.
		removeSMP();
	}
	private void populateTargetHardware(String target) {
		// Only these three targets change the list; for any other target the items stay as they
		// were and the row is hidden by the caller.
		if(target.equals("Linux"))
		{
			targetBoardCombo.removeAll();
			targetBoardCombo.add("x86");
			targetBoardCombo.add("ARM");
			targetBoardCombo.add("Raspberry_Pi");
			targetBoardCombo.add("OTHERS");
			targetBoardCombo.select(0);
		}
		else if(target.equals("RT Linux"))
		{
			targetBoardCombo.removeAll();
			targetBoardCombo.add("x86");
			targetBoardCombo.add("ARM");
			targetBoardCombo.add("OTHERS");
			targetBoardCombo.select(0);
		}
		else if(target.equals("VxWorks"))
		{
			targetBoardCombo.removeAll();
			targetBoardCombo.add("x86");
			targetBoardCombo.add("ARM");
			targetBoardCombo.add("PPC_604");
			targetBoardCombo.add("PPC");
			targetBoardCombo.add("MCORE");
			targetBoardCombo.add("MIPS");
			targetBoardCombo.add("SH");
			targetBoardCombo.add("SIMLINUX");
			targetBoardCombo.add("SIMNT");
			targetBoardCombo.add("SIMSOLARIS");
			targetBoardCombo.add("SH");
			targetBoardCombo.add("SPARC");
			targetBoardCombo.select(0);
		}
		
	}

	private void configureRPSMP(SelectionEvent e)
	{
		// The lock-type row shows only for Linux and RT Linux, and the stored value is selected
		// again on every call, not only when the target changes.
		String target = targetCombo.getItem(targetCombo.getSelectionIndex());
		if(target.equals("Linux") || target.equals("RT Linux"))
		{
			RPSMPCombo.setVisible(true);
			RPSMPCombo.setEnabled(true);
			Control [] children = RPSMPCombo.getParent().getChildren();
			for(Control c : children)
			{
				if(c instanceof Label && ((Label)c).getText().trim().equals("Resource Protection under SMP"))
				{
					((Label)c).setVisible(true);
				}
			}
			String oldRPSMP = pref.getSetting("OS_PROTECTION_USE_MUTEX_LOCK");
			if (oldRPSMP != null)
				RPSMPCombo.select(RPSMPCombo.indexOf(oldRPSMP));
			return;
		}
		RPSMPCombo.setVisible(false);
		Control [] children = RPSMPCombo.getParent().getChildren();
		for(Control c : children)
		{
			if(c instanceof Label && ((Label)c).getText().trim().equals("Resource Protection under SMP"))
			{
				((Label)c).setVisible(false);
			}
		}
		return;
	
	}
	
	private void configureArchitecture(SelectionEvent e)
	{
		// Only shows or hides the row; the stored architecture is read here only for debug output.
		String target = targetCombo.getItem(targetCombo.getSelectionIndex());
		if (target.equals("Linux") || target.equals("RT Linux") || target.equals("Windows")
				|| target.equals("Windows CE") || target.equals("QNX") || target.equals("LynxOS")
				|| target.equals("VxWorks") || target.equals("Solaris")) {
			architectureCombo.setVisible(true);
			Control [] children = architectureCombo.getParent().getChildren();
			for(Control c : children)
			{
				if(c instanceof Label && ((Label)c).getText().trim().equals("Architecture"))
				{
					((Label)c).setVisible(true);
				}
			}
			String oldArchitecture = pref
					.getSetting("OS_ARCHITECTURE");
			if (oldArchitecture != null) {
				
				// Prints only when the system property debugModeEclipseBuild is "true"; stack
				// frame 1 is the method making the call.
				if("true".equals(System.getProperty("debugModeEclipseBuild"))) {
					System.out.printf("\n%-18s: %s\n%-18s: %s",
							"class", Thread.currentThread().getStackTrace()[1],
							"oldArchitecture", oldArchitecture);
				}
			}
		} else {
			architectureCombo.setVisible(false);
			Control [] children = architectureCombo.getParent().getChildren();
			for(Control c : children)
			{
				if(c instanceof Label && ((Label)c).getText().trim().equals("Architecture"))
				{
					((Label)c).setVisible(false);
				}
			}
		}
	}
	
	private void configureSMPCombo() 
	{
		String oldtarget = targetCombo.getItem(targetCombo.getSelectionIndex());
		// Reads the current SMP choice before select(0) below, so the user's choice survives when
		// the row is shown again.
		String oldSMP = SMPCombo.getItem(SMPCombo.getSelectionIndex());
		if("true".equals(System.getProperty("debugModeEclipseBuild"))) {
			System.out.printf("\n%-18s: %s\n%-18s: %s",
					"class", Thread.currentThread().getStackTrace()[1],
					"oldtarget", oldtarget);

			System.out.printf("\n%-18s: %s\n%-18s: %s",
					"class", Thread.currentThread().getStackTrace()[1],
					"oldSMP", oldSMP);
		}
				
		if (versionCombo.getSelectionIndex() != -1) {

			// Seven targets, NetBSD among them, get the SMP row; any other target hides it.
			if (oldtarget.equals("VxWorks") || oldtarget.equals("NetBSD")
					|| oldtarget.equals("Windows") || oldtarget.equals("Windows CE")
					|| oldtarget.equals("QNX") || oldtarget.equals("LynxOS")
					|| oldtarget.equals("Solaris")) {

				SMPCombo.setEnabled(true);
				SMPCombo.setVisible(true);
				Control [] children = SMPCombo.getParent().getChildren();
				for(Control c : children)
				{
					if(c instanceof Label && ((Label)c).getText().trim().equals("SMP"))
					{
						((Label)c).setVisible(true);
					}
				}
				SMPCombo.select(0);
				if(oldSMP != null)
					SMPCombo.select(SMPCombo.indexOf(oldSMP));
				

				// Worked case: VxWorks with version 6.x and Kernel Mode forces UP and greys the
				// row; 5.x always forces UP; any other version leaves it selectable.
				if (versionCombo.getText().equals("5.x")) {
					SMPCombo.select(0);
					SMPCombo.setEnabled(false);
				} else if (versionCombo.getText().equals("6.x")) {
					if (kernelModeCombo.getText().equals("Kernel Mode")) {
						SMPCombo.select(0);
						SMPCombo.setEnabled(false);
					} else {
						SMPCombo.setEnabled(true);
					}
				} else {
					SMPCombo.setEnabled(true);
				}
			} else {
				SMPCombo.setEnabled(false);
				removeSMP();
			}
		} else {
			// Without a version the row is reset to UP and disabled, but its visibility is left as
			// it was.
			SMPCombo.setEnabled(false);
			SMPCombo.select(0);
		}
	}

	/**
	 * A new oldtarget resets the version and project to their first entries. Project generation is
	 * turned on exactly when the first project entry is non-empty.
	 */
	private void configureVersionCombo() 
	{
		populateVersionCombo();
		versionCombo.select(0);
		versionComboUpdated = false;
		populateProjectCombo();
		projectCombo.select(0);
		// The empty first item is the marker populateProjectCombo adds when the target has no
		// projects.
		if(projectCombo.getItem(0).compareTo("") == 0)
		{
			((Label)projectCombo.getData("label")).setEnabled(false);
			projectCombo.setEnabled(false);
			projectBuildCheck.setEnabled(false);
			projectBuildCheck.setSelection(false);
		}
		else
		{
			((Label)projectCombo.getData("label")).setEnabled(true);
			projectCombo.setEnabled(true);
			projectBuildCheck.setEnabled(true);
			projectBuildCheck.setSelection(true);
		}
	}

	private void configureKernelModeCombo() 
	{
		if (versionCombo.getSelectionIndex() == -1) {
			kernelModeCombo.select(0);
			kernelModeCombo.setEnabled(false);
			// The directory check that runs afterwards in dialogChanged replaces this message only
			// with its own error.
			updateStatus(VERSION_ERROR);
		} else if (targetxml.getSupportsKernelMode(targetCombo.getItem(targetCombo.getSelectionIndex()), 
					versionCombo.getItem(versionCombo.getSelectionIndex())) 
		){
			kernelModeCombo.setEnabled(true);
		}
		else
		{
			kernelModeCombo.select(0);
			kernelModeCombo.setEnabled(false);
		}
	}

	/**
	 * Opens a directory dialog to choose the destination path.
	 */
	private void handleBrowse() {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		// open returns null on cancel, which leaves the path unchanged; setText fires modlistener,
		// so the page is revalidated.
		String value = dialog.open();
		if (value != null) {
			directoryPath.setText(value);
		}
	}
	private void updateStatus(String message) {
		// Any message marks the page incomplete and null completes it; when dialogChanged calls
		// this more than once, the last call wins.
		setErrorMessage(message);
		setPageComplete(message == null);
	}	
	public String getName() {
		// Returns the display name rather than the name given to the constructor.
		return PAGE_NAME;
	}

}
