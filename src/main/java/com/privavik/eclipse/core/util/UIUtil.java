package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.ui.util.SWTUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class UIUtil extends PlatformUIUtil {

	/**
	 * Shows a tree dialog rooted at rootContainer that allows a single selection. It returns the
	 * chosen element as an IFile, or null if the dialog does not end with OK or nothing is chosen.
	 * A null filter means no filter is added.
	 */
	public static IFile pickFile(IContainer rootContainer,
			List initialSelectedFiles, ViewerFilter filter) {
		ElementTreeSelectionDialog dlg = new ElementTreeSelectionDialog(
				getActiveShell(), new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		if (filter != null) {
			dlg.addFilter(filter);
		}
		dlg.setAllowMultiple(false);
		dlg.setDoubleClickSelects(true);
		dlg.setInput(rootContainer);
		dlg.setValidator(new SingleFileSelectionValidator());
		dlg.setInitialElementSelections(initialSelectedFiles);
		// Only the OK return code with a chosen element reads a result. Cancel, OK with nothing
		// selected and any other code return null.
		if (dlg.open() == Window.OK && dlg.getResult().length > 0)
			return (IFile) dlg.getResult()[0];
		return null;
	}
	
	/**
	 * Accepts an empty selection or exactly one element that adapts to IFile. More than one
	 * element, or one that does not adapt, gives an ERROR status.
	 */
	public static final class SingleFileSelectionValidator implements
			ISelectionStatusValidator {

		public IStatus validate(Object[] selection) {
			if (selection.length > 1) {
				return new Status(IStatus.ERROR, "a", 1, //$NON-NLS-1$ 
						Messages.UIUtil_error_only_one_element_selection, null); 
			} else if (selection.length == 0)
				return Util.getOKStatus();
			// Assumes every element in the tree implements IAdaptable. Any other type throws
			// ClassCastException.
			IAdaptable curr = (IAdaptable) selection[0];
			Object adaptedObject = curr.getAdapter(IFile.class);
			if (adaptedObject == null) {
				return new Status(IStatus.ERROR, "a", 1, //$NON-NLS-1$ 
						Messages.UIUtil_error_only_file_selection, null); 
			} else
				return Util.getOKStatus();
		}
	}
	
	/**
	 * Opens the given <code>url</code> in an external browser
	 * 
	 * @param url The URL to open
	 */
	static public void openInExternalBrowser(String url) {
		// Malformed URLs and browser failures are logged instead of being thrown to the caller.
		try {
			URL externalBrowserURL = new URL(url);
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser( ).openURL(externalBrowserURL);
		} catch (MalformedURLException e) {
			CommonCore.getDefault().log(e);
		} catch (PartInitException e) {
			CommonCore.getDefault().log(e);
		}
	}

    /**
     * The button fills its cell horizontally without claiming extra width. The width hint comes
     * from SWTUtil for this button.
     */
    public static GridData gridDataForButton(Button button, int horizontalSpan) {
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = false;
        data.horizontalSpan = horizontalSpan;   
        data.widthHint = SWTUtil.getButtonWidthHint(button);
        return data;
    }
}
