/*
 * Lazily creates the single IAppServerInfoProvider contributed through the core plugin's
 * appServerInfoProvider extension point and hands that same instance to every later caller. The
 * registry and the extension point are looked up once, when the class loads.
 * getAppServerInfoProvider triggers loadProvider, which scans the contributions and calls
 * setProvider for each matching element.
 */
package com.privavik.eclipse.appserver;

import com.privavik.eclipse.core.CommonCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPluginRegistry;
import org.eclipse.core.runtime.Platform;

public final class AppServerInfoProviderFactory {
	private static final String PLUGIN_ID = CommonCore.PLUGIN_ID;
	private static final String EXTENSION_POINT_ID = "appServerInfoProvider";
	
	private static final String APPSERVERINFOPROVIDER_EXTENSION_TAG = "appServerInfoProvider";
	private static final String EXTENSION_TAG_CLASS_ATTRIB = "class";
	
	private static IPluginRegistry pluginRegistry = Platform.getPluginRegistry();
	private static IExtensionPoint resolverPoint = pluginRegistry.getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);
	/**
	 * Set only inside setProvider, so if no matching element exists it stays false and each call
	 * scans the registry again. A failed creation still sets it, which leaves the provider null
	 * for good.
	 */
	private static boolean loadAttempted;
	private static IAppServerInfoProvider appServerInfoProvider;
	
	public static IAppServerInfoProvider getAppServerInfoProvider() {
		if(!loadAttempted) {
			loadProvider();
		}
		return appServerInfoProvider;
	}
	
	private static void setProvider(IConfigurationElement element) {
		try {
			loadAttempted = true;
			appServerInfoProvider = (IAppServerInfoProvider)element.createExecutableExtension(EXTENSION_TAG_CLASS_ATTRIB);
		} catch (CoreException e) {
			CommonCore.getDefault().log("Error loading extentions to " + EXTENSION_POINT_ID, e);
		}
	}
	
	private static void loadProvider() {
		if(loadAttempted) return;
		IExtension[] extensions = resolverPoint.getExtensions();
		// The scan does not stop at the first match: every matching element is instantiated, and
		// the last one that succeeds is the one kept.
		for(int ii = 0; ii < extensions.length; ii++) {
			IConfigurationElement[] configurationElements = extensions[ii].getConfigurationElements();
			for(int jj = 0; jj < configurationElements.length; jj++) {
				IConfigurationElement element = configurationElements[jj];
				if(element.getName().equals(APPSERVERINFOPROVIDER_EXTENSION_TAG)) {
					setProvider(element);
				}
			}
		}
	}
	
	private AppServerInfoProviderFactory() {
		// Do not create
	}
}
