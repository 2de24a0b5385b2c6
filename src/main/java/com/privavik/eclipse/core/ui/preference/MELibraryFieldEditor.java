/*
 * Provides a preference-page editor for the jar and zip entries of a JDT classpath container,
 * shown as a tree whose top-level rows are libraries and whose children are their attributes.
 * doLoad resolves the container by name against a placeholder project, and initList turns its
 * entries into rows. Button, double-click, key and selection events reach the do* and can* methods
 * through LibraryAdapter, so subclasses can override them. doStore serialises the top-level rows
 * together with the classpath variable name into one preference value. cpContainer is shared
 * state: it is set by loading and becomes the owner of newly added jar rows.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.appserver.AppServerInfoProviderFactory;
import com.privavik.eclipse.appserver.IAppServerInfo;
import com.privavik.eclipse.appserver.IAppServerInfoProvider;
import com.privavik.eclipse.appserver.JarDeploymentFilteringDialog;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.librarymgmt.MECPContainerItem;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.Util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.BuildPathSupport;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListElement;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListElementAttribute;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListLabelProvider;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ITreeListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField;
import org.eclipse.jdt.ui.wizards.BuildPathDialogAccess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * MELibraryFieldEditor is a field editor for editing the classpath entries of
 * a container. This is a field editor that can be used in your preference page
 * when you have a need to open up a page where the user is allowed to view a
 * list of jar files for a library container, and can also add to this list or
 * remove from this list.
 * </p>
 */
public class MELibraryFieldEditor extends FieldEditor {
	public static final String ADD_BUTTON_LABEL = Messages.MELibraryFieldEditor_button_add_label;
	public static final String EDIT_BUTTON_LABEL = Messages.MELibraryFieldEditor_button_edit_label;
	public static final String REMOVE_BUTTON_LABEL = Messages.MELibraryFieldEditor_button_remove_label;
	public static final String MOVEUP_BUTTON_LABEL = Messages.MELibraryFieldEditor_button_up_label;
	public static final String MOVEDOWN_BUTTON_LABEL = Messages.MELibraryFieldEditor_button_down_label;

	/**
	 * Button indices match positions in the label array built in init; index 3 is a null label, so
	 * the move buttons sit at 4 and 5 rather than 3 and 4.
	 */
	private static final int IDX_ADD = 0;
	private static final int IDX_EDIT = 1;
	private static final int IDX_REMOVE = 2;
	private static final int IDX_MOVEUP = 4;
	private static final int IDX_MOVEDOWN = 5;

	/**
	 * Placeholder Java project, used only as context for resolving the container and for creating
	 * list elements.
	 */
	private IJavaProject dummyProject;
	private String containerName;
	private String cpVarName;
	private Composite parentComposite;
	private TreeListDialogField libraryTreeList;
	/**
	 * Container from the last load or default reset; it may be null if resolution failed, and new
	 * jar rows are created against it.
	 */
	private IClasspathContainer cpContainer;

	/**
	 * constructor
	 * 
	 * @param containerName
	 *            the container name of the classpath container to edit
	 * @param cpVarName
	 *            the classpath var to use to store the preference
	 * @param name
	 *            name of the preference
	 * @param labelText
	 *            text in the label
	 * @param parent
	 *            parent composite
	 */
	public MELibraryFieldEditor(String containerName, String cpVarName,
			String name, String labelText, Composite parent) {
		// The JFace FieldEditor constructor calls init and lays out the controls before the field
		// assignments below run, so those steps cannot rely on containerName, cpVarName or
		// dummyProject.
		super(name, labelText, parent);
		this.containerName = containerName;
		this.cpVarName = cpVarName;
		this.parentComposite = parent;
		this.dummyProject = MEClasspathContainerManager
				.getPlaceholderProject();
	}

	@Override
	protected void init(String name, String labelText) {
		super.init(name, labelText);
		LibraryAdapter adapter = new LibraryAdapter();

		// The null entry at position 3 leaves a gap between the edit buttons and the move buttons,
		// which is why the IDX_ constants skip 3.
		String[] buttonLabels = new String[] {
			/* 0 */ADD_BUTTON_LABEL, /* 1 */EDIT_BUTTON_LABEL,
			/* 2 */REMOVE_BUTTON_LABEL, /* 3 */null, /* 4 */MOVEUP_BUTTON_LABEL,
			/* 5 */MOVEDOWN_BUTTON_LABEL };

		libraryTreeList = new TreeListDialogField(adapter, buttonLabels,
				new MECPListLabelProvider());
		// An empty label leaves only the tree and its buttons visible; the editor's own labelText
		// is not shown through this dialog field.
		libraryTreeList.setLabelText("");
	}

	public String getContainerName() {
		return containerName;
	}

	public String getCPVarName() {
		return cpVarName;
	}

	public boolean hasCPVarName() {
		// A null or empty variable name counts as absent.
		if (Util.isNullOrEmpty(getCPVarName())) {
			return false;
		} else {
			return true;
		}
	}

	public Composite getParentComposite() {
		return parentComposite;
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		libraryTreeList.doFillIntoGrid(parent, numColumns);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 300;
		// A width hint of 300 pixels gives the tree a minimum preferred width, while FILL_BOTH
		// lets it grow with the page.
		libraryTreeList.getTreeControl(null).setLayoutData(gd);
	}

	@Override
	public int getNumberOfControls() {
		return 3;
	}

	public Shell getShell() {
		return Util.getActiveShell();
	}

	// -------- util method

	/**
	 * Opens the editor dialog matching the attribute (source attachment,
	 * javadoc location or deployment excludes) and stores the result.
	 */
	private void editAttributeEntry(CPListElementAttribute attrib) {
		// Dispatches on the attribute key. Keys other than source attachment, Javadoc and
		// deployment excludes are ignored, so editing them does nothing.
		String key = attrib.getKey();
		if (key.equals(CPListElement.SOURCEATTACHMENT)) {
			CPListElement elem = attrib.getParent();
			// The dialog returns null on cancel, which leaves the element unchanged.
			IClasspathEntry entry = BuildPathDialogAccess
					.configureSourceAttachment(getShell(), elem
							.getClasspathEntry());
			if (entry != null) {
				elem.setAttribute(CPListElement.SOURCEATTACHMENT, entry
						.getSourceAttachmentPath());
				libraryTreeList.refresh();
			}
		} else if (key.equals(CPListElement.JAVADOC)) {
			CPListElement elem = attrib.getParent();
			String initialLocation = (String) elem
					.getAttribute(CPListElement.JAVADOC);
			String elementLabel = new CPListLabelProvider().getText(elem);
			URL initialURL = null;
			// An unparsable stored location is dropped, and the dialog opens with no initial URL.
			try {
				if (initialLocation != null)
					initialURL = new URL(initialLocation);
			} catch (MalformedURLException e) {
			}
			URL[] jdocLocation = BuildPathDialogAccess.configureJavadocLocation(
					getShell(), elementLabel, initialURL);
			// Cancel (null) leaves the attribute as it was. Only the first returned URL is kept;
			// an empty result clears the Javadoc attribute.
			if (jdocLocation == null)
				return;
			String newJavadoc = Util.isNullOrEmpty(jdocLocation) ? null
					: jdocLocation[0].toExternalForm();
			elem.setAttribute(CPListElement.JAVADOC, newJavadoc);
			libraryTreeList.refresh();
		} else if (key.equals(MECPContainerItem.ME_SERVER_DEPLOY_EXCLUDES_ATTR)) {
			CPListElement elem = attrib.getParent();
			String instanceFilterStr = (String) elem
					.getAttribute(MECPContainerItem.ME_SERVER_DEPLOY_EXCLUDES_ATTR);
			// The stored attribute holds server ids separated by commas; ids that the provider no
			// longer knows are dropped before the dialog opens with the rest pre-checked.
			String[] instanceIdsFilter = MECPContainerItem
					.parserServerIds(instanceFilterStr);
			List checkedInfos = new ArrayList();
			IAppServerInfoProvider appInfoProvider = AppServerInfoProviderFactory
					.getAppServerInfoProvider();
			for (int ii = 0; instanceIdsFilter != null
					&& ii < instanceIdsFilter.length; ii++) {
				IAppServerInfo info = appInfoProvider
						.findAppServerInfoById(instanceIdsFilter[ii]);
				if (info != null)
					checkedInfos.add(info);
			}
			JarDeploymentFilteringDialog filterDialog = new JarDeploymentFilteringDialog(
					getShell(), checkedInfos, elem.getPath().toString());
			int result = filterDialog.open();
			if (result == Window.CANCEL) {
				return;
			}
			Object[] selectedServers = filterDialog.getCheckedServers();
			// Joins the checked servers' ids with commas and no trailing separator; for example,
			// servers with ids a and b give "a,b".
			StringBuffer strBuff = new StringBuffer();
			for (int ii = 0; ii < selectedServers.length; ii++) {
				IAppServerInfo info = (IAppServerInfo) selectedServers[ii];
				strBuff.append(info.getId());
				if (ii < selectedServers.length - 1)
					strBuff.append(",");
			}
			String newFilterStr = strBuff.toString();
			// Unchecking every server produces an empty string, which is turned into null so that
			// the attribute is cleared rather than stored as empty.
			if (PlatformUtil.isNullOrEmpty(newFilterStr)) {
				newFilterStr = null;
			}
			elem.setAttribute(MECPContainerItem.ME_SERVER_DEPLOY_EXCLUDES_ATTR, newFilterStr);
			libraryTreeList.refresh();
		}
	}

	// ---------- my own event listeners

	protected void doSelectionChanged(TreeListDialogField field) {
		// enable/disable buttons according to selection
		List selElements = field.getSelectedElements();
		// Button states are recomputed on every selection change; Add stays enabled because canAdd
		// always returns true.
		field.enableButton(IDX_REMOVE, canRemove(selElements));
		field.enableButton(IDX_ADD, canAdd(selElements));
		field.enableButton(IDX_EDIT, canEdit(selElements));
		field.enableButton(IDX_MOVEUP, canMoveUp(selElements));
		field.enableButton(IDX_MOVEDOWN, canMoveDown(selElements));
	}

	protected void doDialogFieldChanged(DialogField field) {
	}

	protected void doCustomButtonPressed(TreeListDialogField field, int index) {
		List selectedElements = field.getSelectedElements();
		if (index == IDX_ADD) {
			doAdd(selectedElements);
		} else if (index == IDX_REMOVE) {
			doRemove(selectedElements);
		} else if (index == IDX_EDIT) {
			doEdit(selectedElements);
		} else if (index == IDX_MOVEUP) {
			doMoveUp(selectedElements);
		} else if (index == IDX_MOVEDOWN) {
			doMoveDown(selectedElements);
		}
	}

	protected void doDoubleClicked(TreeListDialogField field) {
		List sel = field.getSelectedElements();
		if (canEdit(sel)) {
			// The selection is read again here, but it is the same list that canEdit just checked.
			doEdit(field.getSelectedElements());
		}
	}

	protected void doKeyPressed(TreeListDialogField field, KeyEvent event) {
		// Reacts only to a plain Delete key, with no modifier held, and only when something is
		// selected.
		if (event.character == SWT.DEL && event.stateMask == 0) {
			List selectedElements = field.getSelectedElements();
			if (canRemove(selectedElements)) {
				doRemove(selectedElements);
			}
		}
	}

	protected void doEdit(List selElements) {
		// Only single selections are edited, and only attribute rows open a dialog; a selected
		// library row does nothing.
		if (selElements.size() == 1) {
			Object elem = selElements.get(0);
			if (elem instanceof CPListElementAttribute) {
				editAttributeEntry((CPListElementAttribute) elem);
			}
		}
	}

	protected void addArchiveElement(CPListElement existingArchive) {
		CPListElement[] res = openExtJarFileDialog(existingArchive);
		if (res != null && res.length > 0) {
			List newElements = Arrays.asList(res);
			libraryTreeList.addElements(newElements);
			// Expands the first new library and selects all new rows, so the user sees the added
			// entries and their attributes.
			libraryTreeList.expandElement(res[0], -1);
			libraryTreeList.selectElements(new StructuredSelection(res));
		}
	}

	protected void doRemove(List selElements) {
		CPListElement lastSelected = null;
		for (int i = 0; i < selElements.size(); i++) {
			Object elem = selElements.get(i);
			// Library rows are removed from the list, whereas attribute rows stay in the tree and
			// only have their value cleared to null.
			if (elem instanceof CPListElement) {
				libraryTreeList.removeElement(elem);
				lastSelected = null;
			} else if (elem instanceof CPListElementAttribute) {
				CPListElementAttribute attrib = (CPListElementAttribute) elem;
				attrib.getParent().setAttribute(attrib.getKey(), null);
				libraryTreeList.refresh(attrib);
			}
		}
		// If removal left nothing selected, the first row is selected so that the buttons keep a
		// valid state.
		if (libraryTreeList.getSelectedElements().isEmpty()) {
			if (lastSelected != null) {
				libraryTreeList.selectElements(new StructuredSelection(
						lastSelected));
			} else {
				libraryTreeList.selectFirstElement();
			}
		}
	}

	protected void doAdd(List sel) {
		if (!canAdd(sel)) {
			return;
		}
		// When exactly one library is selected, its folder becomes the starting folder of the file
		// dialog; otherwise the dialog starts without one.
		CPListElement firstExisting = getSingleSelectedLibrary(sel);
		addArchiveElement(firstExisting);
	}

	protected void doMoveUp(List selection) {
		if (!canMoveUp(selection)) {
			return;
		}
		CPListElement selElement = (CPListElement) selection.get(0);
		// Moves the row by removing it and inserting it one place earlier; for example, a row at
		// index 2 ends at index 1. canMoveUp guarantees that a single library row at index 1 or
		// higher is selected.
		int index = libraryTreeList.getIndexOfElement(selElement);
		libraryTreeList.removeElement(selElement);
		libraryTreeList.insertElementAt(selElement, index - 1);
		libraryTreeList.refresh();
	}

	protected void doMoveDown(List selection) {
		if (!canMoveDown(selection)) {
			return;
		}
		CPListElement selElement = (CPListElement) selection.get(0);
		// Mirrors doMoveUp; canMoveDown guarantees that the row is not already last.
		int index = libraryTreeList.getIndexOfElement(selElement);
		libraryTreeList.removeElement(selElement);
		libraryTreeList.insertElementAt(selElement, index + 1);
		libraryTreeList.refresh();
	}

	// ---------- library handling ---------------

	@Override
	public void doLoad() {
		// Starts the first of at most three load attempts.
		doLoad(1);
	}
	
	protected void doLoad(int loadAttempt) {
		try {
		// get the classpath container
		cpContainer = JavaCore.getClasspathContainer(new Path(containerName),
				dummyProject);
		// Resolution can return null while the container is not yet available. Attempts 1 and 2
		// each wait one second and try again, and attempt 3 gives up. A null container then
		// reaches initList, which logs it and leaves the list unchanged.
		if (cpContainer == null && loadAttempt < 3) {
			// wait a second and try again
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			doLoad(++loadAttempt);
		}

		// refresh list
		initList(cpContainer);

		} catch (JavaModelException e) {
			PrivavikPlugin.getLocalDefault().log("Error encountered MELibraryFieldEditor#doLoad", e);
		}
	}

	@Override
	protected void doLoadDefault() {
		try {
			// reset the container
			cpContainer = MEClasspathContainerManager
					.newMEClasspathContainer(
							this.getContainerName(), true);

			// and refresh the item list
			initList(cpContainer);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	protected void initList(IClasspathContainer container) {
		if (container == null) {
			PrivavikPlugin.getLocalDefault().log("Container is null");
			return;
		}

		// get all the classpath entries of the container
		IClasspathEntry[] containerEntries = container
				.getClasspathEntries();
		ArrayList existingElements = new ArrayList();
		IClasspathEntry curr = null;
		// Skips null entries and entries whose path does not exist on disk, so files missing at
		// load time vanish from the list and are not written by a later doStore.
		for (int i = 0; i < containerEntries.length; i++) {
			curr = containerEntries[i];

			if (curr != null) {
				File cpFile = curr.getPath().toFile();
				if (cpFile.exists()) {
					CPListElement entry = MECPListElement
							.createFromExisting(curr, dummyProject);
					existingElements.add(entry);
				}
			}
		}

		// add to the list
		libraryTreeList.setElements(existingElements);
	}

	protected void doStore() {
		// getElements returns only the top-level library rows, in display order, so the stored
		// order follows any up and down moves.
		List elements = libraryTreeList.getElements();
		ArrayList cpEntriesList = new ArrayList(elements.size());
		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			CPListElement elem = (CPListElement) iterator.next();
			cpEntriesList.add(elem.getClasspathEntry());
		}

		// create the classpath container to store
		String containerStringToStore = MEClasspathContainerManager
				.createContainerClasspathString(
						(IClasspathEntry[]) cpEntriesList
								.toArray(new IClasspathEntry[cpEntriesList
										.size()]), getCPVarName());

		// store this classpath container string
		getPreferenceStore().putValue(getPreferenceName(),
				containerStringToStore);
	}

	// -------- ui

	// can always add
	protected boolean canAdd(List selection) {
		return true;
	}

	// edit as long as we have one item selected
	protected boolean canEdit(List selElements) {
		// Any single row counts as editable, although doEdit acts only on attribute rows.
		if (selElements.size() == 1) {
			return true;
		}
		return false;
	}

	// remove as long as something is selected
	private boolean canRemove(List selection) {
		return !selection.isEmpty();
	}

	protected boolean canMoveUp(List selElements) {
		if (selElements.size() != 1) {
			return false;
		}
		Object elem = selElements.get(0);
		if (!(elem instanceof CPListElement)) {
			return false;
		}

		// Index 0 cannot move up; this check, together with the type check above, is what makes
		// the cast in doMoveUp sound.
		int index = libraryTreeList.getIndexOfElement(elem);
		if (index > 0) {
			return true;
		}
		return false;
	}

	protected boolean canMoveDown(List selElements) {
		if (selElements.size() != 1) {
			return false;
		}
		Object elem = selElements.get(0);
		if (!(elem instanceof CPListElement)) {
			return false;
		}

		int index = libraryTreeList.getIndexOfElement(elem);
		// The last index is size minus 1; for example, with 3 rows, index 2 cannot move down.
		if (index < libraryTreeList.getSize() - 1) {
			return true;
		}
		return false;
	}

	private CPListElement getSingleSelectedLibrary(List selElements) {
		if (selElements.size() == 1 && selElements.get(0) instanceof CPListElement) {
			return (CPListElement) selElements.get(0);
		}
		return null;
	}

	/**
	 * Lets the user pick one or more jar/zip files and creates list elements
	 * for them.
	 */
	private CPListElement[] openExtJarFileDialog(CPListElement existing) {
		String lastUsedPath = null;
		// A selected /libs/a.jar gives the starting folder /libs; with no selection the folder is
		// empty.
		if (existing != null) {
			IPath entryPath = existing.getPath();
			lastUsedPath = entryPath.removeLastSegments(1).toOSString();
		}

		if (lastUsedPath == null) {
			lastUsedPath = "";
		}

		final String title = Messages.MELibraryFieldEditor_dialog_browse_jar_title;

		FileDialog dialog = new FileDialog(getShell(), SWT.MULTI);
		dialog.setText(title);
		dialog.setFilterExtensions(new String[] { "*.jar;*.zip" }); //$NON-NLS-1$
		dialog.setFilterPath(lastUsedPath);

		String firstFile = dialog.open();
		// An empty or null result means the user cancelled the dialog.
		if (Util.isNullOrEmpty(firstFile)) {
			return null;
		}

		File f = new File(firstFile);
		// Only the first chosen file is checked; with a multi-selection, the other names are
		// trusted to lie in the same folder.
		boolean isValid = f.exists() && f.isFile();

		if (isValid) {
			String[] fileNames = dialog.getFileNames();
			int nFiles = fileNames.length;

			IPath filterPath = new Path(dialog.getFilterPath());
			MECPListElement[] res = new MECPListElement[nFiles];
			for (int i = 0; i < nFiles; i++) {
				// Each full path is rebuilt from the dialog's folder plus a selected name, because
				// getFileNames returns bare names only.
				IPath path = filterPath.append(fileNames[i]).makeAbsolute();

				// create MECPListElement for the new jar file
				MECPListElement cpElement = new MECPListElement(cpContainer,
						null, IClasspathEntry.CPE_LIBRARY, path, null);
				// A source attachment is guessed for each new jar so that it starts with sources
				// when the guess finds them.
				cpElement.setAttribute(CPListElement.SOURCEATTACHMENT, BuildPathSupport
						.guessSourceAttachment(cpElement));
				res[i] = cpElement;
			}
			return res;
		} else {
			String message = MessageFormat
							.format(
									Messages.MELibraryFieldEditor_dialog_invalidfile_message,
									firstFile);

			MessageDialog
					.openError(
							null,
							Messages.MELibraryFieldEditor_dialog_invalidfile_title,
							message);
			return null;
		}
	}

	protected class LibraryAdapter implements ITreeListAdapter,
			IDialogFieldListener {
		/**
		 * A shared empty array is returned for rows that have no children.
		 */
		private final Object[] EMPTY = new Object[0];

		public void customButtonPressed(TreeListDialogField field, int index) {
			MELibraryFieldEditor.this.doCustomButtonPressed(field, index);
		}

		public void selectionChanged(TreeListDialogField field) {
			MELibraryFieldEditor.this.doSelectionChanged(field);
		}

		public void doubleClicked(TreeListDialogField field) {
			MELibraryFieldEditor.this.doDoubleClicked(field);
		}

		public void keyPressed(TreeListDialogField field, KeyEvent event) {
			MELibraryFieldEditor.this.doKeyPressed(field, event);
		}

		public Object[] getChildren(TreeListDialogField field,
				Object element) {
			if (element instanceof CPListElement) {
				// A library row's children are its attribute rows; every other row is a leaf.
				return ((CPListElement) element).getChildren(true);
			}
			return EMPTY;
		}

		public Object getParent(TreeListDialogField field, Object element) {
			// An attribute row's parent is its library row, and library rows are top level, so
			// they have no parent.
			if (element instanceof CPListElementAttribute) {
				return ((CPListElementAttribute) element).getParent();
			}
			return null;
		}

		public boolean hasChildren(TreeListDialogField field,
				Object element) {
			return getChildren(field, element).length > 0;
		}

		public void dialogFieldChanged(DialogField field) {
			MELibraryFieldEditor.this.doDialogFieldChanged(field);
		}

	}

}
