/*
 * Base for new-element wizards: addPages only calls the preAddPages hook, cancel always succeeds
 * and no image is supplied. Finish work is not forked and is scheduled against the whole workspace
 * root.
 */
package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import com.privavik.eclipse.core.util.PlatformUtil;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;

abstract public class NewCoreWizard extends NewElementWizard
{

  @Override
  public void addPages()
  {
    preAddPages();
  }

  /***************************************************************************
   * Hook for subclasses, called from addPages()
   **************************************************************************/
  protected void preAddPages()
  {
  }

  public boolean performCancel()
  {
    return true;
  }

  protected ImageDescriptor getImageDescriptor(String relPath)
  {
    return null;
  }

  /**
   * Returns null when the container is not a WizardDialog, including when no container has been
   * set yet.
   */
  public WizardDialog getWizardDialog()
  {
    WizardDialog wizardDialog = null;
    IWizardContainer container = getContainer();
    if ( container instanceof WizardDialog )
    {
      wizardDialog = (WizardDialog) container;
    }
    return wizardDialog;
  }

  protected boolean canRunForked()
  {
    return false;
  }

  /**
   * The workspace root contains every resource, so this rule conflicts with any other workspace
   * resource rule.
   */
  protected ISchedulingRule getSchedulingRule()
  {
    return PlatformUtil.getWorkspace().getRoot();
  }

  public boolean canFinish()
  {
    return super.canFinish();
  }

}
