/*
 * Shows a checklist of the ME classpath containers that MEClasspathContainerManager reports as
 * missing from the project's current entries, and returns the checked ones as classpath entries.
 * initialize fills the list. Each check change goes through the adapter to doDialogFieldChanged,
 * which also checks libraries that the checked ones require according to ModuleManager, then
 * revalidates the page status. Double-clicking a row toggles its check and then clears the row
 * selection. getNewContainers and getSelection read the checked elements when the wizard asks for
 * the result.
 */
package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.Messages;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import com.privavik.eclipse.core.ui.wizard.dialogfield.SingleSelectCheckedListDialogField;
import com.privavik.eclipse.core.util.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPUserLibraryElement;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension2;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Add library dialog.
 */
@SuppressWarnings("unchecked")
public class MELibraryWizardPage extends NewElementWizardPage implements
		IClasspathContainerPage, IClasspathContainerPageExtension,
		IClasspathContainerPageExtension2 {

	private SingleSelectCheckedListDialogField fLibrarySelector;
	private CPUserLibraryElement fEditResult;
	private Set fUsedPaths;
	private boolean fIsEditMode;
	private IJavaProject fProject;

	/**
	 * Set while clearSelection runs, so a nested call made during selectElements does nothing
	 * instead of starting another clear.
	 */
	private boolean clearingSelection;

	public MELibraryWizardPage() {
		super("MELibraryWizardPage"); //$NON-NLS-1$

		setTitle(Messages.MELibraryWizardPage_title);
		setImageDescriptor(JavaPluginImages.DESC_WIZBAN_ADD_LIBRARY);
		updateDescription(null);

		fUsedPaths = new HashSet();
		fProject = MEClasspathContainerManager.getPlaceholderProject();

		LibraryListAdapter libAdapter = new LibraryListAdapter();

		String[] buttonLabels = new String[] {};

		fLibrarySelector = new SingleSelectCheckedListDialogField(libAdapter,
				buttonLabels, new LibraryLabelProvider());
		fLibrarySelector.setDialogFieldListener(libAdapter);
		fLibrarySelector
				.setLabelText(Messages.MELibraryWizardPage_list_library_selector_label);

		fEditResult = null;
		// The list starts with nothing checked, so the page begins with the zero-selection error
		// status until the user checks a library.
		updateStatus(validateSetting(Collections.EMPTY_LIST));
	}

	private List getCheckedLibraries() {
		if (fLibrarySelector == null) {
			return Collections.EMPTY_LIST;
		}

		return fLibrarySelector.getCheckedElements();
	}

	private List<MEClasspathContainer> getAllLibraries() {
		if (fLibrarySelector == null) {
			return Collections.EMPTY_LIST;
		}

		return (List<MEClasspathContainer>) fLibrarySelector.getElements();
	}

	private void updateDescription(IClasspathEntry entry) {
		String desc = Messages.MELibraryWizardPage_description;
		setDescription(desc);
	}

	// -------- event handling ---------

	private void doDialogFieldChanged(DialogField field) {
		// Only changes to the library selector are handled.
		if (field == fLibrarySelector) {
			// Captured before dependent libraries are added below, so validation sees the user's
			// own checks.
			List checked = getCheckedLibraries();

			selectDependentLibrariesIfNeeded();

			updateStatus(validateSetting(checked));
		}
	}

	/**
	 * Checks every library that is required by one of the currently checked
	 * libraries.
	 */
	private void selectDependentLibrariesIfNeeded() {
		List checked = getCheckedLibraries();
		if (checked == null || checked.isEmpty()) {
			return;
		}

		Set requiredLibraryIds = new HashSet();
		for (Iterator iter = checked.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (element instanceof MEClasspathContainer) {
				MEClasspathContainer container = (MEClasspathContainer) element;
				// A container with no matching Module contributes no requirements and is skipped;
				// only modules directly required by a checked container are collected.
				Module module = ModuleManager.getModuleForCPContainer(container);
				if (module == null)
					continue;
				Module[] requiredModules = ModuleManager
						.getRequiredModules(module);
				for (int i = 0; i < requiredModules.length; i++) {
					// Requirements are gathered as library ids and later compared with each
					// container's portable path string. For example, a required module with
					// library id "melibrary.a.b.c" causes the listed container whose path prints
					// as "melibrary.a.b.c" to be checked.
					requiredLibraryIds.add(requiredModules[i].getMeLibraryId());
				}
			}
		}

		if (requiredLibraryIds.isEmpty()) {
			return;
		}

		List<MEClasspathContainer> allElements = getAllLibraries();
		for (MEClasspathContainer container : allElements) {
			if (requiredLibraryIds.contains(container.getPath()
					.toPortableString())
					&& !fLibrarySelector.isChecked(container)) {
				fLibrarySelector.setChecked(container, true);
			}
		}
	}

	private IStatus validateSetting(List list) {
		// An empty list gives the zero-selection error. In edit mode, more than one checked entry
		// gives the only-one error. Otherwise the status is OK; for example, two checked outside
		// edit mode passes.
		int nEntriesChecked = list.size();
		if (nEntriesChecked == 0) {
			return new StatusInfo(IStatus.ERROR, Messages.MELibraryWizardPage_error_selection_zero);
		}
		if (fIsEditMode && nEntriesChecked > 1) {
			return new StatusInfo(IStatus.ERROR, Messages.MELibraryWizardPage_error_selection_onlyone);
		}

		return new StatusInfo();
	}

	private void doDoubleClicked(ListDialogField field) {
		List selected = fLibrarySelector.getSelectedElements();
		// Acts only when exactly one row is selected; with zero or several rows selected, nothing
		// is toggled.
		if (selected.size() == 1) {
			Object elem = selected.get(0);
			boolean isChecked = fLibrarySelector.isChecked(elem);
			// An unchecked row can always be checked. In edit mode a checked row cannot be
			// unchecked by double-click, which keeps at least that one entry.
			if (!isChecked || !fIsEditMode) {
				fLibrarySelector.setChecked(elem, !isChecked);
			}
		}

		// Runs whether or not a row was toggled, so the row highlight never lingers after a
		// double-click.
		clearSelection();
	}

	// -------- creation ---------------------------------------------

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		LayoutUtil.doDefaultLayout(composite, new DialogField[] { fLibrarySelector }, true);
		LayoutUtil.setHorizontalGrabbing(fLibrarySelector.getListControl(null));

		Dialog.applyDialogFont(composite);
		setControl(composite);
	}

	public boolean finish() {
		return true;
	}

	// -------- IClasspathContainerPage ---------------------------------

	public IClasspathEntry getSelection() {
		IClasspathEntry[] newContainers = getNewContainers();
		// Returns the entry for the first checked container in getCheckedElements order, or null
		// when nothing is checked.
		return !Util.isNullOrEmpty(newContainers) ? newContainers[0] : null;
	}

	public IClasspathEntry[] getNewContainers() {
		// Each checked element is cast to MEClasspathContainer, so the list must hold only those,
		// as initialize provides. The result array has one entry per checked element, in list
		// order.
		List checked = fLibrarySelector.getCheckedElements();
		IClasspathEntry[] res = new IClasspathEntry[checked.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = ((MEClasspathContainer) checked.get(i))
					.asIClasspathEntry();
		}
		return res;
	}

	public void setSelection(IClasspathEntry containerEntry) {
	}

	// -------- IClasspathContainerPageExtension ------------------------
	public void initialize(IJavaProject project, IClasspathEntry[] allEntries) {
		// The containers returned for allEntries replace the whole list, and any earlier checks go
		// with them.
		MEClasspathContainer[] missingMEClasspathContainers = MEClasspathContainerManager
				.getMissingMEClasspathContainers(allEntries);

		fLibrarySelector.setElements(Arrays.asList(missingMEClasspathContainers));
	}

	protected void clearSelection() {
		try {
			if (!clearingSelection) {
				// A selection whose isEmpty always returns true, so passing it to selectElements
				// deselects every row.
				ISelection selection = new ISelection() {
					public boolean isEmpty() {
						return true;
					}
				};
				clearingSelection = true;

				fLibrarySelector.selectElements(selection);
			}
		} finally {
			// Resets the guard in a finally block, so it is cleared even if selectElements throws.
			clearingSelection = false;
		}
	}

	// -------------------------------------------------------------------------
	private class LibraryListAdapter implements IListAdapter,
			IDialogFieldListener {

		public void customButtonPressed(ListDialogField field, int index) {
		}

		public void dialogFieldChanged(DialogField field) {
			doDialogFieldChanged(field);
		}

		public void selectionChanged(ListDialogField field) {
		}

		public void doubleClicked(ListDialogField field) {
			doDoubleClicked(field);
		}
	}

	private class LibraryLabelProvider implements ILabelProvider {

		public Image getImage(Object element) {
			return null;
		}

		public String getText(Object element) {
			// Elements that are not containers get null text; containers show their description.
			String text = null;
			if (element instanceof MEClasspathContainer) {
				text = ((MEClasspathContainer) element).getDescription();
			}
			return text;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	}

}
