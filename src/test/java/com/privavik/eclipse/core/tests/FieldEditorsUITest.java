/*
 * UI tests that build each path list editor in a throwaway shell and check its button labels. They
 * then drive its buttons and compare the editor's ';'-joined string value and the store's contents
 * after each step. Each test disposes its shell in a finally block, so widgets never outlive the
 * test.
 */
package com.privavik.eclipse.core.tests;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.privavik.eclipse.core.ui.preference.ClasspathFieldEditor;
import com.privavik.eclipse.core.ui.preference.LibraryFieldEditor;
import com.privavik.eclipse.core.ui.preference.ListButtonDetails;
import com.privavik.eclipse.core.ui.preference.ListFieldEditor;
import com.privavik.eclipse.core.ui.preference.PathFieldEditor;

/**
 * The path list editors.
 */
public class FieldEditorsUITest {

	/**
	 * Assumes every child of the box is a Button; any other child makes the cast fail.
	 */
	static String[] buttonLabels(Composite box) {
		Control[] children = box.getChildren();
		String[] labels = new String[children.length];
		for (int i = 0; i < children.length; i++)
			labels[i] = ((Button) children[i]).getText();
		return labels;
	}

	@Test
	public void listEditorAddsRemovesMovesAndStores() throws Exception {
		Shell shell = new Shell();
		try {
			Composite parent = new Composite(shell, SWT.NONE);
			parent.setLayout(new GridLayout(2, false));
			ListFieldEditor editor = new ListFieldEditor("paths", "Paths:", parent);
			PreferenceStore store = new PreferenceStore();
			// The default differs from the value, so the later loadDefault check can tell the two
			// apart.
			store.setDefault("paths", "/d/default.jar");
			store.setValue("paths", "/opt/a.jar;/opt/b.jar");
			editor.setPreferenceStore(store);
			editor.load();
			// List items show "name - path", while getStringValue joins the paths with ';'.
			assertEquals(Arrays.asList(new String[] { "a.jar - /opt/a.jar", "b.jar - /opt/b.jar" }),
					Arrays.asList(editor.getListControl().getItems()));
			assertEquals(Arrays.asList(new String[] { "Add...", "Add Folder...", "Remove", "Move Up", "Move Down" }),
					Arrays.asList(buttonLabels(editor.getButtonBoxControl(parent))));

			// Add: the input dialog's value goes after the selected item.
			editor.getListControl().setSelection(0);
			UI.whenOpen("New Value", new UI.ShellAction() {
				public void run(Shell dialog) {
					// The typed value is padded with spaces, and the next assertion expects
					// "/opt/c.jar", so the editor must trim input.
					UI.typeIntoEmptyField(dialog, " /opt/c.jar ");
					UI.press(UI.control(dialog, "OK"));
				}
			});
			UI.press(UI.control(parent, "Add..."));
			// With a.jar selected, c.jar goes to index 1: [a, c, b].
			assertEquals("/opt/a.jar;/opt/c.jar;/opt/b.jar", editor.getStringValue());

			// Trace: moving b up gives [a, b, c]; moving a down gives [b, a, c]; removing index 2
			// drops c, so store writes "/opt/b.jar;/opt/a.jar".
			editor.getListControl().setSelection(2);
			UI.press(UI.control(parent, "Move Up"));
			assertEquals("/opt/a.jar;/opt/b.jar;/opt/c.jar", editor.getStringValue());
			editor.getListControl().setSelection(0);
			UI.press(UI.control(parent, "Move Down"));
			assertEquals("/opt/b.jar;/opt/a.jar;/opt/c.jar", editor.getStringValue());
			editor.getListControl().setSelection(2);
			UI.press(UI.control(parent, "Remove"));
			editor.store();
			assertEquals("/opt/b.jar;/opt/a.jar", store.getString("paths"));
			// loadDefault reads the store's default, not the stored value.
			editor.loadDefault();
			assertEquals("/d/default.jar", editor.getStringValue());
			// A " - " inside a file name is kept.
			store.setValue("paths", "/opt/my - lib.jar");
			editor.getListControl().removeAll();
			editor.load();
			assertEquals("/opt/my - lib.jar", editor.getStringValue());

			// Details without a Remove label give an editor without that button.
			ListFieldEditor addOnly = new ListFieldEditor("other", "Other:",
					new ListButtonDetails("Add...", null, null, null, null), parent);
			assertEquals(Arrays.asList(new String[] { "Add..." }),
					Arrays.asList(buttonLabels(addOnly.getButtonBoxControl(parent))));
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void pathEditorsOfferTheirOwnButtons() throws Exception {
		Shell shell = new Shell();
		try {
			Composite parent = new Composite(shell, SWT.NONE);
			parent.setLayout(new GridLayout(2, false));
			// Each editor type has its own button set, compared in order.
			ClasspathFieldEditor classpath = new ClasspathFieldEditor("cp", "Classpath:", parent);
			assertEquals(Arrays.asList(new String[] { "Add JAR/ZIP...", "Add Folder...", "Remove", "Move Up", "Move Down" }),
					Arrays.asList(buttonLabels(classpath.getButtonBoxControl(parent))));
			PathFieldEditor paths = new PathFieldEditor("dirs", "Folders:", parent);
			assertEquals(Arrays.asList(new String[] { "Add Folder...", "Remove", "Move Up", "Move Down" }),
					Arrays.asList(buttonLabels(paths.getButtonBoxControl(parent))));
			LibraryFieldEditor jars = new LibraryFieldEditor("jars", "Jars:", parent, LibraryFieldEditor.JAR_MODE);
			assertEquals(Arrays.asList(new String[] { "Add JAR/ZIP...", "Remove" }),
					Arrays.asList(buttonLabels(jars.getButtonBoxControl(parent))));
			LibraryFieldEditor tlds = new LibraryFieldEditor("tlds", "Tags:", parent, LibraryFieldEditor.TLD_MODE);
			assertEquals(Arrays.asList(new String[] { "Add TLD...", "Remove" }),
					Arrays.asList(buttonLabels(tlds.getButtonBoxControl(parent))));
			// The store is loaded first, so the added file joins an existing item.
			PreferenceStore store = new PreferenceStore();
			store.setValue("tlds", "/t/a.tld");
			tlds.setPreferenceStore(store);
			tlds.load();
			// Add: the native file dialog, whose folder the next dialog opens in.
			java.io.File dir = UI.tempDir("tlds");
			new java.io.File(dir, "c.tld").createNewFile();
			// The path handed to NativeDialogs is the file the "Add TLD..." press is expected to
			// add, as the next assertion shows.
			NativeDialogs.answerWith(new java.io.File(dir, "c.tld").getPath());
			UI.press(UI.control(tlds.getButtonBoxControl(parent), "Add TLD..."));
			// With no row selected, the new file lands at the front, before /t/a.tld.
			assertEquals(dir.getPath() + "/c.tld;/t/a.tld", tlds.getStringValue());
			// lastPath is read reflectively and must hold the chosen file's folder.
			assertEquals(dir.getPath(), UI.field(LibraryFieldEditor.class, "lastPath", tlds));
			// Index 1 is /t/a.tld, so after removal the store keeps only c.tld.
			tlds.getListControl().setSelection(1);
			UI.press(UI.control(tlds.getButtonBoxControl(parent), "Remove"));
			tlds.store();
			assertEquals(dir.getPath() + "/c.tld", store.getString("tlds"));
		} finally {
			shell.dispose();
		}
	}
}
