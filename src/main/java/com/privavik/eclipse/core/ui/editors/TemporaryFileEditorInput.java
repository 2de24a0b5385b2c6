package com.privavik.eclipse.core.ui.editors;

import com.privavik.eclipse.core.util.EditorUtil;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.internal.editors.text.JavaFileEditorInput;

/**
 * A <code>TemporaryFileEditorInput</code> for external (out side workbench) files<p>
 * It can show a file name instead of the real path.
 */ 
public final class TemporaryFileEditorInput extends JavaFileEditorInput {
	/**
	 * Shared across instances; each constructor takes the next value, so every input gets a
	 * distinct id starting at 1.
	 */
	private static long count = 1;
	private long instanceCount = 1;
	private final String fileName;
	private boolean hidePath;

	public TemporaryFileEditorInput(IFileStore file, String name) {
		super(file);
		fileName = name;
		instanceCount=count;
		count++;
	}

	public boolean exists() {
		// Always reports that the input exists, whatever the state of the file store.
		return true;
	}

	public Object getAdapter(Class adapter) {

		return super.getAdapter(adapter);
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		// For example, name "report" with real path "/tmp/x1.txt" gives "report.txt". A real path
		// with no extension gives "report".
		String extension = super.getPath().getFileExtension();
		return extension == null ? fileName : fileName + '.' + extension;
	}
	
	public IPath getPath() {
		// A hidden path is the user home plus the display name, for example "/home/u/report.txt".
		// No file needs to exist there.
		if (!hidePath) return super.getPath();
		String userHome = System.getProperty("user.home"); //$NON-NLS-1$
		return new Path(userHome).append(getName());
	}

	public IPath getPath(Object element) {
		return super.getPath(element);
	}

	public IPersistableElement getPersistable() {
		// Returning null keeps this input from being saved and restored.
		return null;
	}

	public String getToolTipText() {
		return getName();
	}
	
	public boolean equals(Object object) {
		if (object instanceof TemporaryFileEditorInput ) {
			// Two temporary inputs are equal only when they share an instance id, even if they
			// wrap the same file.
			if(((TemporaryFileEditorInput)object).instanceCount==this.instanceCount){
				return true;
			} else {
				return false;
			}
		} else if (object instanceof JavaFileEditorInput){
			return super.equals(object);
		} else {		
			return false;
		}
	}
	
	/**
	 * Returns content type for this content
	 */
	public IContentType getContentType() {
		// Uses the real path, so the content type follows the actual file even while the path is
		// hidden.
		return EditorUtil.getContentType(super.getPath());
	}

	/**
	 * Hide real path for this input 
	 */
	public void hideRealPath() {
		hidePath = true;
	}

	/**
	 * show real path for this input 
	 */
	public void showRealPath() {
		hidePath = false;
	}
	
}
