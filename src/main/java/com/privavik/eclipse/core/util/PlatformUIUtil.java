/*
 * Static helpers that look up the active workbench window, page and shell, and one that stretches
 * a control vertically in a grid.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Workbench and layout helpers; the base of UIUtil.
 */
public class PlatformUIUtil {

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// PlatformUI.getWorkbench throws when no workbench is running. The active window is null
		// off the UI thread or when no window is active.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		// With no active window, the result is null instead of an exception.
		return window != null ? window.getActivePage() : null;
	}

	public static Shell getActiveShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	/**
	 * Lets the control take the vertical space of its grid cell.
	 */
	public static void setVerticalGrabbing(Control control) {
		Object data = control.getLayoutData();
		// Only GridData is changed; a control with other layout data or none is left as it is.
		if (data instanceof GridData) {
			GridData gridData = (GridData) data;
			gridData.grabExcessVerticalSpace = true;
			gridData.verticalAlignment = GridData.FILL;
		}
	}
}
