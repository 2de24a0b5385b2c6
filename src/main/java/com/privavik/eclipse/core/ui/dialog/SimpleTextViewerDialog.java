/*
 * Shows a string read-only in a scrollable styled-text dialog with one OK button. The constructor
 * only stores the text and title, and the widget is built and filled when the dialog area is
 * created.
 */
package com.privavik.eclipse.core.ui.dialog;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SimpleTextViewerDialog extends Dialog {

	private String winTitle;
	private String text;
	private StyledText textWidget;

	public SimpleTextViewerDialog(Shell parentShell, String text, String winTitle) {
		super(parentShell);
		this.winTitle = winTitle;
		this.text = text;
		// Adds minimize and maximize buttons to the standard dialog trim.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX);
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		// Skipped for a null or empty title, so the shell keeps its default title.
		if (!Util.isNullOrEmpty(winTitle))
			getShell().setText(winTitle);
		textWidget = new StyledText(comp,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		textWidget.setEditable(false);
		textWidget.setCaret(null);
		textWidget.setSize(400, 400);

		// Set the layout data for the text widget
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// FILL_BOTH lets the text grow with the dialog, while these hints ask for a 400 by 400
		// starting size.
		gridData.heightHint = 400;
		gridData.widthHint = 400;
		textWidget.setLayoutData(gridData);
		textWidget.setText(text);
		
		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}
}
