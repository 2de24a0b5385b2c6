/*
 * Serves a fixed list of application servers. The constructor turns each SERVERS row into one
 * anonymous IAppServerInfo and builds the array once. That same array is returned on every call
 * and is searched by both look-ups.
 */
package com.privavik.eclipse.example.libraries;

import org.eclipse.swt.graphics.Image;

import com.privavik.eclipse.appserver.IAppServerInfo;
import com.privavik.eclipse.appserver.IAppServerInfoProvider;

/**
 * A few application servers; the first three are standard servers.
 */
public class ExampleServerInfoProvider implements IAppServerInfoProvider {

	/**
	 * Each row is {id, name}. Row order matters: the first STANDARD_COUNT rows are the standard
	 * servers, so "weblogic9" at index 3 is not standard.
	 */
	private static final String[][] SERVERS = { { "tomcat5", "Tomcat 5" }, { "jetty6", "Jetty 6" },
			{ "jboss4", "JBoss 4" }, { "weblogic9", "WebLogic 9" } };
	private static final int STANDARD_COUNT = 3;

	private final IAppServerInfo[] infos = new IAppServerInfo[SERVERS.length];

	public ExampleServerInfoProvider() {
		for (int i = 0; i < SERVERS.length; i++) {
			final String id = SERVERS[i][0];
			final String name = SERVERS[i][1];
			infos[i] = new IAppServerInfo() {
				public String getName() {
					return name;
				}
				public Image getSmallImage() {
					return null;
				}
				public String getId() {
					return id;
				}
			};
		}
	}

	public IAppServerInfo[] getAppServerInfos() {
		// Returns the internal array itself. A caller that writes into it changes what
		// isStdAppServer and findAppServerInfoById see.
		return infos;
	}

	/**
	 * Matches by reference, so only instances handed out by this provider count. An info from
	 * elsewhere with id "tomcat5" still gives false.
	 */
	public boolean isStdAppServer(IAppServerInfo appServerInfo) {
		for (int i = 0; i < STANDARD_COUNT; i++)
			if (infos[i] == appServerInfo)
				return true;
		return false;
	}

	/**
	 * Compares the stored id with equals, so an unknown or null id returns null.
	 */
	public IAppServerInfo findAppServerInfoById(String id) {
		for (int i = 0; i < infos.length; i++)
			if (infos[i].getId().equals(id))
				return infos[i];
		return null;
	}
}
