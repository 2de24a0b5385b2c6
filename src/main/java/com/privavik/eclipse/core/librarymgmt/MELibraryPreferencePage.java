/*
 * Abstract preference page that keeps two maps from Module to editors and, when the module combo
 * changes, brings the selected module's editors to the top of two stacked composites. init must
 * run first because it creates both maps, which updateControls and performDefaults read.
 * performDefaults reloads the default value into every editor in both maps.
 */
package com.privavik.eclipse.core.librarymgmt;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import com.privavik.eclipse.core.ui.preference.LibraryFieldEditor;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class MELibraryPreferencePage extends PreferencePage implements
    IWorkbenchPreferencePage {
  /**
   * Values are cast to MELibraryFieldEditor when read, so every value put here must be of that
   * type.
   */
  protected HashMap libraryEditorMap;

  /**
   * Values are cast to LibraryFieldEditor when read, so every value put here must be of that type.
   */
  protected HashMap tagLibraryEditorMap;

  public void init(IWorkbench workbench) {
    libraryEditorMap = new HashMap();
    tagLibraryEditorMap = new HashMap();
  }

  /**
   * Returns null when the combo has no selection (index -1). Otherwise the index must be in range
   * of modules.
   */
  protected Module getSelectedModule(Module[] modules, ComboDialogField cdf) {
    Module module = null;
    int selectedIndex = cdf.getSelectionIndex();
    if (selectedIndex > -1)
      module = modules[selectedIndex];
    return module;
  }

  protected void updateControls(Module module, Composite libraryComposite,
      StackLayout libraryStackLayout, Composite tagLibraryComposite,
      StackLayout tagLibraryStackLayout) {
    // A module with no editor in a map leaves that stack's current top control unchanged.
    MELibraryFieldEditor moduleLibraryEditor = (MELibraryFieldEditor) libraryEditorMap
        .get(module);
    if (moduleLibraryEditor != null) {
      libraryStackLayout.topControl = (moduleLibraryEditor.getParentComposite());
      // layout() is needed so the StackLayout actually shows the new topControl.
      libraryComposite.layout();
    }
    LibraryFieldEditor moduleTagLibraryEditor = (LibraryFieldEditor) tagLibraryEditorMap
        .get(module);
    if (moduleTagLibraryEditor != null) {
      tagLibraryStackLayout.topControl = (moduleTagLibraryEditor
          .getParentComposite());
      tagLibraryComposite.layout();
    }
  }

  protected void initModules(ComboDialogField cdf, Module[] modules) {
    String[] moduleNames = new String[modules.length];
    for (int i = 0; i < modules.length; i++) {
      moduleNames[i] = modules[i].getName();
    }
    // The combo items follow the order of modules, so a selection index maps straight back into
    // the array in getSelectedModule.
    cdf.setItems(moduleNames);
    cdf.selectItem(0);
  }

  protected void doModuleSelected(Module[] modules, ComboDialogField cdf,
      Composite libraryComposite, StackLayout libraryStackLayout,
      Composite tagLibraryComposite, StackLayout tagLibraryStackLayout) {
    Module module = getSelectedModule(modules, cdf);
    updateControls(module, libraryComposite, libraryStackLayout,
        tagLibraryComposite, tagLibraryStackLayout);
  }

  /**
   * Overridden with an empty body so the base page does not re-enable the apply button that
   * createControl disabled.
   */
  protected void updateApplyButton() {
    // intentionally does nothing
  }

  protected void disableApplyButton() {
    Button applyButton = getApplyButton();
    if (applyButton != null)
      applyButton.setEnabled(false);
  }

  public void createControl(Composite parent) {
    super.createControl(parent);
    // Runs after super.createControl because the apply button exists only once the controls are
    // built.
    disableApplyButton();
  }

  protected void performDefaults() {
    Collection fields = libraryEditorMap.values();
    Iterator iter = fields.iterator();
    while (iter.hasNext()) {
      MELibraryFieldEditor field = (MELibraryFieldEditor) iter.next();
      field.loadDefault();
    }
    fields = tagLibraryEditorMap.values();
    iter = fields.iterator();
    while (iter.hasNext()) {
      LibraryFieldEditor field = (LibraryFieldEditor) iter.next();
      field.loadDefault();
    }
  }
}
