/*
 * Keeps each button's selected and enabled state in arrays that exist before and after the widgets
 * do. getSelectionButtonsGroup creates the composite and its buttons on the first call, and
 * createSelectionButton copies the stored state into each button. A user click updates the array
 * and calls dialogFieldChanged. setSelection and enableSelectionButton change the arrays and also
 * push to live buttons, but never notify.
 */
package com.privavik.eclipse.core.ui.wizard.dialogfield;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A group of check, radio or toggle buttons in a grid of the given number of columns. Each button
 * is made by createSelectionButton, which subclasses may extend.
 */
public class MESelectionButtonDialogFieldGroup extends DialogField {

	private Composite fButtonComposite;
	private Button[] fButtons;
	private String[] fButtonNames;
	/**
	 * One slot per button name, indexed like fButtonNames and fButtons.
	 */
	private boolean[] fButtonsSelected;
	private boolean[] fButtonsEnabled;
	private int fGroupNumberOfColumns;
	private int fButtonsStyle;

	/**
	 * @param buttonStyle SWT.RADIO, SWT.CHECK or SWT.TOGGLE
	 */
	public MESelectionButtonDialogFieldGroup(int buttonStyle, String[] buttonNames, int nColumns) {
		super();
		fButtonNames = buttonNames;
		fButtonsStyle = buttonStyle;
		// A column count of zero or less puts every button in one row; 3 names with nColumns 0
		// give 3 columns.
		fGroupNumberOfColumns = nColumns <= 0 ? buttonNames.length : nColumns;
		fButtonsSelected = new boolean[buttonNames.length];
		fButtonsEnabled = new boolean[buttonNames.length];
		for (int i = 0; i < buttonNames.length; i++)
			fButtonsEnabled[i] = true;
		// A radio group starts with its first button chosen. Check and toggle groups start with
		// nothing selected.
		if (fButtonsStyle == SWT.RADIO && buttonNames.length > 0)
			fButtonsSelected[0] = true;
	}

	/**
	 * getNumberOfControls returns 1, so assertEnoughColumns accepts any count of at least one, and
	 * the whole group spans nColumns cells.
	 */
	public Control[] doFillIntoGrid(Composite parent, int nColumns) {
		assertEnoughColumns(nColumns);
		Composite buttonsgroup = getSelectionButtonsGroup(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = nColumns;
		buttonsgroup.setLayoutData(gd);
		return new Control[] { buttonsgroup };
	}

	public int getNumberOfControls() {
		return 1;
	}

	/**
	 * A button is enabled only if both the field and its own flag allow it. An override must keep
	 * adding the listener, or clicks will not reach the selection array.
	 */
	protected Button createSelectionButton(int index, Composite group, SelectionListener listener) {
		Button button = new Button(group, fButtonsStyle | SWT.LEFT);
		button.setFont(group.getFont());
		button.setText(fButtonNames[index]);
		button.setEnabled(isEnabled() && fButtonsEnabled[index]);
		button.setSelection(fButtonsSelected[index]);
		button.addSelectionListener(listener);
		button.setLayoutData(new GridData());
		return button;
	}

	/**
	 * The composite holding the buttons, created at the first call with the parent.
	 */
	public Composite getSelectionButtonsGroup(Composite parent) {
		// Built only once; later calls ignore their parent and return the first composite.
		if (fButtonComposite == null) {
			assertCompositeNotNull(parent);
			GridLayout layout = new GridLayout();
			layout.makeColumnsEqualWidth = true;
			layout.numColumns = fGroupNumberOfColumns;
			fButtonComposite = new Composite(parent, SWT.NONE);
			fButtonComposite.setLayout(layout);
			fButtonComposite.setFont(parent.getFont());
			// A default selection is handled like a click.
			SelectionListener listener = new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					doWidgetSelected(e);
				}
				public void widgetSelected(SelectionEvent e) {
					doWidgetSelected(e);
				}
			};
			fButtons = new Button[fButtonNames.length];
			for (int i = 0; i < fButtonNames.length; i++)
				fButtons[i] = createSelectionButton(i, fButtonComposite, listener);
		}
		return fButtonComposite;
	}

	/**
	 * The button at the index, or null before the group is created.
	 */
	public Button getSelectionButton(int index) {
		if (fButtons != null && index >= 0 && index < fButtons.length)
			return fButtons[index];
		return null;
	}

	/**
	 * With SWT radio buttons, both the button losing and the button gaining selection fire. Each
	 * updates its own slot, so dialogFieldChanged runs once per affected button.
	 */
	private void doWidgetSelected(SelectionEvent e) {
		Button button = (Button) e.widget;
		for (int i = 0; i < fButtons.length; i++) {
			if (fButtons[i] == button) {
				fButtonsSelected[i] = button.getSelection();
				dialogFieldChanged();
				return;
			}
		}
	}

	/**
	 * An index out of range gives false rather than an exception.
	 */
	public boolean isSelected(int index) {
		return index >= 0 && index < fButtonsSelected.length && fButtonsSelected[index];
	}

	/**
	 * Nothing happens if the index is out of range or the value is unchanged. Only the given index
	 * changes, also for radio style, and no dialogFieldChanged is sent.
	 */
	public void setSelection(int index, boolean selected) {
		if (index >= 0 && index < fButtonsSelected.length && fButtonsSelected[index] != selected) {
			fButtonsSelected[index] = selected;
			if (fButtons != null && isOkToUse(fButtons[index]))
				fButtons[index].setSelection(selected);
		}
	}

	/**
	 * Reapplies the combined rule, field enabled and button flag, to every live button.
	 */
	protected void updateEnableState() {
		super.updateEnableState();
		if (fButtons != null) {
			boolean enabled = isEnabled();
			for (int i = 0; i < fButtons.length; i++) {
				if (isOkToUse(fButtons[i]))
					fButtons[i].setEnabled(enabled && fButtonsEnabled[i]);
			}
		}
	}

	/**
	 * The flag is stored even before the buttons exist, and createSelectionButton applies it
	 * later.
	 */
	public void enableSelectionButton(int index, boolean enable) {
		if (index >= 0 && index < fButtonsEnabled.length) {
			fButtonsEnabled[index] = enable;
			if (fButtons != null && isOkToUse(fButtons[index]))
				fButtons[index].setEnabled(isEnabled() && enable);
		}
	}
}
