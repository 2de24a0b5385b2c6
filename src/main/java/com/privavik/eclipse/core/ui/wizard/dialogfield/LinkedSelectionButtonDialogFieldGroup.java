/*
 * Extends a selection-button group so that each button gets a hyperlink right after it in the same
 * composite. Clicking the link opens a URL in an external browser. Each link's label and URL are
 * taken from two arrays at the button's index.
 */
package com.privavik.eclipse.core.ui.wizard.dialogfield;

import com.privavik.eclipse.core.util.UIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class LinkedSelectionButtonDialogFieldGroup extends
        MESelectionButtonDialogFieldGroup {

    /**
     * Link labels, indexed the same way as the button label texts, so this array must have an
     * entry for every button index.
     */
    private String[] linkNames;

    /**
     * Target URLs matching linkNames by index. Each one is read only when its link is clicked.
     */
    private String[] linkURLs;

    public LinkedSelectionButtonDialogFieldGroup(int buttonStyle,
            String[] labelTexts, String[] pLinkNames, String[] pLinkURLs,
            int sizeHint) {
        super(buttonStyle, labelTexts, sizeHint * 2);
        linkNames = pLinkNames;
        linkURLs = pLinkURLs;
    }

    protected Button createSelectionButton(final int index, Composite group,
            SelectionListener listener) {
        Button button = super.createSelectionButton(index, group, listener);

        // The link is added to the group right after the super call, so each button is followed by
        // its own link in the group's child order.
        Link link = new Link(group, SWT.NONE);
        link.setText(new StringBuffer("<a>").append(linkNames[index]).append(
                "</a>       ").toString());

        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // index is the final parameter captured by the listener, so each link opens the
                // URL at its own button's index.
                UIUtil.openInExternalBrowser(linkURLs[index]);
            }
        });

        return button;
    }

}
