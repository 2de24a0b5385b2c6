package com.privavik.eclipse.appserver;

/**
 * Supplies the application servers known to the workbench; contributed through the extension
 * point appServerInfoProvider and created by AppServerInfoProviderFactory.
 */
public interface IAppServerInfoProvider {
	/**
	 * All known application servers.
	 */
	public IAppServerInfo[] getAppServerInfos();

	/**
	 * Whether the server is one of the standard servers.
	 */
	public boolean isStdAppServer(IAppServerInfo appServerInfo);

	/**
	 * The server with the id, or null.
	 */
	public IAppServerInfo findAppServerInfoById(String id);
}
