/*
 * Builds a preference page with one module combo above two stacked areas. The module list comes
 * from the plug-in found by PLUGIN_ID. For each module, createContents puts a jar editor into one
 * stack and a tag-library editor into the other, and records both in the maps inherited from
 * MELibraryPreferencePage. All editors share the instance-scope store that init sets. A combo
 * change is handed to the inherited doModuleSelected together with both stacks. performOk writes
 * back every module's editors, not only the one on show.
 */
package com.privavik.eclipse.example.libraries;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.core.runtime.preferences.InstanceScope;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.MELibraryPreferencePage;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.ui.preference.LibraryFieldEditor;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;

/**
 * The library page of a library plug-in: a module combo over one jar editor and one tag-library
 * editor per module.
 */
public class ExampleLibraryPreferencePage extends MELibraryPreferencePage {

	/**
	 * Serves both as the plug-in lookup key in createContents and as the qualifier of the scoped
	 * store. createContents uses the plug-in it finds without a null check, so this must name an
	 * installed plug-in.
	 */
	static final String PLUGIN_ID = "com.privavik.eclipse.example.libraries";

	private Module[] modules;
	private ComboDialogField moduleCombo;
	private Composite libraryComposite;
	private Composite tagLibraryComposite;
	/**
	 * The stack layouts are created with the page so createContents can attach them at once; a
	 * StackLayout shows only its top control.
	 */
	private StackLayout libraryStack = new StackLayout();
	private StackLayout tagLibraryStack = new StackLayout();

	public void init(IWorkbench workbench) {
		super.init(workbench);
		// The plug-in's own preferences, where the library containers read their classpath.
		setPreferenceStore(new ScopedPreferenceStore(new InstanceScope(), PLUGIN_ID));
	}

	protected Control createContents(Composite parent) {
		Plugin plugin = Platform.getPlugin(PLUGIN_ID);
		modules = ModuleManager.getModules(plugin);
		// The classpath variable name is read from the plug-in's Preferences object, not from the
		// page's scoped store, and is passed to every jar editor.
		String cpVar = plugin.getPluginPreferences().getString(MEClasspathContainerManager.MELIB_PREF_CPVARNAME);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		moduleCombo = new ComboDialogField(SWT.READ_ONLY);
		moduleCombo.setLabelText("Module:");
		moduleCombo.doFillIntoGrid(composite, 2);
		libraryComposite = new Composite(composite, SWT.NONE);
		libraryComposite.setLayout(libraryStack);
		libraryComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		tagLibraryComposite = new Composite(composite, SWT.NONE);
		tagLibraryComposite.setLayout(tagLibraryStack);
		tagLibraryComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Children are added in module order, so the i-th child of each stack belongs to
		// modules[i].
		for (int i = 0; i < modules.length; i++) {
			Module module = modules[i];
			Composite jarParent = new Composite(libraryComposite, SWT.NONE);
			// The jar editor's preference key is derived from the module's library id through
			// containerId2ClasspathPreferenceKey, the same id the editor gets as its first
			// argument.
			MELibraryFieldEditor jars = new MELibraryFieldEditor(module.getMeLibraryId(), cpVar,
					MEClasspathContainerManager.containerId2ClasspathPreferenceKey(module.getMeLibraryId()),
					module.getName(), jarParent);
			// The store must be set before load: a JFace field editor with no store loads nothing
			// and would stay empty.
			jars.setPreferenceStore(getPreferenceStore());
			jars.load();
			libraryEditorMap.put(module, jars);
			Composite tldParent = new Composite(tagLibraryComposite, SWT.NONE);
			LibraryFieldEditor tlds = new LibraryFieldEditor(ModuleManager.getModuleTagLibraryPrefKey(module),
					"Tag libraries:", tldParent, LibraryFieldEditor.TLD_MODE);
			tlds.setPreferenceStore(getPreferenceStore());
			tlds.load();
			tagLibraryEditorMap.put(module, tlds);
		}
		// The listener is installed after every editor exists and before initModules fills the
		// combo. Any selection made while filling therefore already reaches doModuleSelected with
		// complete stacks.
		moduleCombo.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				doModuleSelected(modules, moduleCombo, libraryComposite, libraryStack,
						tagLibraryComposite, tagLibraryStack);
			}
		});
		initModules(moduleCombo, modules);
		return composite;
	}

	/**
	 * Stores every editor in both maps, including those hidden in the stacks, so edits to several
	 * modules in one session are all kept. It always returns true, so the page never blocks OK.
	 */
	public boolean performOk() {
		// The raw iterators need the casts below, and those casts must match the types that
		// createContents puts into each map.
		java.util.Iterator iter = libraryEditorMap.values().iterator();
		while (iter.hasNext())
			((MELibraryFieldEditor) iter.next()).store();
		iter = tagLibraryEditorMap.values().iterator();
		while (iter.hasNext())
			((LibraryFieldEditor) iter.next()).store();
		return true;
	}
}
