/*
 * Supplies list labels: a Module is shown by formatting its name into one message pattern, a
 * String by formatting the string itself into another, and anything else, null included, gets a
 * fixed label. No images are given, and listener registration is ignored.
 */
package com.privavik.eclipse.core.ui.util;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.librarymgmt.Module;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ModuleUserLibListLabelProvider implements ILabelProvider
{

  public Image getImage( Object element )
  {
    return null;
  }

  public String getText( Object element )
  {
    String text = null;
    if ( element instanceof Module )
    {
      text = MessageFormat.format(
          Messages.ModuleUserLibListLabelProvider_label_myeclipse_library,
          new Object[] { ( (Module) element ).getName() } );
    }
    else if ( element instanceof String )
    {
      text = MessageFormat.format(
          Messages.ModuleUserLibListLabelProvider_label_user_library,
          new Object[] { element } );
    }
    else
    {
      text = Messages.ModuleUserLibListLabelProvider_label_noname_library;
    }
    return text;
  }

  public void addListener( ILabelProviderListener listener )
  {
  }

  public void dispose()
  {
  }

  /**
   * Returning false means no property change ever asks the viewer to recompute a label.
   */
  public boolean isLabelProperty( Object element, String property )
  {
    return false;
  }

  public void removeListener( ILabelProviderListener listener )
  {
  }

}
