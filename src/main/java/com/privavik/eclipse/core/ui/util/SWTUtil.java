package com.privavik.eclipse.core.ui.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

/**
 * Display thread and layout helpers.
 */
public class SWTUtil {

	private static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/**
	 * Runs the runnable later on the display thread, without waiting.
	 */
	public static void postOnDisplayQueue(Runnable runnable) {
		getDisplay().asyncExec(runnable);
	}

	/**
	 * Runs the runnable on the display thread and waits for it; at once when called there.
	 */
	public static void invokeOnDisplayThread(Runnable runnable) {
		if (Display.getCurrent() != null)
			runnable.run();
		else
			getDisplay().syncExec(runnable);
	}

	/**
	 * The width a button needs: the dialog's standard button width or the width of its text.
	 */
	public static int getButtonWidthHint(Button button) {
		GC gc = new GC(button);
		gc.setFont(JFaceResources.getDialogFont());
		int charWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();
		int widthHint = (IDialogConstants.BUTTON_WIDTH * charWidth + 2) / 4;
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}
}
