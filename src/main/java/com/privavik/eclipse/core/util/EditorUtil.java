/*
 * Provides workbench editor helpers: choosing editor ids, opening and closing editors, saving
 * dirty editors, and finding the editors open on an input. Most lookups scan every page of every
 * workbench window. getEditorForInput and the private getEditorReferencesForInput also report the
 * page where they found a match, through a one-element array the caller passes in.
 * checkConflictingEditor combines these lookups to reject inputs that unsupported sources or
 * certain other editors already hold. Content types are found from the workspace file first, then
 * from a temporary input, and finally by reading the file from the local file system.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.ui.editors.TemporaryFileEditorInput;
import com.privavik.eclipse.core.ui.util.SWTUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.internal.editors.text.JavaFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings("deprecation")
public class EditorUtil {
	public static IEditorPart getActiveEditor() {
		return UIUtil.getActivePage().getActiveEditor();
	}

	public static String getEditorId(IFile file) {
		return getEditorId(file, true);
	}

	/**
	 * Falls back to a registry lookup by file name when the IDE reports no default editor for the
	 * file.
	 */
	public static String getEditorId(IFile file, boolean defaultDefault) {
		IEditorDescriptor descriptor = IDE.getDefaultEditor(file);
		if (descriptor == null)
			return getEditorId(file.getName(), defaultDefault);
		return descriptor.getId();
	}

	public static String getEditorId(String name) {
		return getEditorId(name, true);
	}

	/**
	 * With defaultDefault false, a name that has no registered default editor yields null instead
	 * of the default text editor id.
	 */
	public static String getEditorId(String name, boolean defaultDefault) {
		IEditorRegistry editorRegistry = PlatformUI.getWorkbench()
				.getEditorRegistry();
		String editorId = null;
		IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(name);
		if (descriptor != null)
			editorId = descriptor.getId();
		else {
			if (defaultDefault) {
				editorId = EditorsUI.DEFAULT_TEXT_EDITOR_ID;
			}
		}
		return editorId;
	}

	public static IStatus openEditor(IFile file, String id) {
		return openEditor(new FileEditorInput(file), id);
	}

	/**
	 * A PartInitException is logged and turned into an ERROR status. Any other outcome returns the
	 * OK status from Util.
	 */
	public static IStatus openEditor(IEditorInput input, String id) {
		IStatus status = Util.getOKStatus();
		try {
			UIUtil.getActivePage().openEditor(input, id);
		} catch (PartInitException e) {
			status = new Status(IStatus.ERROR, CommonCore.PLUGIN_ID, 0,
					Messages.EditorUtil_editor_open_exception_message, e);
			CommonCore.getDefault().log("Error opening " + input.toString(),
					e);
		}
		return status;
	}

	public static IStatus openDefaultEditor(IFile file) {
		return openEditor(file, getEditorId(file));
	}

	public static IStatus openDefaultEditor(IEditorInput input) {
		// The editor is chosen from the input's name alone, so any input type works as long as its
		// name carries a recognisable extension.
		return openEditor(input, getEditorId(input.getName()));
	}

	/**
	 * Saves every dirty editor in every window and page, with no prompt and no progress reporting.
	 */
	public static void saveAllResources() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorPart[] dirty = pages[j].getDirtyEditors();
				for (int k = 0; k < dirty.length; k++) {
					IEditorPart editor = dirty[k];
					editor.doSave(new NullProgressMonitor());
				}
			}
		}
	}

	/**
	 * Returns at the first page that has any dirty editor.
	 */
	public static boolean hasDirtyEditors() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorPart[] dirty = pages[j].getDirtyEditors();
				if (dirty != null && dirty.length > 0)
					return true;
			}
		}
		return false;
	}

	public static IFile getWorkspaceFile(File osFile) {
		IPath location = new Path(osFile.getAbsolutePath());
		return getWorkspaceFile(location);
	}

	/**
	 * One file-system location can map to several workspace files, and only the first one is
	 * returned. Returns null when none is found.
	 */
	public static IFile getWorkspaceFile(IPath location) {
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot()
				.findFilesForLocation(location);
		if (files == null || files.length == 0)
			return null;
		return files[0];
	}

	/**
	 * Files outside the workspace are wrapped as a JavaFileEditorInput over a LocalFile instead of
	 * a FileEditorInput.
	 */
	public static IEditorInput createEditorInput(File osFile) {
		IFile file = getWorkspaceFile(osFile);
		IEditorInput input;
		if (file != null)
			input = new FileEditorInput(file);
		else
			input = new JavaFileEditorInput(new LocalFile(osFile));
		return input;
	}

	/**
	 * page must have at least one slot. page[0] is set to the page that holds the first editor
	 * found and is left untouched when no editor matches. The inner break together with the outer
	 * loop's editor == null test stops the search at the first match.
	 */
	public static IEditorPart getEditorForInput(IEditorInput input,
			IWorkbenchPage[] page) {
		IEditorPart editor = null;
		IWorkbenchWindow[] windows = Util.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length && editor == null; i++) {
			IWorkbenchWindow iWorkbenchWindow = windows[i];
			IWorkbenchPage[] pages = iWorkbenchWindow.getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorPart e = pages[j].findEditor(input);
				if (e != null) {
					editor = e;
					page[0] = pages[j];
					break;
				}
			}
		}
		return editor;
	}

	/**
	 * Collects references from every page, including references whose editor has not been created
	 * yet.
	 */
	public static IEditorReference[] getEditorReferencesForInput(
			IEditorInput input) {
		List<IEditorReference> result = new ArrayList<IEditorReference>();
		IWorkbenchWindow[] windows = Util.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchWindow iWorkbenchWindow = windows[i];
			IWorkbenchPage[] pages = iWorkbenchWindow.getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorReference[] refs = pages[j].findEditors(input, null,
						IWorkbenchPage.MATCH_INPUT);
				result.addAll(Arrays.asList(refs));
			}
		}
		return result.toArray(new IEditorReference[0]);
	}

	/**
	 * getEditor(false) does not restore editors, so references whose editor is not instantiated
	 * are skipped.
	 */
	public static IEditorPart[] getAllEditorsForInput(IEditorInput input) {
		List<IEditorPart> list = new ArrayList<IEditorPart>();
		IWorkbenchWindow[] windows = Util.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchWindow iWorkbenchWindow = windows[i];
			IWorkbenchPage[] pages = iWorkbenchWindow.getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorReference[] refs = pages[j].findEditors(input, null,
						IWorkbenchPage.MATCH_INPUT);
				if (refs != null) {
					for (int k = 0; k < refs.length; k++) {
						IEditorPart e = refs[k].getEditor(false);
						if (e != null)
							list.add(e);
					}
				}
			}
		}
		return list.toArray(new IEditorPart[0]);
	}

	public static void checkConflictingEditor(IEditorInput input)
			throws PartInitException {
		checkConflictingEditor(input, true);
	}

	/**
	 * With checkInput set, an input that is not a workspace file but is a JavaFileEditorInput or a
	 * storage input is rejected. For a JavaFileEditorInput the user is asked first, while a
	 * storage input always takes the rejection path. If the answer is yes, or for any storage
	 * input, the input is opened in the default text editor, and a PartInitException is thrown in
	 * every case. The second phase throws when a listed editor already holds the input.
	 */
	public static void checkConflictingEditor(final IEditorInput finalInput,
			boolean checkInput) throws PartInitException {
		if (checkInput) {
			boolean rejected = false;
			try {
				if (!(finalInput instanceof IFileEditorInput)
						&& (finalInput instanceof JavaFileEditorInput
						|| finalInput instanceof IStorageEditorInput)) {
					boolean fail = true;
					if (finalInput instanceof JavaFileEditorInput)
						fail = MessageDialog
								.openQuestion(
										null,
										Messages.EditorUtil_dialog_invalid_input_title,
										Messages.EditorUtil_dialog_invalid_input_message);
					if (fail) {
						UIUtil.getActiveWorkbenchWindow()
								.getActivePage()
								.openEditor(finalInput,
										EditorsUI.DEFAULT_TEXT_EDITOR_ID);
					}
					// rejected is set only right before the throw. If opening the text editor
					// itself fails, no close is scheduled.
					rejected = true;
					throw new PartInitException(
							Messages.EditorUtil_editor_unsupported_exception_message);
				}
			} finally {
				if (rejected) {
					// Posted to the display queue, so the close runs later. It closes the first
					// editor found on the input, without saving.
					SWTUtil.postOnDisplayQueue(new Runnable() {
						public void run() {
							IWorkbenchPage[] page = new IWorkbenchPage[1];
							IEditorPart editor = getEditorForInput(finalInput,
									page);
							if (page[0] != null && editor != null) {
								page[0].closeEditor(editor, false);
							}
						}
					});
				}
			}
		}
		// Only references from the first page that has any editor on this input are examined.
		IWorkbenchPage[] page = new IWorkbenchPage[1];
		IEditorReference[] editors = getEditorReferencesForInput(finalInput,
				page);
		if (!Util.isNullOrEmpty(editors)) {
			for (int i = 0; i < editors.length; i++) {
				IEditorReference editorReference = editors[i];
				String id = editorReference.getId();
				// A reference counts as a conflict only when its editor is instantiated and its id
				// matches one of the listed prefixes or exact ids.
				if (editorReference.getEditor(false) != null && id != null
						&& (id.startsWith("com.privavik.")
								|| id.startsWith("org.xmen.")
								|| id.equals("org.eclipse.wst.xsd.ui.XSDEditor")
								|| id.equals("org.eclipse.wst.css.core.csssource.source"))) {
					throw new PartInitException(
							MessageFormat
									.format(Messages.EditorUtil_editor_conflicting_exception_message,
											finalInput.getName()));
				}
			}
		}
	}

	/**
	 * Unlike the public overload, stops at the first page with matches, returns only that page's
	 * references and records the page in page[0].
	 */
	private static IEditorReference[] getEditorReferencesForInput(
			IEditorInput input, IWorkbenchPage[] page) {
		IEditorReference[] result = new IEditorReference[0];
		IWorkbenchWindow[] windows = Util.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length && result.length == 0; i++) {
			IWorkbenchWindow iWorkbenchWindow = windows[i];
			IWorkbenchPage[] pages = iWorkbenchWindow.getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorReference[] list = pages[j].findEditors(input, null,
						IWorkbenchPage.MATCH_INPUT);
				if (list.length > 0) {
					result = list;
					page[0] = pages[j];
					break;
				}
			}
		}
		return result;
	}

	public static void closeEditorForInput(final IEditorInput theInput,
			boolean runAsyncExec) {
		Runnable runner = new Runnable() {
			public void run() {
				IWorkbenchPage[] page = new IWorkbenchPage[1];
				IEditorPart editor = getEditorForInput(theInput, page);
				if (page[0] != null && editor != null) {
					page[0].closeEditor(editor, false);
				}
			}
		};
		// true defers the close to the display queue; false closes the editor immediately on the
		// calling thread.
		if (runAsyncExec)
			SWTUtil.postOnDisplayQueue(runner);
		else
			runner.run();
	}

	public static IContentType getContentType(IEditorInput editorInput) {
		try {
			IFile file = (IFile) editorInput.getAdapter(IFile.class);
			IContentType contentType = null;
			if (file != null) {
				IContentDescription contentDescription = file
						.getContentDescription();
				if (contentDescription != null)
					contentType = contentDescription.getContentType();
			}
			// A temporary input's own content type replaces any type already found from a
			// workspace file.
			if (editorInput instanceof TemporaryFileEditorInput)
				contentType = ((TemporaryFileEditorInput) editorInput)
						.getContentType();
			// Falls back to sniffing the file at the input's path; any other input gives null.
			if (contentType == null && editorInput instanceof IPathEditorInput)
				contentType = getContentType(((IPathEditorInput) editorInput)
						.getPath());
			return contentType;
		} catch (CoreException ex) {
			// A CoreException from reading the file's content description is logged, and null is
			// returned.
			CommonCore.getDefault().log(ex.getLocalizedMessage(), ex);
		}
		return null;
	}

	public static IContentType getContentType(IPath path) {
		// The path is read through the local file system, so it must point to a local file.
		return getContentType(EFS.getLocalFileSystem().getStore(path));
	}

	/**
	 * The type is detected from the stream contents together with the file name. Any failure
	 * yields null, and the stream is closed in finally on every path.
	 */
	public static IContentType getContentType(IFileStore file) {
		if (file == null)
			return null;
		InputStream stream = null;
		try {
			stream = file.openInputStream(EFS.NONE, null);
			return Platform.getContentTypeManager().findContentTypeFor(stream,
					file.getName());
		} catch (IOException ex) {
			EditorsPlugin.log(ex);
		} catch (CoreException ex) {
			// A CoreException caused by a missing file is not logged, though null is still
			// returned.
			if (!(ex.getStatus().getException() instanceof FileNotFoundException))
				EditorsPlugin.log(ex);
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException ex) {
				EditorsPlugin.log(ex);
			}
		}
		return null;
	}
}
