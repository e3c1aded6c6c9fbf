/*
 * Shows a generation run's log as a resizable dialog holding a description label and a
 * three-column table with one row per entry. The constructor only stores the log and texts. The
 * widgets are built in createDialogArea, which the dialog framework calls once the dialog is
 * created. Each row's level text is looked up in LEVELS by the entry's numeric level. Only an OK
 * button is offered. getControl exposes the built contents.
 */
package valtetix.appcoe.core.log;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The report opened after a generation run: lists every entry of the run's log with its level,
 * title and message, in the order they were made.
 */
public class GeneratePageFinalReport extends TitleAreaDialog {

	public static final String PAGE_MESSAGE = "Every activity of the run, in the order it happened.";

	/**
	 * Indexed by an entry's level, which must lie in 0 to 3; for example, level 2 shows as
	 * Warning.
	 */
	private static final String[] LEVELS = { "Info", "Error", "Warning", "Note" };

	private static final String[] COLUMNS = { "Level", "Title", "Message" };

	private final GenerationLog log;
	private final String title;
	private final String description;

	/**
	 * @param title the window title
	 * @param description shown above the entries
	 */
	public GeneratePageFinalReport(Shell parent, GenerationLog log, String title, String description) {
		super(parent);
		this.log = log;
		this.title = title;
		this.description = description;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent's dialog area is itself a Composite. The nested area gets its own one-column
		// grid, so the label sits above the table.
		Composite area = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		area.setLayout(new GridLayout());
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(area, SWT.WRAP).setText(description);
		Table table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData data = new GridData(GridData.FILL_BOTH);
		// Gives the table a starting height of 300 pixels, even when the run logged only a few
		// entries.
		data.heightHint = 300;
		table.setLayoutData(data);
		for (String column : COLUMNS) {
			new TableColumn(table, SWT.NONE).setText(column);
		}
		// getEntries returns a copy taken under the log's lock, so entries a worker adds after
		// this point do not appear.
		for (GenerationLog.Entry entry : log.getEntries()) {
			new TableItem(table, SWT.NONE).setText(new String[] { LEVELS[entry.level], entry.title, entry.message });
		}
		// Columns are packed after the rows are added, so each width fits its longest cell.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * @return the dialog's contents, once created
	 */
	public Control getControl() {
		// Null until the dialog has been created.
		return getContents();
	}
}
