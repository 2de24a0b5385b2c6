package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * List editor whose items display as "name - path" but are stored as plain paths joined by the
 * field separator. Buttons appear only for labels that ListButtonDetails provides.
 */
public class ListFieldEditor extends ListEditor
{
    public static final char DEFAULT_FIELD_SEPARATOR = ';';

    private Composite parent;

    /**
     * The list widget; <code>null</code> if none (before creation or after disposal).
     */
    protected List list;

    private ListButtonDetails buttonDetails;

    /**
     * The composite holding the button; <code>null</code> if none (before creation or after disposal).
     */
    protected Composite buttonBox;

    /**
     * The first add button.
     */
    protected Button addButton1;

    /**
     * The second add button.
     */
    protected Button addButton2;

    /**
     * The remove button.
     */
    protected Button removeButton;

    /**
     * The up button.
     */
    protected Button upButton;

    /**
     * The down button.
     */
    protected Button downButton;

    /**
     * The selection listener.
     */
    protected SelectionListener selectionListener;

    protected boolean isDisabled;

    protected char fieldSeparator = DEFAULT_FIELD_SEPARATOR;

    /**
     * Creates a new list field editor
     */
    public ListFieldEditor()
    {}

    /**
     * Creates a list field editor.
     * 
     * @param name
     *            the name of the preference this field editor works on
     * @param labelText
     *            the label text of the field editor
     * @param parent
     *            the parent of the field editor's control
     */
    public ListFieldEditor(String name, String labelText, Composite parent)
    {
        this(name, labelText, new ListButtonDetails(), parent);
    }

    /**
     * Creates a list field editor.
     * 
     * @param name
     *            the name of the preference this field editor works on
     * @param labelText
     *            the label text of the field editor
     * @param parent
     *            the parent of the field editor's control
     */
    public ListFieldEditor(String name, String labelText, ListButtonDetails details, Composite parent)
    {
        // init must run first, because createControl builds the buttons and createButtons reads
        // the details set here.
        init(name, labelText, details);
        createControl(parent);
    }

    protected void init(String name, String labelText, ListButtonDetails buttonDetails)
    {
        init(name, labelText);
        this.buttonDetails = buttonDetails;
    }

    /**
     * Returns the button details
     */
    public ListButtonDetails getButtonDetails()
    {
        return buttonDetails;
    }

    public void disable()
    {
        // Repeated calls do nothing. The selection is cleared so no stale selection remains while
        // disabled.
        if (isDisabled) return;
        getLabelControl().setEnabled(false);
        if (addButton1 != null) addButton1.setEnabled(false);
        if (addButton2 != null) addButton2.setEnabled(false);
        if (removeButton != null) removeButton.setEnabled(false);
        if (upButton != null) upButton.setEnabled(false);
        if (downButton != null) downButton.setEnabled(false);
        list.setEnabled(false);
        list.deselectAll();
        isDisabled = true;
    }

    public void enable()
    {
        if (!isDisabled) return;
        getLabelControl().setEnabled(true);
        if (addButton1 != null) addButton1.setEnabled(true);
        if (addButton2 != null) addButton2.setEnabled(true);
        if (removeButton != null) removeButton.setEnabled(true);
        if (upButton != null) upButton.setEnabled(true);
        if (downButton != null) downButton.setEnabled(true);
        list.setEnabled(true);
        list.deselectAll();
        isDisabled = false;
    }

    public int getItemCount()
    {
        return list.getItemCount();
    }

    public void updateList(String value)
    {
        updateList(parseString(value));
    }

    public void updateList(String[] items)
    {
        list.setItems(items);
    }

    /**
     * Notifies that the first add button has been pressed.
     */
    protected void add1Pressed()
    {
        setPresentsDefaultValue(false);
        String input = getNewInputObject();
        if (input != null)
        {
            int index = list.getSelectionIndex();
            if (index >= 0)
                list.add(input, index + 1);
            else
                list.add(input, 0);
            selectionChanged();
        }
    }

    /**
     * Notifies that the second add button has been pressed.
     */
    protected void add2Pressed()
    {
        setPresentsDefaultValue(false);
        String input = getNewInputObject();
        if (input != null)
        {
            int index = list.getSelectionIndex();
            if (index >= 0)
                list.add(input, index + 1);
            else
                list.add(input, 0);
            selectionChanged();
        }
    }

    protected void adjustForNumColumns(int numColumns)
    {
        ((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
        ((GridData) list.getLayoutData()).horizontalSpan = numColumns - 1;
    }

    /**
     * Creates the All buttons for this field editor in the given parent control.
     */
    protected void createButtons(Composite box)
    {
        if (getButtonDetails().hasAddButton1Label())
        {
            addButton1 = createPushButton(box, getButtonDetails().getAddButton1Label());
        }

        if (getButtonDetails().hasAddButton2Label())
        {
            addButton2 = createPushButton(box, getButtonDetails().getAddButton2Label());
        }

        if (getButtonDetails().hasRemoveButtonLabel())
        {
            removeButton = createPushButton(box, getButtonDetails().getRemoveButtonLabel());
        }

        if (getButtonDetails().hasMoveUpButton1Label())
        {
            upButton = createPushButton(box, getButtonDetails().getMoveUpButtonLabel());
        }

        if (getButtonDetails().hasMoveDownButton1Label())
        {
            downButton = createPushButton(box, getButtonDetails().getMoveDownButtonLabel());
        }
    }

    protected Button createPushButton(Composite box, String label)
    {
        Button button = new Button(box, SWT.PUSH);
        button.setText(label);
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        button.addSelectionListener(getSelectionListener());
        return button;
    }

    public void createSelectionListener()
    {
        selectionListener = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                Widget widget = event.widget;
                // One listener serves the list and every button, dispatching on the event's
                // widget. A button that was not created stays null and never matches.
                if (widget == addButton1)
                {
                    add1Pressed();
                }
                else if (widget == addButton2)
                {
                    add2Pressed();
                }
                else if (widget == removeButton)
                {
                    removePressed();
                }
                else if (upButton != null && widget == upButton)
                {
                    upPressed();
                }
                else if (downButton != null && widget == downButton)
                {
                    downPressed();
                }
                else if (widget == list)
                {
                    selectionChanged();
                }
            }
        };
    }

    protected void doFillIntoGrid(Composite parent, int numColumns)
    {
        Control control = getLabelControl(parent);
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns;
        control.setLayoutData(gd);

        // The list must exist before the button box, because getButtonBoxControl calls
        // selectionChanged, which reads the list.
        list = getListControl(parent);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalSpan = numColumns - 1;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        list.setLayoutData(gd);

        buttonBox = getButtonBoxControl(parent);
        gd = new GridData();
        gd.verticalAlignment = GridData.BEGINNING;
        buttonBox.setLayoutData(gd);
    }

    protected void doLoad()
    {
        if (list != null)
        {
            String[] items = parseString(getPreferenceStore().getString(getPreferenceName()));
            // Items are appended to whatever the list already holds; doLoadDefault clears the list
            // first.
            for (int i = 0; i < items.length; i++)
            {
                list.add(items[i]);
            }
        }
    }

    public void doLoadDefault()
    {
        if (list != null)
        {
            list.removeAll();
            String[] items = parseString(getPreferenceStore().getDefaultString(getPreferenceName()));
            for (int i = 0; i < items.length; i++)
            {
                list.add(items[i]);
            }
        }
    }

    protected void doStore()
    {
        String s = createList(list.getItems());
        // A subclass returning null from createList leaves the stored value as it was.
        if (s != null) getPreferenceStore().setValue(getPreferenceName(), s);
    }

    /**
     * Notifies that the Down button has been pressed.
     */
    protected void downPressed()
    {
        swap(false);
    }

    public Composite getButtonBoxControl(Composite parent)
    {
        if (buttonBox == null)
        {
            buttonBox = new Composite(parent, SWT.NULL);
            GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            layout.verticalSpacing = 3;
            buttonBox.setLayout(layout);
            // Buttons are created once per box. The dispose listener clears every button field, so
            // a later call builds a fresh box.
            createButtons(buttonBox);
            buttonBox.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent event)
                {
                    addButton1 = null;
                    addButton2 = null;
                    removeButton = null;
                    upButton = null;
                    downButton = null;
                    buttonBox = null;
                }
            });
        }
        else
        {
            checkParent(buttonBox, parent);
        }

        // This runs on every call, so button enablement matches the current list and selection.
        selectionChanged();
        return buttonBox;
    }

    public List getListControl()
    {
        return list;
    }

    public List getListControl(Composite parent)
    {
        if (list == null)
        {
            list = new List(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
            list.addSelectionListener(getSelectionListener());
            list.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent event)
                {
                    // Clearing the field lets getListControl build a new list after disposal.
                    list = null;
                }
            });
        }
        else
        {
            checkParent(list, parent);
        }

        return list;
    }

    public int getNumberOfControls()
    {
        // The label sits on its own row, then the list and button box share one;
        // adjustForNumColumns relies on this layout.
        return 2;
    }

    /**
     * Returns the selection listener shared by the list and the buttons, creating it if needed.
     * 
     * @return the selection listener
     */
    protected SelectionListener getSelectionListener()
    {
        // Created lazily, so the list and all buttons share one instance.
        if (selectionListener == null) createSelectionListener();
        return selectionListener;
    }

    /**
     * Returns this field editor's shell.
     * 
     * @return the shell, or <code>null</code> if the first add button has not been created
     */
    protected Shell getShell()
    {
        if (addButton1 == null) { return null; }
        return addButton1.getShell();
    }

    /**
     * Notifies that the Remove button has been pressed.
     */
    protected void removePressed()
    {
        setPresentsDefaultValue(false);

        int[] selection = list.getSelectionIndices();
        // A selection is remembered for reselecting after removal only when exactly one item was
        // selected.
        int selectionIndex = selection.length == 1 ? selection[0] : -1;
        // Removed in one call: this SWT selects a neighbouring row after each single removal.
        list.remove(selection);
        int size = list.getItemCount();
        if (selectionIndex >= 0 && size > 0)
        {
            // Removing the last item moves the selection to the new last one. Example: with 3
            // items, removing index 2 leaves 2 items and selects index 1.
            if (selectionIndex == size) selectionIndex = size - 1;
            list.select(selectionIndex);
        }
        selectionChanged();
    }

    /**
     * Invoked when the selection in the list has changed.
     * <p>
     * The default implementation of this framework method updates the enablement of the Remove, Up, and Down buttons. Subclasses may
     * override.
     * </p>
     */
    protected void selectionChanged()
    {
        int selectionCount = list.getSelectionCount();

        int index = list.getSelectionIndex();
        int size = list.getItemCount();

        if (removeButton != null) removeButton.setEnabled(index >= 0);
        // Up needs exactly one selected item that is not first; down needs one that is not last.
        // This keeps swap's target inside the list.
        if (upButton != null) upButton.setEnabled(size > 1 && index > 0 && selectionCount == 1);
        if (downButton != null) downButton.setEnabled(size > 1 && index >= 0 && index < size - 1 && selectionCount == 1);
        // Listeners get null old and new values; only the fact of a change is signalled.
        fireValueChanged(getPreferenceName(), null, null);
    }

    public void setFocus()
    {
        if (list != null) list.setFocus();
    }

    /**
     * Move the currently selected item up or down.
     * 
     * @param up
     *            <code>true</code> if the item should move up, and <code>false</code> if it should move down
     */
    protected void swap(boolean up)
    {
        setPresentsDefaultValue(false);
        int index = list.getSelectionIndex();
        int target = up ? index - 1 : index + 1;

        if (index >= 0)
        {
            String[] selection = list.getSelection();
            // Exactly one item must be selected; the up and down buttons are enabled only then.
            Assert.isTrue(selection.length == 1);
            list.remove(index);
            list.add(selection[0], target);
            list.setSelection(target);
        }
        selectionChanged();
    }

    /**
     * Notifies that the Up button has been pressed.
     */
    protected void upPressed()
    {
        swap(true);
    }

    protected String createList(String[] items)
    {
        // The items argument is not used; the value is read from the list through getStringValue.
        return getStringValue();
    }

    /**
     * Creates and returns a new item for the list.
     * <p>
     * This method is called when either add button is pressed. The default implementation of this framework method prompts
     * the user to enter a single string via an <code>InputDialog</code>. Subclasses may override.
     * </p>
     * 
     * @return a new item, or <code>null</code> if none
     */
    protected String getNewInputObject()
    {
        InputDialog inputDialog = new InputDialog(getShell(), Messages.ListFieldEditor_dialog_parameter_input_title, Messages.ListFieldEditor_dialog_parameter_input_message, "", null);//$NON-NLS-1$

        String input = null;
        if (inputDialog.open() == InputDialog.OK) input = inputDialog.getValue();
        // Cancel, or input that is blank after trimming, yields null, so nothing is added.
        if (input == null) { return null; }
        input = input.trim();
        if (input.length() == 0) { return null; }
        return input;
    }

    public char getFieldSeparator()
    {
        return fieldSeparator;
    }

    public void setFieldSeparator(char fieldSeparator)
    {
        this.fieldSeparator = fieldSeparator;
    }

    protected String[] parseString(String stringList)
    {
        // Each stored path is turned into its display form for the list.
        String[] parsed = Util.parseString(stringList, getFieldSeparator());
        for (int i = 0; i < parsed.length; i++)
            parsed[i] = makeDisplayPathString(parsed[i]);
        return parsed;
    }

    protected String makeDisplayPathString(String filePathString)
    {
        Path path = new Path(filePathString);
        String filename = path.lastSegment();
        // Paths with no last segment, such as a root, show the whole path in place of a file name.
        // Example: "/opt/lib/a.jar" displays as "a.jar - /opt/lib/a.jar".
        StringBuffer sb = new StringBuffer(filename != null ? filename : path.toString());
        sb.append(" - ");//$NON-NLS-1$
        // The appended text is the path's portable form, with '/' separators.
        sb.append(path);
        return sb.toString();
    }

    public String getStringValue()
    {
        StringBuffer sb = new StringBuffer();
        int c = list.getItemCount();
        for (int counter = 0; counter < c; counter++)
        {
            String item = list.getItem(counter);
            // This strips the display prefix, keeping everything after the " - " whose rest gives
            // back the whole item, so a " - " inside a file name stays. Items without it, such as
            // paths added through the dialogs, are stored as they appear.
            // Example: "a.jar - /opt/lib/a.jar" is stored as "/opt/lib/a.jar".
            int pos = item.indexOf(" - ");//$NON-NLS-1$
            while (pos >= 0 && !item.equals(makeDisplayPathString(item.substring(pos + 3))))
                pos = item.indexOf(" - ", pos + 1);//$NON-NLS-1$
            sb.append(pos >= 0 ? item.substring(pos + 3) : item);
            // The separator goes only between items, so an empty list stores "" and a single item
            // has no trailing separator.
            if (counter < c - 1) sb.append(getFieldSeparator());
        }
        return sb.toString();
    }
}
