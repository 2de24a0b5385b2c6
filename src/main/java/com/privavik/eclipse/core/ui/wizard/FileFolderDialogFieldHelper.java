/*
 * Wraps one workspace file or folder path field for a wizard page. The setters record the label,
 * initial text, project and dialog texts, and doFillIntoGrid then builds the field, with or
 * without a Browse button. The getters, browse dialogs and validate all read that field
 * afterwards, so the setters run before doFillIntoGrid, and doFillIntoGrid runs before anything
 * else. Paths are relative to the project when one is set and full workspace paths otherwise. The
 * browse dialogs write text in the same form that getFile and getFolder read back.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.Messages;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.FolderSelectionDialog;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.internal.resources.LocationValidator;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class FileFolderDialogFieldHelper
{

  /**
   * VAL_PATH is used only for its isValidPath check. locationValidator is built once, when the
   * class loads, from the workspace that Util.getWorkspace returns, and validate and validateName
   * share it.
   */
  private static Path VAL_PATH  = new Path("");                                                 //$NON-NLS-1$
  /*
   * LocationValidator lives in the restricted
   * org.eclipse.core.internal.resources package
   */
  @SuppressWarnings("restriction")
  private static LocationValidator locationValidator = new LocationValidator(
      (Workspace) Util.getWorkspace());

  /**
   * When true, validate skips the existence check, so a path for a file or folder that is still to
   * be created passes.
   */
  private boolean                 allowNonExistingResource;
  private String                  initLocation;
  private boolean                 folderMode;
  private IProject                project;
  private StringDialogField       fileFolderDF;
  private NewCoreWizardPage.TypeFieldsAdapter typeFieldsAdapter;
  private String                  labelText;
  private String                  selectionDialogMessage;
  private String                  selectionDialogTitle;
  /**
   * Defaults to true, so the Browse button appears unless setShowBrowse(false) runs before
   * doFillIntoGrid.
   */
  private boolean                 showBrowse = true;

  public FileFolderDialogFieldHelper(NewCoreWizardPage.TypeFieldsAdapter adapter, boolean folderMode) {
    this.typeFieldsAdapter = adapter;
    this.folderMode = folderMode;
  }

  public void setLabelText(String labelText) {
    this.labelText = labelText;
  }

  public void setInitialText(String text) {
    this.initLocation = text;    
  }

  public void setProject(IProject project) {
    this.project = project;
  }

  public void setSelectionDialogTitleMessage(String title, String message) {
    this.selectionDialogTitle = title;
    this.selectionDialogMessage = message;
  }

  public void setAllowNonExistingResource(boolean allow) {
    this.allowNonExistingResource = allow;
  }

  public void setShowBrowse(boolean showBrowse) {
    this.showBrowse = showBrowse;
  }

  public void doFillIntoGrid(Composite parent) {
    if (showBrowse) {
      // The page's adapter serves as both the button adapter and the text listener; the extra
      // selection listener opens a folder chooser or a file chooser depending on folderMode.
      fileFolderDF = DialogFieldUtil.createTextFieldWithBrowseButton(parent, labelText, typeFieldsAdapter, typeFieldsAdapter, 0, initLocation);
      ((StringButtonDialogField) fileFolderDF).getChangeControl(parent).addSelectionListener(new SelectionAdapter()  {
        
        @Override
        public void widgetSelected(SelectionEvent e) {
            if(folderMode)
              selectFolder();
            else
              selectFile();
        }
        
      });
    }
    else {
      fileFolderDF = DialogFieldUtil.createTextField(parent, typeFieldsAdapter, labelText, initLocation);      
    }
  }

  public IContainer getFolder() {
    String fileFolder = fileFolderDF.getText();
    // Example with project p: the text "src/gen" resolves to p/src/gen. Without a project the same
    // text is read as a workspace path, so its first segment names the project.
    if (project != null) {
      return project.getFolder(fileFolder);
    }
    else {
      return Util.getWorkspaceRoot().getFolder(new Path(fileFolder));
    }
  }

  public IFile getFile() {
    String fileFolder = fileFolderDF.getText();
    if (project != null) {
      return project.getFile(fileFolder);
    }
    else {
      return Util.getWorkspaceRoot().getFile(new Path(fileFolder));
    }
  }

  public String getText() {
    return fileFolderDF.getText();
  }

  private Shell getShell() {
    return fileFolderDF.getLabelControl(null).getShell();
  }

  protected void selectFile() {

    ElementTreeSelectionDialog dialog= new ElementTreeSelectionDialog(getShell(),
        new WorkbenchLabelProvider(), new WorkbenchContentProvider());
    // Only a file can be confirmed; projects and folders are shown so the user can navigate down to files.
    dialog.setValidator(new TypedElementSelectionValidator(new Class[] {IFile.class}, false));
    // Other resource types are filtered out of the tree. Setting the project as input limits
    // browsing to it; otherwise the whole workspace is shown.
    dialog.addFilter(new TypedViewerFilter(new Class[] {IProject.class, IFolder.class, IFile.class}, null));
    if(project != null)
      dialog.setInput(project);
    else
      dialog.setInput(Util.getWorkspaceRoot());
    dialog.setTitle(selectionDialogTitle);
    dialog.setMessage(selectionDialogMessage);
    if (dialog.open() == Window.OK) {
      // The validator accepts only files, so the first result can be cast to IFile.
      IFile file = (IFile) dialog.getFirstResult();
      String fileFolderName;
      // Example: choosing /p/src/a.txt gives "src/a.txt" when project p is set and "/p/src/a.txt"
      // when none is, matching how getFile resolves the text.
      if(project != null) {
        fileFolderName = file.getProjectRelativePath().toString();
      } else {
        fileFolderName = file.getFullPath().toString();
      }
      fileFolderDF.setText(fileFolderName);
    }
  }

  protected void selectFolder() {

    MEFolderSelectionDialog dialog= new MEFolderSelectionDialog(getShell(),
        new JavaElementLabelProvider(), new WorkbenchContentProvider());
    // The input is always the workspace root; the dialog's filter narrows the projects to this one
    // when a project is set.
    dialog.setProject(project);
    dialog.setInput(Util.getWorkspaceRoot());
    dialog.setTitle(selectionDialogTitle);
    dialog.setMessage(selectionDialogMessage);
    if (dialog.open() == Window.OK) {
      IContainer folder = (IContainer) dialog.getFirstResult();
      String folderName;
      if(project != null) {
        folderName = folder.getProjectRelativePath().toString();
      } else {
        folderName = folder.getFullPath().toString();
      }
      fileFolderDF.setText(folderName);
    }
  }

  /**
   * Returns the first ERROR found. A non-error problem from the segment checks is kept, the last
   * one winning, and is returned only if nothing fails later.
   */
  public IStatus validate() {
    IStatus status = Util.getOKStatus();
    String fileFolderName = fileFolderDF.getText();
    if (folderMode) {
      if(VAL_PATH.isValidPath(fileFolderName)) {
        IPath path = new Path(fileFolderName);
        // Example: "src/gen" yields the segments "src" and "gen", and each is checked as a folder
        // name.
        String[] segments = path.segments();
        for (int i = 0; i < segments.length; i++) {
          String segment = segments[i];
          // check if the path segment is valid
          IStatus ret= locationValidator.validateName(segment, IResource.FOLDER);
          if (!ret.isOK()) {
            if(ret.getSeverity() == IStatus.ERROR) {
              return ret;
            }
            else {
              status = ret;
            }
          }
        }
        // Existence is checked only after every segment passes, so an invalid name reports its own
        // error first.
        if(!allowNonExistingResource) {
          IContainer folder = getFolder();
          if(folder == null || !folder.exists()) {
            return new StatusInfo(IStatus.ERROR, Messages.FileFolderDialogFieldHelper_error_folder_not_exist);
          }          
        }
      }
      else {
        return new StatusInfo(IStatus.ERROR, Messages.FileFolderDialogFieldHelper_error_folder_path_invalid);
      }
    }
    else {
      // File mode checks only for blank text and existence; the name itself is not passed through
      // the location validator.
      if(Util.isNullOrEmpty(fileFolderName)) {
        return new StatusInfo(IStatus.ERROR, Messages.FileFolderDialogFieldHelper_error_file_name_blank);
      }
      if(!allowNonExistingResource) {
        IFile file = getFile();
        if(file == null || !file.exists()) { 
          return new StatusInfo(IStatus.ERROR, Messages.FileFolderDialogFieldHelper_error_file_not_exist);
        }
      }
    }
    return status;
  }

  /**
   * Exposes the shared validator, so a single name can be checked for a given resource type such
   * as IResource.FOLDER.
   */
  @SuppressWarnings("restriction")
  public static IStatus validateName(String name, int type) {
    return locationValidator.validateName(name, type);
  }

  /**
   * Folder chooser used by selectFolder. As an inner class it needs an enclosing helper instance.
   * Its filter shows folders and projects and hides files and everything else.
   */
  public class MEFolderSelectionDialog extends FolderSelectionDialog
  {

    private IProject project;

    public MEFolderSelectionDialog(Shell shell, ILabelProvider lp,
        ITreeContentProvider cp)
    {
      super(shell, lp, cp);
    }

    public void setProject(IProject project)
    {
      this.project = project;
    }

    protected void setup()
    {
      this.addFilter(new ViewerFilter()
      {
        public boolean select(Viewer viewer, Object parentElement,
            Object element)
        {
          if (element instanceof IFolder)
          {
            return true;
          }
          else if (element instanceof IProject)
          {
            // With no project set, every project is shown; otherwise only the one equal to it, so
            // browsing stays within that project.
            return project == null ? true : element.equals(project);
          }
          return false;
        }
      });
    }

    @Override
    public int open()
    {
      // setup runs just before the dialog opens, so the filter is in place for the first display
      // of the tree.
      setup();
      return super.open();
    }
  }

}
