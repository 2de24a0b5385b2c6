package com.privavik.eclipse.core;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Base class of the plug-ins: started by the platform through the compatibility layer, and
 * writing messages and errors to the plug-in's log.
 */
public class PrivavikPlugin extends Plugin {

	private static PrivavikPlugin localDefault;

	public PrivavikPlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		localDefault = this;
	}

	/**
	 * The running instance, or null before the platform has created it.
	 */
	public static PrivavikPlugin getLocalDefault() {
		return localDefault;
	}

	public void log(String message) {
		log(message, null);
	}

	public void log(Throwable exception) {
		log(exception.getMessage() != null ? exception.getMessage() : exception.toString(), exception);
	}

	public void log(String message, Throwable exception) {
		getLog().log(new Status(exception == null ? IStatus.INFO : IStatus.ERROR,
				getBundle().getSymbolicName(), IStatus.OK, message, exception));
	}
}
