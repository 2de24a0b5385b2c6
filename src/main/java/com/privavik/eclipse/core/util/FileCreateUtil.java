package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.Messages;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.internal.editors.text.WorkspaceOperationRunner;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Utility for creating a new file in the workbench.
 * 
 * Sample Usage:
 * 
 * <pre>
 * public void run(IAction action)
 * {
 * 	FileCreateUtil fc = new FileCreateUtil(
 * 		defaultPath,
 * 		file,
 * 		&quot;hello&quot;,
 * 		getSite().getWorkbenchWindow().getWorkbench());
 * 	fc.createNewFile(true); // creates file and optionally opens in editor
 * 
 * 	// or just create the file:
 * 	IFile file = fc.createNewFile(); // creates file
 * }
 * </pre>
 * 
 */
public class FileCreateUtil {
	/**
	 * the new file
	 */
	private IFile newFile;

	/**
	 * the IDE workbench
	 */
	private IWorkbench workbench;

	String path;

	String fileName;

	InputStream content;

	public FileCreateUtil(String path, String fileName, InputStream content,
			IWorkbench workbench) {
		this.path = path;
		this.fileName = fileName;
		this.content = content;
		this.workbench = workbench;
	}

	public FileCreateUtil(String path, String fileName, String content,
			IWorkbench workbench) {
		this.path = path;
		this.fileName = fileName;
		if (content != null) {
			// getBytes() uses the platform default charset, and null content produces an empty
			// file.
			this.content = new ByteArrayInputStream(content.getBytes());
		} else
			this.content = new ByteArrayInputStream(new byte[0]);
		this.workbench = workbench;
	}

	public IFile createNewFile() {
		return createNewFile(null);
	}

	public IFile createNewFile(Shell shell) {
		return createNewFile(new WorkspaceOperationRunner(), shell);
	}

	/**
	 * Silently create a new file. If there is a problem creating the file,
	 * return <code>null</code>.
	 * 
	 * @return the newly created or pre-existing file.
	 */
	public IFile createNewFile(IRunnableContext context, final Shell shell) {
		// Once a file has been created, later calls return the same handle without writing again,
		// even with another context or shell.
		if (newFile != null)
			return newFile;

		// A null context falls back to a WorkspaceOperationRunner.
		if (context == null)
			return createNewFile(shell);

		final IPath containerPath = new Path(path);
		final IFile newFileHandle = createFileHandle(containerPath
				.append(fileName));
		final InputStream initialContents = getInitialContents();

		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor)
					throws CoreException, InterruptedException {
				try {
					// The 2000 units are split evenly: 1000 to create missing parent folders, 1000
					// to write the file.
					monitor.beginTask(MessageFormat
							.format(
									Messages.FileCreateUtil_taskname_creating_file,
									new Object[] { path, fileName }), 2000);
					new ContainerGenerator(containerPath)
							.generateContainer(new SubProgressMonitor(monitor,
									1000));
					createFile(newFileHandle, initialContents,
							new SubProgressMonitor(monitor, 1000));
				} finally {
					monitor.done();
				}
			}
		};

		// create the file
		try {
			// Runs forked and cancelable; a cancel surfaces as InterruptedException and returns
			// null with no dialog.
			context.run(true, true, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			// CoreExceptions show their status; any other failure is logged and shown by its
			// message.
			if (e.getTargetException() instanceof CoreException) {
				ErrorDialog
						.openError(
								shell,
								Messages.FileCreateUtil_dialog_core_exception_title,
								null, ((CoreException) e.getTargetException())
										.getStatus());
			} else {
				CommonCore
						.getDefault()
						.log(
								MessageFormat
										.format(
												Messages.FileCreateUtil_dialog_get_newfile_error_message,
												new Object[] {
														getClass().getName(),
														e.getTargetException() }));
				MessageDialog
						.openError(
								shell,
								Messages.FileCreateUtil_dialog_get_newfile_error_title,
								e.getTargetException().getMessage());
			}
			return null;
		}
		// The handle is cached only after a successful run.
		return newFile = newFileHandle;
	}

	/**
	 * Silently create a new file and optionally open it in the Editor. If there
	 * is any problem creating the file, return <code>null</code>.
	 * 
	 * @param openInEditor
	 *            open the file in the Editor if <code>true.</code>
	 * @return the newly created file.
	 */
	public IFile createNewFile(boolean openInEditor) {
		// Passes a null context and shell, so the default runner is used and any error dialog has
		// no parent.
		return createNewFile(null, null, openInEditor);
	}

	/**
	 * Silently create a new file and optionally open it in the Editor. If there
	 * is any problem creating the file, display an error dialog and return
	 * <code>null</code> .
	 * 
	 * @param shell
	 * @param openInEditor
	 *            open the file in the Editor if <code>true.</code>
	 * @return the newly created file or <code>null</code> if there was a
	 *         problem.
	 */
	public IFile createNewFile(IRunnableContext context, Shell shell,
			boolean openInEditor) {
		IFile file = createNewFile(context, shell);
		if (file == null)
			return null;

		if (openInEditor) {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			try {
				IWorkbenchPage page = window.getActivePage();
				// Without an active page no editor is opened, but the file is still returned.
				if (page != null)
					page.openEditor(new FileEditorInput(file), EditorUtil
							.getEditorId(file));
			} catch (PartInitException e) {
				MessageDialog
						.openError(
								window.getShell(),
								Messages.FileCreateUtil_dialog_open_in_editor_title,
								e.getMessage());
			}
		}

		return file;
	}

	/**
	 * Returns the workspace file handle for the given path.
	 * 
	 * @return the file handle
	 */
	protected IFile createFileHandle(IPath filePath) {
		return Util.getWorkspace().getRoot().getFile(filePath);
	}

	/**
	 * Returns an initial contents for a newly created file
	 * 
	 * @return initial contents input stream
	 */
	protected InputStream getInitialContents() {
		return content;
	}

	/**
	 * Creates the file with the given contents, or replaces the contents of
	 * the file if it already exists.
	 */
	protected void createFile(final IFile newFileHandle,
			final InputStream initialContents, IProgressMonitor monitor)
			throws CoreException {

		try {
			// An existing file is overwritten without force and with its old contents kept in
			// local history.
			if (!newFileHandle.exists()) {
				// create a new file
				newFileHandle.create(initialContents, false, monitor);
			} else {
				// re-use an old file
				newFileHandle.setContents(initialContents, false, true,
						monitor);
			}
		} catch (CoreException e) {
			// If the file already existed locally, just refresh to get
			// contents
			if (e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED)
				newFileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
			else
				throw e;
		}

		// Cancellation is checked only after the write, so a cancelled run can leave the file
		// already created.
		if (monitor.isCanceled())
			throw new OperationCanceledException();
	}

}
