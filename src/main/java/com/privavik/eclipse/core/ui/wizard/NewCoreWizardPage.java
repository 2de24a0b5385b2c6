/*
 * Base wizard page that routes every dialog-field callback through one TypeFieldsAdapter to five
 * abstract hooks that subclasses implement. It keeps page completion in step with the latest
 * status: updateStatus marks the page complete unless the status is an ERROR, and shows the status
 * only while the page is visible or when forced. setStatusUpdateDisabled suspends all of that. The
 * nested providers let a tree show one project under a synthetic root.
 */
package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;

abstract public class NewCoreWizardPage extends WizardPage
{

  public static final IStatus OK_STATUS         = new StatusInfo();

  /**
   * There is one adapter instance per page; getAdapter hands it to fields so their events reach
   * this page's hooks.
   */
  private TypeFieldsAdapter   adapter           = new TypeFieldsAdapter();
  private IStatus             currStatus        = new StatusInfo();
  private boolean             pageVisible;
  private boolean             isStatusUpdateDisabled;

  public NewCoreWizardPage( String pageName )
  {
    super( pageName );
  }

  protected TypeFieldsAdapter getAdapter()
  {
    return adapter;
  }

  protected void createSeparator( Composite parent, int nColumns )
  {
    Separator separator = new Separator( SWT.SEPARATOR | SWT.HORIZONTAL );
    separator.doFillIntoGrid( parent, nColumns,
        convertHeightInCharsToPixels( 1 ) );
  }

  protected int getMaxFieldWidth()
  {
    // Converts 60 average character widths to pixels using the page's dialog font, so the field
    // width follows the font size.
    return convertWidthInCharsToPixels( 60 );
  }

  protected int getMaxFieldWidth(int chars)
  {
    return convertWidthInCharsToPixels( chars );
  }
  
  
  public boolean isStatusUpdateDisabled()
  {
    return isStatusUpdateDisabled;
  }

  public void setStatusUpdateDisabled( boolean isStatusUpdateDisabled )
  {
    this.isStatusUpdateDisabled = isStatusUpdateDisabled;
  }

  protected void updateStatus( IStatus status )
  {
    updateStatus( status, false );
  }

  protected void updateStatus( IStatus status, boolean force )
  {
    // While updates are disabled the status is dropped entirely: the stored status, page
    // completion and status line all stay unchanged.
    if ( isStatusUpdateDisabled() )
    {
      return;
    }
    currStatus = status;
    // Warnings and info still complete the page; only ERROR blocks it.
    setPageComplete( !status.matches( IStatus.ERROR ) );
    // A hidden page only records the status; force shows it anyway.
    if ( pageVisible || force )
    {
      StatusUtil.applyToStatusLine( this, status );
    }
  }

  public void setVisible( boolean visible )
  {
    super.setVisible( visible );
    // Visibility is recorded after the superclass call, and updateStatus uses it to decide whether
    // to show the status.
    pageVisible = visible;
  }

  abstract protected void dialogFieldListSelectionChanged( DialogField field );
  abstract protected void dialogFieldDoubleClicked( DialogField field );
  abstract protected void dialogFieldChanged( DialogField field );
  abstract protected void dialogFieldCustomButtonPressed( DialogField field,
      int index );
  abstract protected void dialogFieldControlPressed( DialogField field );

  /**
   * The DialogField and ListDialogField versions of customButtonPressed and selectionChanged reach
   * the same hooks, so subclasses handle list fields and plain fields in one place.
   */
  public class TypeFieldsAdapter implements IStringButtonAdapter,
      IDialogFieldListener, IListAdapter
  {

    public void changeControlPressed( DialogField field )
    {
      dialogFieldControlPressed( field );
    }

    public void customButtonPressed( DialogField field, int index )
    {
      dialogFieldCustomButtonPressed( field, index );
    }

    public void selectionChanged( DialogField field )
    {
      dialogFieldListSelectionChanged( field );
    }

    public void dialogFieldChanged( DialogField field )
    {
      // The call is qualified with the outer class because the adapter's own dialogFieldChanged
      // has the same signature; an unqualified call would recurse.
      NewCoreWizardPage.this.dialogFieldChanged( field );
    }

    public void customButtonPressed( ListDialogField field, int index )
    {
      dialogFieldCustomButtonPressed( field, index );
    }

    public void selectionChanged( ListDialogField field )
    {
      dialogFieldListSelectionChanged( field );
    }

    public void doubleClicked( ListDialogField field )
    {
      dialogFieldDoubleClicked( field );
    }

  }

  protected void closeWizard()
  {
    getWizard().getContainer().getShell().close();
    getWizard().dispose();
  }
  
  // /////////////////////////////////////////////////////////////////////////
  //
  // Support Classes
  //
  // /////////////////////////////////////////////////////////////////////////

  public static class ProjectHolderContentProvider extends
      BaseWorkbenchContentProvider
  {

    /**
     * Synthetic root of the tree: its only child is the project, and getParent maps the project
     * back to it, so the tree ends at the adapter.
     */
    protected ProjectHolderAdapter projectAdapter;

    public ProjectHolderContentProvider(ProjectHolderAdapter adapter)
    {
      super();
      this.projectAdapter = adapter;
    }

    public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
    {
    }

    public Object getParent(Object element)
    {
      // Returning null for the adapter ends upward walks there. The checks compare identity, so
      // only this exact adapter and project object are matched.
      if (element == projectAdapter)
      {
        return null;
      }
      else if (element == projectAdapter.getProject())
      {
        return projectAdapter;
      }
      return super.getParent(element);
    }

    public Object[] getChildren(Object element)
    {
      if (element == projectAdapter)
      {
        return projectAdapter.getChildren(element);
      }
      return super.getChildren(element);
    }
  }

  public static class ProjectHolderAdapter implements IWorkbenchAdapter
  {

    protected IProject project;

    public ProjectHolderAdapter(IProject project)
    {
      super();
      this.project = project;
    }

    /**
     * Ignores its argument: any object gets the single project as its child.
     */
    public Object[] getChildren(Object object)
    {
      return new Object[] {project};
    }

    public ImageDescriptor getImageDescriptor(Object object)
    {
      return null;
    }

    public String getLabel(Object object)
    {
      return ""; //$NON-NLS-1$
    }

    public Object getParent(Object object)
    {
      return null;
    }

    public IProject getProject()
    {
      return project;
    }

  }
}
