package com.privavik.eclipse.appserver;

import org.eclipse.swt.graphics.Image;

/**
 * Represents an application server, providing the display information for it.
 * 
 */
public interface IAppServerInfo {
	/**
	 * The name of the application server.
	 */
	public String getName();

	/**
	 * An image representing the application server.
	 */
	public Image getSmallImage();

	/**
	 * The id for the application server.
	 */
	public String getId();
}
