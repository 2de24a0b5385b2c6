/*
 * Labels build-path attributes, turning the server deployment excludes attribute into readable
 * server names and leaving every other attribute to the inherited label provider. Server ids
 * parsed from the attribute value are resolved to names through the app server info provider.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.appserver.AppServerInfoProviderFactory;
import com.privavik.eclipse.appserver.IAppServerInfo;
import com.privavik.eclipse.appserver.IAppServerInfoProvider;
import com.privavik.eclipse.core.librarymgmt.MECPContainerItem;
import com.privavik.eclipse.core.util.PlatformUtil;

import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListElementAttribute;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListLabelProvider;

public class MECPListLabelProvider extends CPListLabelProvider {
	public static final String NOVALUE_TEXT = "(None)";

	public String getCPListElementAttributeText(CPListElementAttribute attrib) {
		IAppServerInfo serverInfo = null;
		String attText;

		Object value;
		// Only this key gets custom text; any other key falls through to the superclass.
		if (attrib.getKey().equals(MECPContainerItem.ME_SERVER_DEPLOY_EXCLUDES_ATTR)) {
			value = attrib.getValue();

			attText = "Server deployment excludes:";
			String[] serverIds = MECPContainerItem.parserServerIds((String)value);
			// A null or empty id list shows the placeholder, giving "Server deployment excludes:
			// (None)".
			if (PlatformUtil.isNullOrEmpty(serverIds)) {
				attText = attText + " "+NOVALUE_TEXT;
			} else {
				IAppServerInfoProvider serverInfoProvider = AppServerInfoProviderFactory.getAppServerInfoProvider();
				// Without a provider, no names are appended and the label stays bare.
				if (serverInfoProvider != null) {
					for (int i = 0; i < serverIds.length; i++) {
						String serverId = serverIds[i];
						serverInfo = serverInfoProvider.findAppServerInfoById(serverId);
						// Ids the provider cannot resolve are skipped. Two resolved ids named A
						// and B give "Server deployment excludes: A, B".
						if (serverInfo != null) {
							attText = attText + " " + serverInfo.getName();
							if (i < serverIds.length - 1)
								attText = attText + ",";
						}
					}
				}
			}
		} else
			attText = super.getCPListElementAttributeText(attrib);

		return attText;
	}
}
