/*
 * Builds a row of label, text field and push button for a grid layout, and passes each button
 * press to the adapter given at construction. The button is made once, in getChangeControl, and
 * reused after that. It is enabled only when the field and the stored button flag are both
 * enabled. enableButton and updateEnableState reapply that rule to a button that already exists,
 * and the flag is kept so a button created later starts in the matching state.
 */
package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * An implementation of a dialog field containing a label, a text field and a
 * button placed after the text field.
 */
public class StringButtonDialogField extends StringDialogField {

	private IStringButtonAdapter fStringButtonAdapter;
	private Button fBrowseButton;
	private String fBrowseButtonLabel;
	/**
	 * Button-only enable flag, combined by AND with the field's own enabled state.
	 */
	private boolean fButtonEnabled;

	public StringButtonDialogField(IStringButtonAdapter adapter) {
		super();
		fStringButtonAdapter = adapter;
		fBrowseButtonLabel = "!Browse...!";
		fButtonEnabled = true;
	}

	/**
	 * Takes effect only if called before getChangeControl builds the button; a button that already
	 * exists keeps its text.
	 */
	public void setButtonLabel(String label) {
		fBrowseButtonLabel = label;
	}

	public void changeControlPressed() {
		fStringButtonAdapter.changeControlPressed(this);
	}

	// ------- layout helpers

	public Control[] doFillIntoGrid(Composite parent, int nColumns) {
		assertEnoughColumns(nColumns);

		Label label = getLabelControl(parent);
		label.setLayoutData(gridDataForLabel(1));
		Text text = getTextControl(parent);
		// Label and button take one column each, so the text spans the rest: nColumns 4 gives the
		// text 2 columns.
		text.setLayoutData(gridDataForText(nColumns - 2));
		Button button = getChangeControl(parent);
		button.setLayoutData(gridDataForButton(button, 1));

		return new Control[] { label, text, button };
	}

	public int getNumberOfControls() {
		return 3;
	}

	protected static GridData gridDataForButton(Button button, int span) {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = span;
		gd.widthHint = SWTUtil.getButtonWidthHint(button);
		return gd;
	}

	public Button getChangeControl(Composite parent) {
		// Later calls return the cached button and ignore parent.
		if (fBrowseButton == null) {
			assertCompositeNotNull(parent);

			fBrowseButton = new Button(parent, SWT.PUSH);
			fBrowseButton.setFont(parent.getFont());
			fBrowseButton.setText(fBrowseButtonLabel);
			fBrowseButton.setEnabled(isEnabled() && fButtonEnabled);
			// Both normal and default selection reach the adapter, so either kind of press
			// triggers it.
			fBrowseButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					changeControlPressed();
				}

				public void widgetSelected(SelectionEvent e) {
					changeControlPressed();
				}
			});
		}
		return fBrowseButton;
	}

	public void enableButton(boolean enabled) {
		if (isOkToUse(fBrowseButton))
			fBrowseButton.setEnabled(isEnabled() && enabled);
		// Stored even when no button exists yet, so getChangeControl applies it when it creates
		// the button.
		fButtonEnabled = enabled;
	}

	protected void updateEnableState() {
		super.updateEnableState();
		if (isOkToUse(fBrowseButton))
			fBrowseButton.setEnabled(isEnabled() && fButtonEnabled);
	}

}
