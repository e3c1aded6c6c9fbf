/*
 * Builds the generation report dialog over a log of four entries, one for each level from 0 to 3,
 * and reads its table back row by row. The test expects the levels 0 to 3 to show as Info, Error,
 * Warning and Note, each followed by the entry's title and message in that order. The dialog is
 * only created, never opened, so the test does not block in its event loop, and it is closed in a
 * finally block.
 */
package valtetix.appcoe.generation.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import valtetix.appcoe.core.log.GeneratePageFinalReport;
import valtetix.appcoe.core.log.GenerationLog;

public class UiGeneratePageFinalReportTest {

	/**
	 * Depth-first search that returns the first Table found under the control, or null when there
	 * is none.
	 */
	private static Table findTable(Control control) {
		if (control instanceof Table) {
			return (Table) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Table table = findTable(child);
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}

	@Test
	public void reportListsEveryEntryWithItsLevelTitleAndMessage() {
		GenerationLog log = new GenerationLog();
		log.NewLogEntry(0, "Create Target Directory", "created");
		log.NewLogEntry(1, "Generate Project Files", "failed");
		log.NewLogEntry(2, "License Check", "refused");
		log.NewLogEntry(3, "Ada Projects", "edit by hand");
		GeneratePageFinalReport report = new GeneratePageFinalReport(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), log,
				"Generation Report", "What the run did");
		// Builds the shell and its controls without opening them, so the table can be read at
		// once.
		report.create();
		try {
			assertEquals("Generation Report", report.getShell().getText());
			Table table = findTable(report.getControl());
			assertEquals(4, table.getItemCount());
			// Columns 0 to 2 hold the level name, title and message, in log order.
			String[][] rows = { { "Info", "Create Target Directory", "created" }, { "Error", "Generate Project Files", "failed" },
					{ "Warning", "License Check", "refused" }, { "Note", "Ada Projects", "edit by hand" } };
			for (int i = 0; i < rows.length; i++) {
				TableItem item = table.getItem(i);
				assertArrayEquals(rows[i], new String[] { item.getText(0), item.getText(1), item.getText(2) });
			}
		} finally {
			// Closed even when an assertion fails, so no report shell is left behind for later UI
			// tests.
			report.close();
		}
	}
}
