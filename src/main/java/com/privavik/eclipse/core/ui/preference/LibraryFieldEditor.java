/*
 * Preference list editor for library files that works in one of two modes: JAR_MODE limits its
 * file dialog to JAR/ZIP archives and TLD_MODE to tag library descriptors, each with an all-files
 * choice. The mode constructors supply only an add label and a remove label. Pressing add opens a
 * multi-select dialog, and the chosen files are inserted as full paths into the inherited list.
 * lastPath keeps the folder of the last pick for the next dialog.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class LibraryFieldEditor extends ListFieldEditor
{
    /**
     * Any value other than TLD_MODE gets the JAR/ZIP filters in getFileFilterNames and
     * getFileExtensionFilter.
     */
    public static final int JAR_MODE = 1;
    public static final int TLD_MODE = 2;

    public static final String DEFAULT_ADDJARZIP_LABEL = Messages.LibraryFieldEditor_label_default_addjarzip;
    public static final String DEFAULT_ADDTLD_LABEL = Messages.LibraryFieldEditor_label_default_addtld;

    private int mode = JAR_MODE;
    /**
     * Set only by the details constructor, which the mode constructors reach; the no-argument
     * constructor leaves it null.
     */
    private Composite parentComposite;
    private String lastPath;

    protected LibraryFieldEditor()
    {
        super();
    }

    public LibraryFieldEditor(String name, String labelText, Composite parent, int mode)
    {
        // The add label is picked from the mode argument because setMode only runs after the super
        // constructor has built the controls; null is passed for the second add, up and down
        // labels.
        this(name, labelText, new ListButtonDetails(
            mode == JAR_MODE ? DEFAULT_ADDJARZIP_LABEL : DEFAULT_ADDTLD_LABEL, null, ListButtonDetails.DEFAULT_REMOVE_LABEL, null, null), parent);
        setMode(mode);
    }

    public LibraryFieldEditor(String name, String labelText, Composite parent)
    {
        this(name, labelText, parent, JAR_MODE);
    }

    public LibraryFieldEditor(String name, String labelText, ListButtonDetails details, Composite parent)
    {
        super(name, labelText, details, parent);
        this.parentComposite = parent;
    }

    public void store()
    {
        super.store();
    }

    /**
     * Returns the files selected from the file system, with paths appropriate to store in the preference store, or
     * an empty array if cancelled
     */
    protected String[] getNewJarZip()
    {
        FileDialog fileDialog = new FileDialog(addButton1.getShell(), SWT.MULTI);
        // Filters follow the mode when the dialog opens, so calling setMode after construction
        // changes the file types offered but not the button label.
        fileDialog.setFilterNames(getFileFilterNames(getMode()));
        fileDialog.setFilterExtensions(getFileExtensionFilter(getMode()));
        if (lastPath != null && new File(lastPath).exists())
        {
            fileDialog.setFilterPath(lastPath);
        }
        String fullFileName = fileDialog.open();
        if (fullFileName == null)
        {
            return new String[0];
        }

        String[] fileNames = fileDialog.getFileNames();

        List<String> allFileNames = new ArrayList<String>(fileNames.length);

        // Example: if open returns /web/tags/a.tld and the names are a.tld and b.tld, the result
        // is /web/tags/a.tld and /web/tags/b.tld.
        IPath path = new Path(fullFileName).removeLastSegments(1);

        for (int i = 0; i < fileNames.length; i++)
        {
            String file = fileNames[i].trim();
            if (file.length() != 0)
            {
                // lastPath changes only when the first name is non-blank.
                if (i == 0)
                {
                    lastPath = path.toOSString();
                }

                file = path.append(file).toOSString();
                allFileNames.add(file);
            }
        }

        return allFileNames.toArray(new String[allFileNames.size()]);
    }

    protected void createButtons(Composite box)
    {
        super.createButtons(box);
    }

    protected void add1Pressed()
    {
        setPresentsDefaultValue(false);
        String[] newInputObjects = getNewJarZip();
        if (newInputObjects != null)
        {
            int index = list.getSelectionIndex();

            // Files go in at the selected row's index, or at the top when row 0 or nothing is
            // selected, and stay in the dialog's order.
            int target = (index > 0) ? index : 0;
            for (int i = 0; i < newInputObjects.length; i++)
            {
                list.add(newInputObjects[i], target++);
            }
            selectionChanged();
        }
    }

    public Composite getParentComposite()
    {
        return parentComposite;
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    protected String[] getFileFilterNames(int mode)
    {
        String[] names = null;
        if (mode == TLD_MODE)
        {
            names = new String[] { Messages.LibraryFieldEditor_filternames_tld, Messages.LibraryFieldEditor_filternames_allfiles };
        }
        else
        {
            names = new String[] { Messages.LibraryFieldEditor_filternames_alljar_allzip, Messages.LibraryFieldEditor_filternames_allfiles };
        }
        return names;
    }

    protected String[] getFileExtensionFilter(int mode)
    {
        // The patterns match getFileFilterNames by index, because the dialog pairs each name with
        // the pattern at the same position.
        String[] extensions = null;
        if (mode == TLD_MODE)
        {
            extensions = new String[] { "*.tld", "*.*" };
        }
        else
        {
            extensions = new String[] { "*.jar;*.zip", "*.*" };
        }
        return extensions;
    }
}
