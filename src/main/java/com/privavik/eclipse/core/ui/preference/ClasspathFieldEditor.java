/*
 * Preference list editor for a classpath. Its first add button opens a multi-select file dialog
 * filtered to JAR/ZIP archives, and its second opens a directory dialog; both insert the chosen
 * full paths into the inherited list widget. The two dialogs share lastPath, so each starts in the
 * folder last picked if that folder still exists on disk. After inserting, selectionChanged
 * refreshes the button enablement and fires a value change, while storing and parsing are
 * inherited from ListFieldEditor.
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

public class ClasspathFieldEditor extends ListFieldEditor
{
    public static final String DEFAULT_ADDJARZIP_LABEL = Messages.ClasspathFieldEditor_label_default_addjarzip;
    public static final String DEFAULT_ADDDIR_LABEL = Messages.ClasspathFieldEditor_label_default_adddir;

    /**
     * Folder the next dialog opens in, shared by getNewJarZip and getNewDir; null until a choice
     * has been made.
     */
    private String lastPath;

    protected ClasspathFieldEditor()
    {
        super();
    }

    public ClasspathFieldEditor(String name, String labelText, Composite parent)
    {
        // Supplies labels for all five buttons: JAR/ZIP add, directory add, remove, move up and
        // move down.
        this(name, labelText, new ListButtonDetails( //
            DEFAULT_ADDJARZIP_LABEL, //
            DEFAULT_ADDDIR_LABEL, //
            ListButtonDetails.DEFAULT_REMOVE_LABEL, //
            ListButtonDetails.DEFAULT_MOVEUP_LABEL, //
            ListButtonDetails.DEFAULT_MOVEDOWN_LABEL), //
            parent);
    }

    public ClasspathFieldEditor(String name, String labelText, ListButtonDetails details, Composite parent)
    {
        super(name, labelText, details, parent);
    }

    public void store()
    {
        super.store();
    }

    /**
     * Returns the JAR/ZIP files selected from the file system, with paths appropriate to store in the preference store, or
     * an empty array if cancelled
     */
    protected String[] getNewJarZip()
    {
        FileDialog fileDialog = new FileDialog(addButton1.getShell(), SWT.MULTI);
        String[] names = new String[] { Messages.ClasspathFieldEditor_filternames_newjarzip_1, Messages.ClasspathFieldEditor_filternames_newjarzip_2 };
        fileDialog.setFilterNames(names);
        String[] extensions = new String[] { "*.jar;*.zip", "*.*" };
        fileDialog.setFilterExtensions(extensions);
        if (lastPath != null && new File(lastPath).exists())
        {
            fileDialog.setFilterPath(lastPath);
        }
        // open returns the full path of the first selected file, or null on cancel; only its
        // parent folder is used, because getFileNames gives bare names relative to it.
        String fullFileName = fileDialog.open();
        if (fullFileName == null)
        {
            return new String[0];
        }

        String[] fileNames = fileDialog.getFileNames();

        List<String> allFileNames = new ArrayList<String>(fileNames.length);

        // Example: if open returns /opt/lib/a.jar and the names are a.jar and b.zip, the result is
        // /opt/lib/a.jar and /opt/lib/b.zip.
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

    /**
     * Returns a directory selected from the file system, with a path appropriate to store in the preference store, or
     * <code>null</code> if cancelled
     */
    protected String getNewDir()
    {
        DirectoryDialog dirDialog = new DirectoryDialog(addButton1.getShell());
        if (lastPath != null && new File(lastPath).exists())
        {
            dirDialog.setFilterPath(lastPath);
        }
        String dir = dirDialog.open();
        if (dir != null)
        {
            dir = dir.trim();
            // A blank dialog result is treated like a cancel and leaves lastPath unchanged.
            if (dir.length() == 0)
            {
                return null;
            }
            lastPath = dir;
        }
        return dir;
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
            // New entries go in at the selected row's index, pushing that row down, or at the top
            // when row 0 or nothing is selected; target keeps growing so several files keep the
            // dialog's order.
            int target = (index > 0) ? index : 0;
            for (int i = 0; i < newInputObjects.length; i++)
            {
                list.add(newInputObjects[i], target++);
            }
            selectionChanged();
        }
    }

    protected void add2Pressed()
    {
        setPresentsDefaultValue(false);
        String newInputObject = getNewDir();
        if (newInputObject != null)
        {
            int index = list.getSelectionIndex();
            // A directory goes just after the selected row, for example at 3 when row 2 is
            // selected, or at the top when nothing is selected.
            if (index >= 0)
            {
                list.add(newInputObject, index + 1);
            }
            else
            {
                list.add(newInputObject, 0);
            }
            selectionChanged();
        }
    }
}
