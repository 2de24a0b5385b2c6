/*
 * Checks, inside a running platform, that the plug-in's bundle is installed and started with one
 * CommonCore object behind every singleton accessor. It also checks that exactly one workbench
 * startup extension from the plug-in can be created and run. Its message classes, with their
 * fallbacks for unknown keys, and its Base64 encoder are checked last.
 */
package com.privavik.eclipse.core.tests;

import static org.junit.Assert.*;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import org.junit.Test;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.datatransfer.Base64Encoder;
import com.privavik.eclipse.core.datatransfer.DataTransferMessages;

/**
 * The platform creates and starts CommonCore; its texts are there.
 */
public class PluginStartTest {

	@Test
	public void platformCreatesAndStartsCommonCore() throws Exception {
		// A null bundle here means the plug-in is not installed in the runtime running the tests.
		Bundle bundle = Platform.getBundle(CommonCore.PLUGIN_ID);
		assertNotNull(bundle);
		// Asking the platform for the plug-in object starts the bundle through the compatibility layer.
		Object plugin = Platform.getPlugin(CommonCore.PLUGIN_ID);
		assertTrue(plugin instanceof CommonCore);
		// The same object must come back from the platform and from both static accessors, so
		// starting the bundle has to set both singletons.
		assertSame(plugin, CommonCore.getDefault());
		assertSame(plugin, PrivavikPlugin.getLocalDefault());
		// ACTIVE is reached only after the bundle's start has finished, so a failing activator
		// shows up here.
		assertEquals(Bundle.ACTIVE, bundle.getState());
		// The workbench creates the startup class of the extension and calls it.
		org.eclipse.core.runtime.IConfigurationElement[] startups = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.startup");
		// Counts the startup contributions whose namespace is this plug-in's id; a missing or a
		// duplicated contribution both fail the check that follows the loop.
		int ours = 0;
		for (int i = 0; i < startups.length; i++) {
			if (CommonCore.PLUGIN_ID.equals(startups[i].getNamespace())) {
				((org.eclipse.ui.IStartup) startups[i].createExecutableExtension("class")).earlyStartup();
				ours++;
			}
		}
		assertEquals(1, ours);
		// Logging after start must not throw; no result is checked.
		CommonCore.getDefault().log("logged by the start test");
	}

	@Test
	public void messagesAreFilled() throws Exception {
		// Only public fields are returned, and each String one is read with a null owner, so all
		// of them are treated as static message fields.
		java.lang.reflect.Field[] fields = Messages.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getType() == String.class) {
				String value = (String) fields[i].get(null);
				assertNotNull(fields[i].getName(), value);
				// A value beginning with this marker is what the NLS loader puts in for a field
				// whose key has no entry in the properties file.
				assertFalse(fields[i].getName(), value.startsWith("NLS missing message"));
			}
		}
		// Keys are passed with a leading "%"; a known key gives its text, and an unknown one gives
		// the key with the "%" removed.
		assertEquals("Spring 2.0 Core Libraries", Messages.getString("%SPRING20_CORE_LIBRARIES"));
		assertEquals("NO_SUCH_KEY", Messages.getString("%NO_SUCH_KEY"));
		assertNotNull(com.privavik.eclipse.core.util.Messages.AbstractDecoratedTextEditor_saveAs_overwrite_title);
		// Unlike the other message class, a missing key comes back unchanged.
		assertEquals("no.such.key", DataTransferMessages.getString("no.such.key"));
		// Five input bytes give two full 4-character groups, the second ending in one padding "=".
		assertEquals("aGVsbG8=", Base64Encoder.encode("hello".getBytes()));
		// Long input is broken into MIME lines of 76 characters.
		byte[] data = new byte[200];
		// The multiples of 7 wrap when cast to byte, giving many different byte values; 200 bytes
		// encode to 268 characters, so the MIME form has three line breaks, with no trailing one.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		assertEquals(java.util.Base64.getMimeEncoder().encodeToString(data), Base64Encoder.encode(data));
	}
}
