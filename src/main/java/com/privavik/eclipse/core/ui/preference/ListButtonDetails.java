/*
 * Holds up to five optional button labels for a list editor. The no-argument constructor uses the
 * Messages defaults. Each has method reports only whether its label is non-null, so a null label
 * removes that button, as the field editor tests show for an add-only editor.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;

/**
 * The button labels of a list field editor; a null label means that the editor has no such
 * button.
 */
public class ListButtonDetails
{
    /**
     * The defaults are read from Messages once, when this class is initialized.
     */
    public static final String DEFAULT_ADD1_LABEL = Messages.ListButtonDetails_label_default_add_1;
    public static final String DEFAULT_ADD2_LABEL = Messages.ListButtonDetails_label_default_add_2;
    public static final String DEFAULT_REMOVE_LABEL = Messages.ListButtonDetails_label_default_remove;
    public static final String DEFAULT_MOVEUP_LABEL = Messages.ListButtonDetails_label_default_moveup;
    public static final String DEFAULT_MOVEDOWN_LABEL = Messages.ListButtonDetails_labe_default_movedown;

    private String addButton1Label;
    private String addButton2Label;
    private String removeButtonLabel;
    private String moveUpButtonLabel;
    private String moveDownButtonLabel;

    /**
     * With every default label present, the editor gets all five buttons.
     */
    public ListButtonDetails()
    {
        this(DEFAULT_ADD1_LABEL, DEFAULT_ADD2_LABEL, DEFAULT_REMOVE_LABEL, DEFAULT_MOVEUP_LABEL, DEFAULT_MOVEDOWN_LABEL);
    }

    /**
     * Any argument may be null to leave that button out. An empty string is not null, so it still
     * yields a button, just without text.
     */
    public ListButtonDetails(String addButton1Label, String addButton2Label, String removeButtonLabel,
            String moveUpButtonLabel, String moveDownButtonLabel)
    {
        this.addButton1Label = addButton1Label;
        this.addButton2Label = addButton2Label;
        this.removeButtonLabel = removeButtonLabel;
        this.moveUpButtonLabel = moveUpButtonLabel;
        this.moveDownButtonLabel = moveDownButtonLabel;
    }

    /**
     * Only null counts as absent; "" returns true here.
     */
    public boolean hasAddButton1Label()
    {
        return addButton1Label != null;
    }

    public String getAddButton1Label()
    {
        return addButton1Label;
    }

    public boolean hasAddButton2Label()
    {
        return addButton2Label != null;
    }

    public String getAddButton2Label()
    {
        return addButton2Label;
    }

    public boolean hasRemoveButtonLabel()
    {
        return removeButtonLabel != null;
    }

    public String getRemoveButtonLabel()
    {
        return removeButtonLabel;
    }

    /**
     * Tests only moveUpButtonLabel and pairs with getMoveUpButtonLabel.
     */
    public boolean hasMoveUpButton1Label()
    {
        return moveUpButtonLabel != null;
    }

    public String getMoveUpButtonLabel()
    {
        return moveUpButtonLabel;
    }

    /**
     * Tests only moveDownButtonLabel and pairs with getMoveDownButtonLabel.
     */
    public boolean hasMoveDownButton1Label()
    {
        return moveDownButtonLabel != null;
    }

    public String getMoveDownButtonLabel()
    {
        return moveDownButtonLabel;
    }
}
