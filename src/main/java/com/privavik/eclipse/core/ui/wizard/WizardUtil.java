/*
 * Static helpers for wizard UI: one opens a wizard in a modal dialog while a busy cursor shows,
 * and one picks a class or interface through the JDT type-selection dialog. The private
 * constructor means the class is never instantiated.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class WizardUtil
{
	private WizardUtil()
	{
	}

	/**
	 * Must run on the UI thread. It returns only after the wizard dialog closes, because a
	 * WizardDialog blocks on open.
	 */
	public static void launchWizard(final IWizard wizard)
	{
		Runnable runnable = new Runnable() {
			public void run()
			{
				WizardDialog dialog = new WizardDialog(
					Util.getActiveShell(), wizard);
				dialog.open();
			}
		};
		
		// Display.getCurrent gives the display of the calling thread, which the busy cursor is
		// shown on.
		Display display = Display.getCurrent();
		BusyIndicator.showWhile(display, runnable);
	}

	/**
	 * With a bounding class, only that type's hierarchy is searched. Otherwise the project and its
	 * referenced projects are searched. Shows interfaces or classes depending on the flag. Returns
	 * null on cancel, an empty result, a bounding class the project does not find or a
	 * JavaModelException.
	 */
	public static IType selectClassOrInterface(
		Shell shell,
		String boundingClass,
		String title,
		String message,
		IJavaProject project,
	    boolean interfaces)
	{
		try {
			ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(shell);
			IJavaElement elements[] = new IJavaElement[]{project};
			// The bounding type is looked up on the project's build path.
			IType boundingType = boundingClass != null ? project.findType(boundingClass) : null;
			if (boundingClass != null && boundingType == null)
				return null;
			IJavaSearchScope scope = boundingClass != null ? SearchEngine
					.createHierarchyScope(boundingType)
					: SearchEngine.createJavaSearchScope(elements, true);
			int style = interfaces ? IJavaElementSearchConstants.CONSIDER_INTERFACES
					: IJavaElementSearchConstants.CONSIDER_CLASSES;
			SelectionDialog typeSelectionDialog = JavaUI.createTypeDialog(
					shell, progressMonitorDialog, scope, style, false, "*");
			typeSelectionDialog.setTitle(title);
			typeSelectionDialog.setMessage(message);
			if (typeSelectionDialog.open() == SelectionDialog.CANCEL)
				return null;
			Object results[] = typeSelectionDialog.getResult();
			if ((results == null) || (results.length == 0))
				return null;
			// With single selection, the first result is the chosen type.
			return (IType) results[0];
		} catch (JavaModelException e) {
			// The stack trace is printed and the method falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
}
