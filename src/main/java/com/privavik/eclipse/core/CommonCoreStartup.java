package com.privavik.eclipse.core;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;

/**
 * The plug-in's org.eclipse.ui.startup class: hands the workbench's early start to the CommonCore
 * that the platform created.
 */
public class CommonCoreStartup implements IStartup {

	public void earlyStartup() {
		((CommonCore) Platform.getPlugin(CommonCore.PLUGIN_ID)).earlyStartup();
	}
}
