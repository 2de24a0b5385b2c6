package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Adds optional content assist to the text field of the simple string field.
 */
public class StringDialogField extends SimpleStringDialogField {

	private IContentAssistProcessor fContentAssistProcessor;

	// ------- content assist

	/**
	 * Sets the content assist processor and enable content assist for the text
	 * field.
	 */
	public void setContentAssistProcessor(IContentAssistProcessor processor) {
		fContentAssistProcessor = processor;
		// If the text control does not exist yet, the assistant is attached when getTextControl
		// creates it.
		if (fContentAssistProcessor != null && isOkToUse(basicGetTextControl())) {
			ControlContentAssistHelper.createTextContentAssistant(
					basicGetTextControl(), fContentAssistProcessor);
		}
	}

	/**
	 * Returns the content assist processor or <code>null</code> if content
	 * assist is not enabled.
	 */
	public IContentAssistProcessor getContentAssistProcessor() {
		return fContentAssistProcessor;
	}

	// ------- UI creation

	public Text getTextControl(Composite parent) {
		Text text = super.getTextControl(parent);
		// This covers a processor that was set before the text control was built.
		if (fContentAssistProcessor != null) {
			ControlContentAssistHelper.createTextContentAssistant(text,
					fContentAssistProcessor);
		}
		return text;
	}

}
