/*
 * A JDT checked list dialog field whose list allows only one selected row at a time.
 */
package com.privavik.eclipse.core.ui.wizard.dialogfield;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.CheckedListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;

/**
 * A checked list whose rows are selected one at a time.
 */
public class SingleSelectCheckedListDialogField extends CheckedListDialogField {

	public SingleSelectCheckedListDialogField(IListAdapter adapter,
			String[] customButtonLabels, ILabelProvider lprovider) {
		super(adapter, customButtonLabels, lprovider);
	}

	/**
	 * Clears MULTI and adds SINGLE to the inherited style. Check marks are separate from selection
	 * and are not limited by this.
	 */
	protected int getListStyle() {
		return (super.getListStyle() & ~SWT.MULTI) | SWT.SINGLE;
	}
}
