/*
 * Looks up message strings by key and formats them with MessageFormat, sharing one resource bundle
 * that is loaded lazily on the first lookup. Loading tries the local bundle name first, then two
 * fallback names, and logs through CommonCore only when all three are missing. A missing bundle or
 * key yields the key itself.
 */
package com.privavik.eclipse.core.datatransfer;

import com.privavik.eclipse.core.CommonCore;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DataTransferMessages
{
    private static final String RESOURCE_BUNDLE= "org.eclipse.ui.wizards.datatransfer.messages";//$NON-NLS-1$
    private static final String RESOURCE_BUNDLE_31= "org.eclipse.ui.internal.wizards.datatransfer.messages";//$NON-NLS-1$
    private static final String RESOURCE_BUNDLE_LOCAL= "com.privavik.eclipse.core.datatransfer";//$NON-NLS-1$
    
    /**
     * Stays null if every load fails, so each later getString call retries all three bundles.
     */
    private static ResourceBundle bundle= null;

    private DataTransferMessages() {
    }

    /** Gets a string from the resource bundle and formats it with the argument */
    public static String format(String key, Object[] args) {
        // When lookup falls back, the key itself becomes the pattern that args are formatted into.
        return MessageFormat.format(getString(key), args);
    }

    /** Gets a string from the resource bundle. */
    public static String getString(String key) {
        // A null key returns this marker without loading the bundle.
        if (key == null)
            return "<NullKey>";//$NON-NLS-1$

        if (bundle == null) {
            try {
                bundle= ResourceBundle.getBundle(RESOURCE_BUNDLE_LOCAL);
            } catch (MissingResourceException x) {
                try {
                    bundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);
                } catch (MissingResourceException e) {
                    try {
                        bundle= ResourceBundle.getBundle(RESOURCE_BUNDLE_31);
                    } catch (MissingResourceException ex) {
                        CommonCore.getDefault().log(
                            "DataTransferMessages can't find resource bundle.", //$NON-NLS-1$
                            ex);
                    }
                }
            }
        }

        try {
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
