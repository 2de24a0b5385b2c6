package com.privavik.eclipse.core.tests;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Finds and drives the controls of the workbench, dialogs and wizards in the UI tests.
 */
public class UI {

	/**
	 * The first control of the type in the tree of controls under control.
	 */
	static Control find(Control control, Class type) {
		List controls = controls(control);
		for (int i = 0; i < controls.size(); i++)
			if (type.isInstance(controls.get(i)))
				return (Control) controls.get(i);
		return null;
	}

	/**
	 * The control and every control under it, each before its children.
	 */
	static List controls(Control control) {
		List result = new ArrayList();
		result.add(control);
		for (int i = 0; i < result.size(); i++)
			if (result.get(i) instanceof Composite)
				result.addAll(i + 1, Arrays.asList(((Composite) result.get(i)).getChildren()));
		return result;
	}

	static Table findTable(Control control) {
		return (Table) find(control, Table.class);
	}

	static void check(Table table, int index, boolean checked) {
		TableItem item = table.getItem(index);
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		table.notifyListeners(SWT.Selection, event);
	}

	static Object field(Class type, String name, Object owner) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	interface ShellAction {
		void run(Shell shell);
	}

	/**
	 * Runs the action on the shell whose title starts with title once it is open; for the modal
	 * dialogs the test opens.
	 */
	static void whenOpen(final String title, final ShellAction action) {
		final Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			int tries;

			public void run() {
				Shell[] shells = display.getShells();
				for (int i = shells.length - 1; i >= 0; i--) {
					if (shells[i].getText().startsWith(title) && shells[i].isVisible() && !isWorkbenchWindow(shells[i])) {
						action.run(shells[i]);
						return;
					}
				}
				// After 15 seconds every open dialog is closed (cancelled), so a test never hangs.
				if (++tries > 50) {
					for (int i = 0; i < shells.length; i++)
						if (!isWorkbenchWindow(shells[i]))
							shells[i].close();
					return;
				}
				display.timerExec(300, this);
			}
		});
	}

	static boolean isWorkbenchWindow(Shell shell) {
		org.eclipse.ui.IWorkbenchWindow[] windows = org.eclipse.ui.PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i].getShell() == shell)
				return true;
		return false;
	}

	/**
	 * Selects the tree item at the path of labels, expanding the items above it.
	 */
	static void selectInTree(Shell dialog, String[] labels) {
		Tree tree = (Tree) find(dialog, Tree.class);
		TreeItem[] items = tree.getItems();
		for (int depth = 0; depth < labels.length; depth++) {
			for (int i = 0; i < items.length; i++) {
				if (!labels[depth].equals(items[i].getText()))
					continue;
				Event event = new Event();
				event.item = items[i];
				if (depth == labels.length - 1) {
					tree.setSelection(items[i]);
					tree.notifyListeners(SWT.Selection, event);
					return;
				}
				tree.notifyListeners(SWT.Expand, event);
				items[i].setExpanded(true);
				items = items[i].getItems();
				break;
			}
		}
	}

	static void press(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The button or link of the text under control.
	 */
	static Control control(Control control, String text) {
		List controls = controls(control);
		for (int i = 0; i < controls.size(); i++) {
			Object found = controls.get(i);
			if ((found instanceof Button && text.equals(((Button) found).getText()))
					|| (found instanceof Link && ((Link) found).getText().indexOf(text) >= 0))
				return (Control) found;
		}
		return null;
	}

	/**
	 * Types the text into the last empty text field under control.
	 */
	static void typeIntoEmptyField(Control control, String text) {
		List texts = new ArrayList();
		collect(control, texts);
		for (int i = texts.size() - 1; i >= 0; i--) {
			Text field = (Text) texts.get(i);
			if (field.getText().length() == 0 && field.getEditable()) {
				field.setText(text);
				return;
			}
		}
	}

	static void collect(Control control, List texts) {
		collect(control, texts, null);
	}

	/**
	 * The text fields under control, or with a label the buttons of that label.
	 */
	static void collect(Control control, List found, String buttonText) {
		List controls = controls(control);
		for (int i = 0; i < controls.size(); i++) {
			Object next = controls.get(i);
			if (buttonText == null ? next instanceof Text
					: next instanceof Button && buttonText.equals(((Button) next).getText()))
				found.add(next);
		}
	}

	static void spin() {
		Display display = Display.getCurrent();
		for (int i = 0; i < 50; i++)
			while (display.readAndDispatch())
				;
	}

	static File tempDir(String name) {
		File dir = new File(System.getProperty("java.io.tmpdir"), name + System.nanoTime());
		dir.mkdirs();
		return dir;
	}

}
