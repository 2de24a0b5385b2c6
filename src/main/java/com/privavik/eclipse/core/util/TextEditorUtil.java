/*
 * Performs a "save as" for a text editor whose input is an external file: the user picks a target
 * with a native save dialog, a default extension is added when missing, and an existing file needs
 * explicit overwrite confirmation. The target becomes a workspace file input when it maps to
 * exactly one workspace file, otherwise an external file input. The document is then saved through
 * the editor's document provider and, on success, the editor switches to the new input. The
 * progress monitor's canceled flag ends up true whenever nothing was saved.
 */
package com.privavik.eclipse.core.util;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.internal.editors.text.JavaFileEditorInput;
import org.eclipse.ui.internal.texteditor.NLSUtility;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class TextEditorUtil {

	/**
	 * Saves the editor's document to a file chosen by the user. The target
	 * file may lie inside or outside the workspace.
	 * 
	 * @param fEditor
	 * @param monitor
	 */
	public static void saveAsExternalFile(TextEditor fEditor, IEditorInput input,
			IProgressMonitor monitor) {
		Shell shell = fEditor.getSite().getShell();

		IPreferenceStore store = EditorsUI.getPreferenceStore();
		// The flag is set under a key built from the editor's site ID on every call, before the
		// dialog and whether or not the save goes ahead.
		store.setValue(fEditor.getEditorSite().getId()
				+ ".internal.delegateSaveAs", true); //$NON-NLS-1$
		
		IDocumentProvider documentProvider = fEditor.getDocumentProvider();
				

		FileDialog dialog= new FileDialog(shell, SWT.SAVE);
		
		// The input must be a JavaFileEditorInput; any other input type fails these casts with
		// ClassCastException.
		dialog.setFileName(( (JavaFileEditorInput)input).getName());
		dialog.setFilterPath(((JavaFileEditorInput)input).getPath().toOSString());
		String path= dialog.open();
		if (path == null) {
			if (monitor != null)
				monitor.setCanceled(true);
			return;
		}

		// Matching ignores case; with specs ["txt"], "notes" becomes "notes.txt" while "NOTES.TXT"
		// is kept, and no extension is added when the content type has no specs.
		String[] fileSpecs= EditorUtil.getContentType(input).getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
		boolean fileSpecFound= false;
		for (int i= 0; i < fileSpecs.length; i++) {
			String fileSpec= fileSpecs[i];
			if (path.toLowerCase().endsWith(fileSpec.toLowerCase())) {
				fileSpecFound= true;
				break;
			}
		}
		if (!fileSpecFound && fileSpecs.length > 0)
			path= path + '.' + fileSpecs[0];

		File file= new File(path);
		if (file.exists()) {
			// Button 1 (No) is the default; only Yes, index 0 and equal to Window.OK, lets the
			// save continue.
			MessageDialog overwriteDialog= new MessageDialog(shell, Messages.AbstractDecoratedTextEditor_saveAs_overwrite_title, null,
					NLSUtility.format(Messages.AbstractDecoratedTextEditor_saveAs_overwrite_message, path), MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
			if (overwriteDialog.open() != Window.OK) {
				if (monitor != null)
					monitor.setCanceled(true);
				return;
			}
		}

		IFileStore fileStore= EFS.getLocalFileSystem().getStore(file.toURI());

		IFile workspaceFile= getWorkspaceFile(fileStore);
		IEditorInput newInput= null;
		if (workspaceFile != null)
			newInput= new FileEditorInput(workspaceFile);
		else
			newInput= new JavaFileEditorInput(fileStore);
		// A missing provider ends the save after both dialogs without writing and without touching
		// the monitor.
		if (documentProvider == null)
			return;

		boolean success = false;
		try {
			
			// aboutToChange is paired with changed in the finally block, so the provider is
			// notified on failure too.
			documentProvider.aboutToChange(newInput);
			documentProvider.saveDocument(monitor, newInput,
					documentProvider.getDocument(input), true);
			success= true;
		}

		catch (CoreException x) {
			IStatus status= x.getStatus();
			// Cancel-severity failures are silent; other failures show an error dialog.
			if (status == null || status.getSeverity() != IStatus.CANCEL) 
				MessageDialog.openError(shell, Messages.AbstractDecoratedTextEditor_error_saveAs_title, NLSUtility.format(Messages.AbstractDecoratedTextEditor_error_saveAs_message, x.getMessage()));
		}
		finally {
			documentProvider.changed(newInput);
			if (success)
			    fEditor.setInput(newInput);
		}

		if (monitor != null)
			monitor.setCanceled(!success);
	}

	/**
	 * Returns the workspace file corresponding to the given file store, or <code>null</code> if there is no corresponding
	 * workspace file.
	 *
	 * @param fileStore
	 * @return the corresponding workspace file or <code>null</code>
	 */
	private static IFile getWorkspaceFile(IFileStore fileStore) {
		// Zero matches, or several matches through linked locations, give null, so the caller
		// falls back to an external input.
		IPath location= new Path(fileStore.toURI().getPath());
		@SuppressWarnings("deprecation")
		IFile[] files= ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(location);
		if (files != null && files.length == 1)
			return files[0];
		return null;
	}
}
