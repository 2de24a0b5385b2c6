/*
 * Static helpers for strings, statuses, workspace and workbench access, selection handling and
 * plug-in file paths. The page and shell look-ups delegate to PlatformUIUtil, and the rest wrap
 * platform calls directly.
 */
package com.privavik.eclipse.core.util;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.privavik.eclipse.core.CommonCore;

/**
 * Platform, workspace and string utilities; the base of Util.
 */
public class PlatformUtil {

	public static boolean isNullOrEmpty(String value) {
		// Whitespace-only text counts as empty, so "  " gives true.
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNullOrEmpty(Object[] values) {
		return values == null || values.length == 0;
	}

	public static String emptyIfNull(String value) {
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * Splits the text at each separator; the parts are trimmed and empty parts left out.
	 */
	public static String[] parseString(String text, char separator) {
		// Always returns an array, empty for null text. Tracing "a;;b" with ';': "a" is taken, the
		// empty part between the separators is dropped, and "b" is taken.
		List result = new ArrayList();
		if (text != null) {
			int start = 0;
			// The loop uses "<=" so that text ending in a separator still examines a final empty
			// part, which is then skipped. Once start passes the length, the loop ends.
			while (start <= text.length()) {
				int end = text.indexOf(separator, start);
				if (end < 0)
					end = text.length();
				String part = text.substring(start, end).trim();
				if (part.length() > 0)
					result.add(part);
				start = end + 1;
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * The pattern with {0} filled by the argument.
	 */
	public static String format(String pattern, String argument) {
		// NLS.bind fills {0}; a pattern without {0} comes back without the argument.
		return org.eclipse.osgi.util.NLS.bind(pattern, argument);
	}

	public static String flipPathSeparatorsForward(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	public static boolean isMacPlatform() {
		// True only for the Carbon windowing system.
		return Platform.WS_CARBON.equals(Platform.getWS());
	}

	public static IStatus getOKStatus() {
		// An OK status under the core plug-in's id with an empty message.
		return new Status(IStatus.OK, CommonCore.PLUGIN_ID, IStatus.OK, "", null); //$NON-NLS-1$
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IWorkspaceRoot getWorkspaceRoot() {
		return getWorkspace().getRoot();
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkbench getActiveWorkbench() {
		// Unlike getWorkbench, returns null instead of throwing when no workbench is running.
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench() : null;
	}

	public static IWorkbenchPage getActivePage() {
		return PlatformUIUtil.getActivePage();
	}

	public static Shell getActiveShell() {
		return PlatformUIUtil.getActiveShell();
	}

	/**
	 * The resource of the first selected element, or null when it is no resource.
	 */
	public static IResource extractSelection(ISelection selection) {
		// An empty structured selection has a null first element and also ends in null.
		if (!(selection instanceof IStructuredSelection))
			return null;
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (element instanceof IResource)
			return (IResource) element;
		if (element instanceof IAdaptable)
			return (IResource) ((IAdaptable) element).getAdapter(IResource.class);
		return null;
	}

	/**
	 * The file system path of a file inside the plug-in, or null when the plug-in has no such file.
	 */
	public static IPath getPluginOSPath(Plugin plugin, IPath path) {
		// find gives null when the bundle has no such file.
		URL url = FileLocator.find(plugin.getBundle(), path, null);
		if (url == null)
			return null;
		try {
			// toFileURL may extract the file from a jarred bundle to a local copy. An IOException
			// there also gives null.
			return new Path(FileLocator.toFileURL(url).getFile());
		} catch (IOException e) {
			return null;
		}
	}
}
