package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * JDT's string dialog field that also tells its text control without creating it.
 */
public class SimpleStringDialogField extends
		org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField {

	private Text fTextControl;

	public Text getTextControl(Composite parent) {
		fTextControl = super.getTextControl(parent);
		return fTextControl;
	}

	/**
	 * The text control if it has been created, else null; it is never created here.
	 */
	public Text basicGetTextControl() {
		return fTextControl;
	}
}
