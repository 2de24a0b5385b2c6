package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;

import org.eclipse.swt.widgets.Composite;

/**
 * A field editor for a path type preference. A dialog allows the user to choose a path.
 */
public class PathFieldEditor extends ClasspathFieldEditor {
	public final static String DEFAULT_DIR_LABEL = Messages.PathFieldEditor_label_default_dir;

	private String lastPath;

	/**
	 * Sole constructor for subclasses only.
	 */
	protected PathFieldEditor() {
		super();
	}

	/**
	 * Creates a path field editor.
	 * 
	 * @param name
	 *            name of the preference
	 * @param labelText
	 *            text in the label
	 * @param parent
	 *            parent composite
	 */
	public PathFieldEditor(String name, String labelText, Composite parent) {
		this(name, labelText, new ListButtonDetails(DEFAULT_DIR_LABEL, null, 
				ListButtonDetails.DEFAULT_REMOVE_LABEL, ListButtonDetails.DEFAULT_MOVEUP_LABEL, 
				ListButtonDetails.DEFAULT_MOVEDOWN_LABEL), parent);
	}

	/**
	 * Creates a path field editor.
	 * 
	 * @param name
	 *            name of the preference
	 * @param labelText
	 *            text in the label
	 * @param addButton
	 *            labels of the list buttons
	 * @param parent
	 *            parent composite
	 */
	public PathFieldEditor(String name, String labelText, ListButtonDetails addButton,
			Composite parent) {
		super(name, labelText, addButton, parent);
	}

	/**
	 * Asks the user for a directory and inserts it after the current selection.
	 */
	protected void add1Pressed() {
		setPresentsDefaultValue(false);
		String dir = getNewDir();
		if (dir != null) {
			int index = list.getSelectionIndex();
			if (index >= 0)
				list.add(dir, index + 1);
			else
				list.add(dir, 0);
			selectionChanged();
		}
	}
}
