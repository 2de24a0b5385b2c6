/*
 * Static factories that build JDT dialog fields, fill them into a parent grid composite and attach
 * the given listener, so wizard pages get combos, checkboxes, text fields, browse fields, editable
 * lists and separators laid out the same way. Combos, checkboxes and plain text fields use two
 * columns, and the text field adds an empty third cell. Browse fields and lists use three columns.
 * Button labels come from Messages and are shared through the static arrays below.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.Messages;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;

import java.util.LinkedList;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class DialogFieldUtil
{

  public static String BUTTON_ADD     = Messages.DialogFieldUtil_button_add_label;
  public static String BUTTON_BROWSE  = Messages.DialogFieldUtil_button_browse_label;
  public static String BUTTON_REMOVE  = Messages.DialogFieldUtil_button_remove_label;
  public static String BUTTON_UP      = Messages.DialogFieldUtil_button_up_label;
  public static String BUTTON_DOWN    = Messages.DialogFieldUtil_button_down_label;
  public static String BUTTON_EDIT    = Messages.DialogFieldUtil_button_edit_label;

  /**
   * The arrays copy the label values when the class initializes, so reassigning a BUTTON_ field
   * later does not change them.
   */
  public static String[] BUTTONS_LIST_ALL =
  {
      BUTTON_ADD,
      BUTTON_EDIT,
      BUTTON_REMOVE,
      BUTTON_UP,
      BUTTON_DOWN,
  };

  /**
   * Index order matters: createListControl relies on Edit being at index 1 and Remove at index 2.
   */
  public static String[] BUTTONS_LIST_EDITING =
  { 
      BUTTON_ADD, 
      BUTTON_EDIT,
      BUTTON_REMOVE, 
  };

  public static ComboDialogField createCombo(Composite composite,
      IDialogFieldListener adapter, String labelText, String[] items,
      int initialSelection, boolean fixed)
  {
    // A fixed combo adds SWT.READ_ONLY so only the listed items can be chosen; otherwise the
    // drop-down also accepts typed text.
    int flags = 0;
    if (fixed)
    {
      flags = SWT.READ_ONLY;
    }
    ComboDialogField combo = new ComboDialogField(
        SWT.DROP_DOWN | flags);
    combo.setLabelText(labelText);
    combo.setItems(items);
    // Out-of-range selections are ignored rather than thrown: with three items, 0 to 2 select an
    // item, while -1 or 3 leave the combo unselected.
    if (initialSelection >= 0
        && initialSelection < items.length)
    {
      combo.selectItem(initialSelection);
    }
    combo.doFillIntoGrid(composite, 2);
    combo.setDialogFieldListener(adapter);
    return combo;
  }

  public static SelectionButtonDialogField createCheckbox(Composite group,
      IDialogFieldListener listener, String msg)
  {
    SelectionButtonDialogField checkbox = new SelectionButtonDialogField(
        SWT.CHECK);
    checkbox.setLabelText(msg);
    checkbox.doFillIntoGrid(group, 2);
    checkbox.setDialogFieldListener(listener);
    return checkbox;
  }

  public static ListDialogField createListControl(Composite composite,
      IListAdapter adapter, ILabelProvider labelProvider,
      String listLabel, String[] columnNames)
  {
    ListDialogField ldf = new ListDialogField(adapter,
        BUTTONS_LIST_EDITING, labelProvider);
    if (listLabel != null)
    {
      ldf.setLabelText(listLabel);
    }
    ldf.setTableColumns(new ListDialogField.ColumnsDescription(
        columnNames, true));
    ldf.doFillIntoGrid(composite, 3);

    Control listControl = ldf.getListControl(composite);
    LayoutUtil.setHorizontalGrabbing(listControl);
    UIUtil.setVerticalGrabbing(listControl);
    // Remove is index 2 in BUTTONS_LIST_EDITING; index 1 is Edit, which starts disabled until a
    // caller enables it.
    ldf.setRemoveButtonIndex(2);
    ldf.setElements(new LinkedList<Object>());
    ldf.enableButton(1, false);
    return ldf;
  }

  public static StringDialogField createTextField(Composite composite,
      IDialogFieldListener adapter, String label, String text)
  {
    StringDialogField dialogField = new StringDialogField();
    // The text is set before the listener is attached, and through setTextWithoutUpdate, so
    // building the field does not report a change.
    dialogField.setTextWithoutUpdate(Util.emptyIfNull(text));
    dialogField.setLabelText(label);
    dialogField.doFillIntoGrid(composite, 2);
    dialogField.setDialogFieldListener(adapter);
    LayoutUtil.setHorizontalGrabbing(dialogField
        .getTextControl(composite));
    // The empty cell fills the third column, keeping this row aligned with the three-column browse
    // fields and lists.
    DialogField.createEmptySpace(composite);
    return dialogField;
  }

  public static StringButtonDialogField createTextFieldWithBrowseButton(
      Composite composite, String label,
      IStringButtonAdapter stringAdapter,
      IDialogFieldListener textAdapter, int maxWidth, String text)
  {
    StringButtonDialogField pathField = new StringButtonDialogField(
        stringAdapter);
    pathField.setLabelText(label);
    pathField.setTextWithoutUpdate(Util.emptyIfNull(text));
    pathField.setButtonLabel(BUTTON_BROWSE);
    pathField.doFillIntoGrid(composite, 3);
    Control control = pathField.getTextControl(composite);
    LayoutUtil.setHorizontalGrabbing(control);
    // A maxWidth of zero or below leaves the text control without a width hint, so it only grabs
    // horizontal space.
    if (maxWidth > 0)
    {
      LayoutUtil.setWidthHint(pathField.getTextControl(composite),
          maxWidth);
    }
    pathField.setDialogFieldListener(textAdapter);
    return pathField;
  }

  public static Separator createSeparator(Composite parent,
      int columnSpan, int height)
  {
    Separator separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
    separator.doFillIntoGrid(parent, columnSpan, height);
    return separator;
  }

  public static void makeReadOnly(StringDialogField stringField,
      boolean readOnly)
  {
    // A readOnly value of true turns editing off; with SWT the text stays visible and selectable.
    Text ctrl = stringField.getTextControl(null);
    if (ctrl != null)
    {
      ctrl.setEditable(!readOnly);
    }
  }

  public static void makeReadOnly(StringButtonDialogField stringField,
      boolean readOnly)
  {
    // Same behaviour as the StringDialogField overload, for fields that carry a Browse button.
    Text ctrl = stringField.getTextControl(null);
    if (ctrl != null)
    {
      ctrl.setEditable(!readOnly);
    }
  }

}
