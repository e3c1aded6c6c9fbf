/*
 * Checks that AppCOEPreferences writes the values of tagged widgets on a page into the project's
 * settings and puts them back on the widgets, either from stored values or from defaults. Some
 * widgets are tagged by AppCOEObjectSetup's Setup helpers and others by hand through Tagged; they
 * sit directly on the page, inside a Group and on a TabFolder tab, so the store and load walks
 * must reach all three. A second AppCOEPreferences on the same project reads what the first
 * stored, which shows the values are kept with the project rather than in the object.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import valtetix.appcoe.core.ui.AppCOEObjectSetup;
import valtetix.appcoe.core.ui.AppCOEPreferences;

public class UiAppCOEPreferencesTest {

	private IProject project;
	/**
	 * The page's parent; disposing it after the test disposes every widget made on it.
	 */
	private Shell shell;

	@AfterEach
	public void dispose() throws Exception {
		shell.dispose();
		project.delete(true, null);
	}

	/**
	 * A page tree like the wizard's: rows from AppCOEObjectSetup, radio buttons in a Group, a
	 * List and a Text on a TabFolder tab.
	 */
	@Test
	public void widgetsStoreAndRestoreThroughTheProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("ui-prefs");
		project.create(null);
		project.open(null);
		shell = new Shell();
		Composite page = new Composite(shell, SWT.NONE);
		page.setLayout(new GridLayout(3, false));
		AppCOEObjectSetup obsetup = new AppCOEObjectSetup();
		// One-element array so the listener lambda can count the ModifyEvents it receives.
		int[] modified = { 0 };
		// Attached only to the task-count Text, so the count shows how often a load sets that one
		// field.
		ModifyListener counter = e -> modified[0]++;

		Combo mode = obsetup.SetupCombo(page, "Kernel Mode", new String[] { "User Mode", "Kernel Mode" }, "OS_KERNEL_MODE", null);
		obsetup.SkipGridCell(page);
		Button tpool = obsetup.SetupCheck(page, "Enable Task Pooling Feature", "INCLUDE_OS_TASK_POOLING", null);
		obsetup.SkipGridCell(page);
		obsetup.SkipGridCell(page);
		Text tasks = obsetup.SetupEdit(page, "Maximum Task Control Blocks", "OS_TOTAL_SYSTEM_TASKS", counter);
		obsetup.SkipGridCell(page);
		Text messages = obsetup.SetupEdit(page, "Maximum Profiler Data to Collect", "NUM_OF_PROFILER_MSG", 350, null);

		Group group = new Group(page, SWT.NONE);
		group.setLayout(new GridLayout());
		// Two radio buttons in one Group; each is stored under its own key as OS_TRUE or OS_FALSE.
		Button full = Tagged(new Button(group, SWT.RADIO), "OS_FULL_SOURCE");
		Button optimized = Tagged(new Button(group, SWT.RADIO), "OS_OPTIMIZED");
		TabFolder folder = new TabFolder(page, SWT.TOP);
		Composite tab = new Composite(folder, SWT.NONE);
		tab.setLayout(new GridLayout());
		new TabItem(folder, SWT.NONE).setControl(tab);
		// The List's items are stored as one string joined with File.pathSeparator, for example
		// "f1:f2" where that separator is a colon.
		List apis = Tagged(new List(tab, SWT.SINGLE), "USER_API_LIST");
		Text timeout = obsetup.SetupEdit(tab, "Default Taskpool Timeout Value", "OS_TASKPOOL_TIMEOUT", null);

		mode.select(1);
		tpool.setSelection(true);
		tasks.setText("42");
		messages.setText("7");
		full.setSelection(true);
		apis.setItems(new String[] { "f1", "f2" });
		timeout.setText("9");
		AppCOEPreferences pref = new AppCOEPreferences(project);
		// The whole page is stored in one call; nested Group and tab contents are included.
		pref.storePreferences(page);

		// A fresh object on the same project, so these values can only have come from the stored
		// settings.
		AppCOEPreferences other = new AppCOEPreferences(project);
		assertEquals("Kernel Mode", other.getSetting("OS_KERNEL_MODE"));
		assertEquals("OS_TRUE", other.getSetting("INCLUDE_OS_TASK_POOLING"));
		assertEquals("OS_TRUE", other.getSetting("OS_FULL_SOURCE"));
		assertEquals("OS_FALSE", other.getSetting("OS_OPTIMIZED"));
		assertEquals("f1" + File.pathSeparator + "f2", other.getSetting("USER_API_LIST"));
		assertEquals("9", other.getSetting("OS_TASKPOOL_TIMEOUT"));

		// "Load settings from" Previous
		mode.select(0);
		// Every widget is moved off its stored value so the load must overwrite each one.
		tpool.setSelection(false);
		tasks.setText("");
		apis.setItems(new String[] { "stale" });
		timeout.setText("");
		// Reset here so the counter counts only the load's changes.
		modified[0] = 0;
		// With false, the stored values are loaded rather than defaults.
		other.getPreferences(page, false);
		assertEquals("Kernel Mode", mode.getText());
		assertTrue(tpool.getSelection());
		assertEquals("42", tasks.getText());
		// The load set the task-count Text once, from the empty string back to "42".
		assertEquals(1, modified[0]);
		// The profiler field was not changed before the load and still reads its stored "7".
		assertEquals("7", messages.getText());
		assertArrayEquals(new String[] { "f1", "f2" }, apis.getItems());
		assertEquals("9", timeout.getText());

		// "Load settings from" Default, as GeneratePage4 asks for it
		other.getPreferences(page, new Object[] { true });
		assertEquals("User Mode", mode.getText());
		assertFalse(tpool.getSelection());
		// The default task count is 100, whatever was stored.
		assertEquals("100", tasks.getText());
		assertFalse(full.getSelection());
		assertTrue(optimized.getSelection());
		assertEquals(0, apis.getItemCount());
		// Loading defaults changes only the widgets; the project still holds the stored 42 until
		// the page is stored again.
		assertEquals("42", new AppCOEPreferences(project).getSetting("OS_TOTAL_SYSTEM_TASKS"));
	}

	/**
	 * Marks a control for the store and load walks: "macro" names its setting key and "obj" points
	 * back at the control itself.
	 */
	private static <T extends org.eclipse.swt.widgets.Control> T Tagged(T control, String key) {
		control.setData("obj", control);
		control.setData("macro", key);
		return control;
	}
}
