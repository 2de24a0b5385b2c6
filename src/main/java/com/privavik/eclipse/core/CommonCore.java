package com.privavik.eclipse.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;

/**
 * The main plugin class to access shared resources for this plugin.
 * 
 */
public class CommonCore extends PrivavikPlugin {
	public static final String PLUGIN_ID = "com.privavik.eclipse.core.common";

	private static CommonCore plugin;

	/**
	 * Create the common core plugin.
	 * 
	 * @param descriptor
	 */
	public CommonCore(IPluginDescriptor descriptor) {
		super(descriptor);
		// The instance is stored when the platform creates the plugin; getDefault returns null
		// before then.
		plugin = this;
	}

	public void startup() throws CoreException {
		super.startup();
	}

	/**
	 * Obtain the default instance of the plug-in
	 */
	public static CommonCore getDefault() {
		return plugin;

	}

	/**
	 * Runs startup again; a failure is only printed, not rethrown.
	 */
	public void earlyStartup() {
		// Force a start of the core plugin
		try {
			startup();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
