package valtetix.appcoe.core.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the setting rows of the wizard pages in a parent with a GridLayout. A combo or text row
 * is a Label and its input, two sibling cells of the parent; a check box is one cell whose own
 * text is the label. Each input carries its setting name as data "macro", itself as "obj" and,
 * for combos and texts, its Label as "label", so AppCOEPreferences and the pages find them.
 */
public class AppCOEObjectSetup {

	/**
	 * A read-only combo offering items, with the first item selected. The listener may be null.
	 */
	public Combo SetupCombo(Composite parent, String label, String[] items, String key, SelectionListener listener) {
		Label text = SetupLabel(parent, label);
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setItems(items);
		// An empty items array leaves nothing selected.
		combo.select(0);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Tag(combo, key, text);
		if (listener != null)
			combo.addSelectionListener(listener);
		return combo;
	}

	/**
	 * A check box whose text is label. The listener may be null.
	 */
	public Button SetupCheck(Composite parent, String label, String key, SelectionListener listener) {
		Button check = new Button(parent, SWT.CHECK);
		check.setText(label);
		// No "label" data: a check box's own text is its label.
		Tag(check, key, null);
		if (listener != null)
			check.addSelectionListener(listener);
		return check;
	}

	/**
	 * A single-line text field filling its cell. The listener may be null.
	 */
	public Text SetupEdit(Composite parent, String label, String key, ModifyListener listener) {
		return SetupEdit(parent, label, key, new GridData(SWT.FILL, SWT.CENTER, true, false), listener);
	}

	/**
	 * A single-line text field width pixels wide. The listener may be null.
	 */
	public Text SetupEdit(Composite parent, String label, String key, int width, ModifyListener listener) {
		// Without fill, the field keeps the hinted width and does not grow with the column.
		GridData data = new GridData();
		data.widthHint = width;
		return SetupEdit(parent, label, key, data, listener);
	}

	/**
	 * An empty cell, so the next row starts where the page wants it.
	 */
	public void SkipGridCell(Composite parent) {
		// Takes exactly one grid cell, moving the next control to the following column.
		new Label(parent, SWT.NONE);
	}

	private Text SetupEdit(Composite parent, String label, String key, GridData data, ModifyListener listener) {
		Label text = SetupLabel(parent, label);
		Text edit = new Text(parent, SWT.BORDER | SWT.SINGLE);
		edit.setLayoutData(data);
		Tag(edit, key, text);
		if (listener != null)
			edit.addModifyListener(listener);
		return edit;
	}

	private Label SetupLabel(Composite parent, String label) {
		Label text = new Label(parent, SWT.NONE);
		text.setText(label);
		return text;
	}

	private void Tag(Control control, String key, Label label) {
		control.setData("macro", key);
		// Stored on the control itself, so a lookup by data finds the control to fill.
		control.setData("obj", control);
		if (label != null)
			control.setData("label", label);
	}
}
