package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ui.util.SWTUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;

/**
 * Common utilities
 */
public class Util extends PlatformUtil {
	/**
	 * @see ProjectUtil#getProjects()
	 */
	public static IProject[] getProjects() {
		return ProjectUtil.getProjects();
	}

	/**
	 * @see ProjectUtil#getProject(String)
	 */
	public static IProject getProject(String name) {
		return ProjectUtil.getProject(name);
	}

	/**
	 * @see ProjectUtil#getProject(IPath)
	 */
	public static IProject getProject(IPath path) {
		return ProjectUtil.getProject(path);
	}

	/**
	 * @see JavaMetaUtils#getJavaProjects()
	 */
	public static IJavaProject[] getJavaProjects() {
		return JavaMetaUtils.getJavaProjects();
	}

	/**
	 * @see JavaMetaUtils#getJavaProject(String)
	 */
	public static IJavaProject getJavaProject(String projectName) {
		return JavaMetaUtils.getJavaProject(projectName);
	}

	/**
	 * @see JavaMetaUtils#getJavaProject(IProject)
	 */
	public static IJavaProject getJavaProject(IProject proj) {
		return JavaMetaUtils.getJavaProject(proj);
	}

	/**
	 * @see JavaMetaUtils#getJavaProject(IProject, boolean)
	 */
	public static IJavaProject getJavaProject(IProject proj,
			boolean noCreate) {
		return JavaMetaUtils.getJavaProject(proj, noCreate);
	}

    /**
	 * @see JavaMetaUtils#javaProjects2IProjects
	 */
	public static IProject[] javaProjects2IProjects(IJavaProject[] javaProjects) {
		return JavaMetaUtils.javaProjects2IProjects(javaProjects);
	}

	/**
	 * @see JavaMetaUtils#getJavaProjectsWithNature(String)
	 */
	public static IJavaProject[] getJavaProjectsWithNature(String natureId) {
		return JavaMetaUtils.getJavaProjectsWithNature(natureId);
	}

	/**
	 * @return true, if project has the specified nature 
	 */
	public static boolean projectHasNature(IProject project, String natureId) {
		return ProjectUtil.projectHasNature(project, natureId);
	}

	/**
	 * Gets the system path for the VM with the specified name
	 * 
	 * @param vmName
	 *            name of the VM
	 * @return path or null if VM not found
	 */
	public static String getJavaVMLocation(String vmName) {
		// Returns the canonical path, or null if the VM is unknown. An IOException from
		// canonicalization is swallowed and also yields null.
		String detectedPath = null;
		File installLocation = JavaVMUtility.getVMInstallLocation(vmName);
		try {
			if (installLocation != null)
				detectedPath = installLocation.getCanonicalPath();
		} catch (IOException e) {
		}
		return detectedPath;
	}

	/**
	 * @see EditorUtil#getActiveEditor()
	 */
	public static IEditorPart getActiveEditor() {
		return EditorUtil.getActiveEditor();
	}

	/**
	 * Returns the project containing the active resource. Uses
	 * <code>getActiveResource</code> to determine the active resource.
	 */
	public static IProject getActiveProject() {
		IResource resource = getActiveResource();
		if (resource != null)
			return resource.getProject();
		return null;
	}

	/**
	 * Returns the active resource or null (e.g. if selection is not resource).
	 * Uses <code>getCurrentSelection</code> to determine the active selection.
	 */
	public static IResource getActiveResource() {
		ISelection selection = getCurrentSelection();
		// Null when there is no active page or selection. extractSelection narrows the selection
		// to a resource.
		return selection != null ? extractSelection(selection) : null;
	}

	/**
	 * Retrieves the current workspace selection.
	 */
	public static ISelection getCurrentSelection() {
		IWorkbenchPage page = getActivePage();
		return page != null ? page.getSelection() : null;
	}

	/**
	 * Convenience method to determine if a string is <code>null</code> or
	 * blank after trimming.
	 */
	public static boolean isNullOrEmpty(String value) {
		if (value == null)
			return true;
		// Whitespace-only input counts as empty, so "  " returns true.
		return value.trim().length() == 0;
	}

	/**
	 * Returns a suitable editor id for the given file.
	 * 
	 * @see EditorUtil#getEditorId(IFile)
	 */
	public static String getEditorId(IFile file) {
		return EditorUtil.getEditorId(file);
	}

	/**
	 * Returns a suitable editor id for the given file.
	 * 
	 * @see EditorUtil#getEditorId(IFile, boolean)
	 */
	public static String getEditorId(IFile file, boolean defaultDefault) {
		return EditorUtil.getEditorId(file, defaultDefault);
	}

	/**
	 * Opens the given file in the editor with the given id.
	 */
	public static void openEditor(IFile file, String editorId) {
		EditorUtil.openEditor(file, editorId);
	}

	/**
	 * Opens the given file in its associated editor.
	 */
	public static void openDefaultEditor(IFile file) {
		EditorUtil.openDefaultEditor(file);
	}

	/**
	 * Find the most severe item in the given list of status objects
	 */
	public static IStatus findMostSevere(IStatus[] statuses) {
		// Starts from OK, so a null or empty array returns the OK status. Only a strictly higher
		// severity replaces the current one, so among equal severities the first wins. Elements
		// must not be null.
		IStatus severestStat = getOKStatus();
		if (statuses == null || statuses.length == 0)
			return severestStat;
		for (int i = 0; i < statuses.length; i++) {
			if (statuses[i].getSeverity() > severestStat.getSeverity())
				severestStat = statuses[i];
		}
		return severestStat;
	}

	/**
	 * Opens the view with the given id on the display thread
	 */
	public static void openView(final String theViewId) {
		// showView runs on the display thread. Any exception, including one from a missing active
		// page, is logged rather than propagated.
		SWTUtil.invokeOnDisplayThread(new Runnable() {
			public void run() {
				try {
					getActivePage().showView(theViewId);
				} catch (Exception e) {
					CommonCore.getDefault().log(
							"Unable to open view " + theViewId, e); //$NON-NLS-1$
				}
			}
		});
	}

	/**
	 * Opens the properties view
	 */
	public static void openPropertiesView() {
		openView(IPageLayout.ID_PROP_SHEET);
	}

	/**
	 * Returns the console for the first process of the given launch, or
	 * <code>null</code> if there isn't one.
	 */
	public static IConsole getConsole(ILaunch launch) {
		// Only the first process is used. A launch with no processes has no console.
		IProcess[] processes = launch.getProcesses();
		return processes.length == 0 ? null : DebugUITools.getConsole(processes[0]);
	}

	/**
	 * Appends the given string to a console.
	 */
	public static void appendToConsole(ILaunch launch,
			final String theMessage) {
		// A null or empty message, a console that is not a TextConsole, or a missing document all
		// return silently.
		if (theMessage == null || theMessage.length() == 0)
			return;
		IConsole console = getConsole(launch);
		if (console == null || !(console instanceof TextConsole))
			return;
		final IDocument consoleDoc = ((TextConsole) console).getDocument();
		if (consoleDoc == null)
			return;
		// The offset is captured before the edit is queued. Text added to the console in the
		// meantime ends up after this message. If the document shrank, the BadLocationException is
		// logged.
		final int length = consoleDoc.getLength();
		SWTUtil.postOnDisplayQueue(new Runnable() {
			public void run() {
				try {
					consoleDoc.replace(length, 0, theMessage);
				} catch (BadLocationException e) {
					CommonCore.getDefault().log("Appending to console", e); //$NON-NLS-1$
				}
			}
		});
	}
	
	/**
	 * Not instantiable; every member is static.
	 */
	private Util() {
	}

    public static String getCompilerLevel(IProject project) {
        return JavaMetaUtils.getCompilerLevel(project);
    }
}
