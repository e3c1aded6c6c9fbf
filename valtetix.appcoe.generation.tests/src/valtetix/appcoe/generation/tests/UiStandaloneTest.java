/*
 * Runs Generate Standalone Libraries in the live workbench: first the command, which is refused
 * for lack of a licence, then the wizard. The wizard is opened without blocking in a WizardDialog
 * and driven by synthetic clicks. Buttons are found by dialog id or trimmed text through the
 * recursive find. Modal shells are read and closed by closeWhenShown, which must be armed before
 * the action that opens them. Page 1 picks the target OS, page 2 the interfaces, page 3 the
 * destination, and Finish ends at the report.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valtetix.appcoe.generation.ui.wizardpages.StandalonePage2;
import valtetix.appcoe.generation.ui.wizardpages.StandalonePage3;
import valtetix.appcoe.generation.ui.wizards.StandaloneWizard;

/**
 * Generate Standalone Libraries in the workbench: the command's licence check, and the wizard,
 * opened behind that check, through its pages to the report.
 */
public class UiStandaloneTest {

	/**
	 * Holds the plain file that makes a destination unusable, and the destination that must not be
	 * created.
	 */
	@TempDir
	File tmp;

	/** Until when closeWhenShown waits; a finished test stops it. */
	private long end;

	@AfterEach
	public void stopWaiting() {
		// Zero makes a pending closeWhenShown timer return at its next tick, so it cannot act on a
		// later test's shells.
		end = 0;
	}

	/**
	 * Once the modal shell titled title shows, hands it to reader and closes it; gives up after ten
	 * seconds.
	 */
	private void closeWhenShown(String title, Consumer<Shell> reader) {
		// Display.getCurrent is non-null only on the UI thread, so this must be called there. The
		// timer fires inside the modal shell's event loop while the action that opened it is still
		// blocked.
		Display display = Display.getCurrent();
		end = System.currentTimeMillis() + 10000;
		display.timerExec(100, new Runnable() {
			public void run() {
				// Past the deadline the timer stops without scheduling itself again.
				if (System.currentTimeMillis() >= end) {
					return;
				}
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && title.equals(shell.getText())) {
						reader.accept(shell);
						// Closing the shell ends its modal loop, so the blocked call returns.
						shell.close();
						return;
					}
				}
				// The shell has not shown yet, so it is checked again in 100 ms.
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Collects control and all its descendants of that type, depth first, with each parent before
	 * its children.
	 */
	private static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	private static Button button(Control parent, Object dataOrText) {
		for (Button button : find(parent, Button.class)) {
			// Matches a dialog button id stored as data, or the label with its spaces trimmed; the
			// first match in tree order wins.
			if (dataOrText.equals(button.getData()) || dataOrText.equals(button.getText().trim())) {
				return button;
			}
		}
		// Fails the test when no button matches.
		throw new AssertionError("no button " + dataOrText);
	}

	/** Opens the wizard's dialog without waiting for it to close. */
	private static WizardDialog open(StandaloneWizard wizard) {
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		wizard.init(PlatformUI.getWorkbench(), null);
		// Opening without blocking lets the test go on driving the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static void click(Button button) {
		// notifyListeners does not change a selection, so radio and check buttons get their
		// selection flipped first.
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, null);
	}

	@Test
	public void theCommandRefusesWithLicenseNotFound() throws Exception {
		List<String> shown = new ArrayList<String>();
		// Armed first, because executeCommand blocks while the modal error dialog is open.
		closeWhenShown("License Not Found", shell -> {
			for (Label label : find(shell, Label.class)) {
				shown.add(label.getText());
			}
		});
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("valtetix.appcoe.plugin.generation.commands.standaloneCommand", null);
		assertTrue(shown.stream().anyMatch(text -> text.startsWith("Required licenses could not be found.")), shown.toString());
	}

	@Test
	public void theWizardGoesThroughItsPagesToTheReport() throws Exception {
		StandaloneWizard wizard = new StandaloneWizard();
		WizardDialog dialog = open(wizard);
		try {
			Shell shell = dialog.getShell();
			// page 1: a target OS must be chosen
			assertFalse(button(shell, IDialogConstants.NEXT_ID).isEnabled());
			click(button(shell, "QNX"));
			click(button(shell, IDialogConstants.NEXT_ID));
			// page 2: the target's own interface is not offered; RTLinux brings POSIX along, locked
			assertFalse(button(shell, "QNX Interface").isEnabled());
			click(button(shell, "RTLinux Interface"));
			Button posix = button(shell, "Linux/POSIX/Solaris Interface");
			assertTrue(posix.getSelection() && !posix.isEnabled());
			click(button(shell, IDialogConstants.NEXT_ID));
			// page 3: an empty or unusable destination is refused
			StandalonePage3 page3 = (StandalonePage3) wizard.getPage("page3");
			Text path = page3.getDirPathText();
			Button finish = button(shell, IDialogConstants.FINISH_ID);
			// A path of only spaces counts as empty.
			path.setText("  ");
			assertEquals("Destination Directory is empty.", page3.getErrorMessage());
			assertFalse(finish.isEnabled());
			File file = new File(tmp, "file");
			file.createNewFile();
			// A path below an existing file cannot be a directory.
			path.setText(new File(file, "out").getPath());
			assertEquals("Invalid Destination Directory", page3.getErrorMessage());
			assertFalse(finish.isEnabled());
			File dest = new File(tmp, "out");
			path.setText(dest.getPath());
			assertNull(page3.getErrorMessage());
			assertTrue(finish.isEnabled());

			// Finish: the licence manager stand-in refuses, the report says so
			List<String> rows = new ArrayList<String>();
			// Armed before Finish, which blocks while the report is open; each row's three columns
			// are joined with bars.
			closeWhenShown("Generation Report", report -> {
				for (TableItem item : find(report, Table.class).get(0).getItems()) {
					rows.add(item.getText(0) + " | " + item.getText(1) + " | " + item.getText(2));
				}
			});
			click(finish);
			assertEquals(Arrays.asList("Info | Create Target Directory | Creation of '" + dest.getPath() + "' target directory was successful",
					"Error | License Check | No valid licenses could be found.  If this is an evaluation, then contact ValteTix to aquire a license.  "
							+ "Otherwise, please make sure that all license files are located in the license directory of AppCOE and have a .lic extension"),
					rows);
			assertEquals("QNX", wizard.getTargetOs());
			// RTLinux comes first, then the POSIX it forced.
			assertEquals(Arrays.asList("RTLINUX_INTERFACE", "POSIX_INTERFACE"), wizard.selections);
			// Nothing is left on disk at the destination.
			assertFalse(dest.exists());
		} finally {
			// Closes the dialog even when an assertion failed, so later tests start without it.
			dialog.close();
		}
	}

	/** A target whose interface was checked on page 2 releases the POSIX interface that interface forced. */
	@Test
	public void choosingTheCheckedInterfacesOsAsTargetReleasesPosix() throws Exception {
		StandaloneWizard wizard = new StandaloneWizard();
		WizardDialog dialog = open(wizard);
		try {
			Shell shell = dialog.getShell();
			StandalonePage2 page2 = (StandalonePage2) wizard.getPage("page2");
			click(button(shell, "Nucleus"));
			// Each step checks an interface on page 2, goes back, and picks that interface's OS as
			// the target.
			String[][] steps = { { "QNX Interface", "QNX" }, { "RTLinux Interface", "RT Linux" } };
			for (String[] step : steps) {
				click(button(shell, IDialogConstants.NEXT_ID));
				click(button(shell, step[0]));
				click(button(shell, IDialogConstants.BACK_ID));
				click(button(shell, step[1]));
				click(button(shell, IDialogConstants.NEXT_ID));
				Button posix = button(shell, "Linux/POSIX/Solaris Interface");
				// POSIX must be unchecked and enabled again, and page 2's selections empty; the
				// step's target names the failing case.
				assertEquals("false true []", posix.getSelection() + " " + posix.isEnabled() + " " + page2.selections, step[1]);
				click(button(shell, IDialogConstants.BACK_ID));
			}
		} finally {
			dialog.close();
		}
	}
}
