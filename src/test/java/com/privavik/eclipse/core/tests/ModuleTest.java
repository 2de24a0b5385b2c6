/*
 * Checks ModuleManager's view of the example bundle's modules, read from its preferences: two
 * modules, of which web requires core. It covers lookups by id and container, the per-server
 * required libraries, the tld classpath with its DEMO_LIBS expansion, the labels shown for modules
 * and user libraries, and a save followed by a reload. The save at the end writes the changed tld
 * classpath to the preferences.
 */
package com.privavik.eclipse.core.tests;

import static org.junit.Assert.*;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.ui.util.ModuleUserLibListLabelProvider;

/**
 * The example's modules read from its preferences, and their labels.
 */
public class ModuleTest {

	@Test
	public void modulesComeFromThePluginPreferences() throws Exception {
		Module[] modules = ModuleManager.getModules(LibraryContainerTest.PLUGIN);
		assertEquals(2, modules.length);
		Module web = ModuleManager.getModule("web");
		assertEquals("Spring 2.0 Web Libraries", web.getName());
		// A second argument narrows the list: "demo-web" matches one module and "none" none.
		assertEquals(1, ModuleManager.getModules(LibraryContainerTest.PLUGIN, "demo-web").length);
		assertEquals(0, ModuleManager.getModules(LibraryContainerTest.PLUGIN, "none").length);
		Module[] required = ModuleManager.getRequiredModules(web);
		assertEquals(1, required.length);
		assertEquals(LibraryContainerTest.CORE, required[0].getMeLibraryId());
		assertSame(web, ModuleManager.getModuleForCPContainer(MEClasspathContainerManager.findMEContainerById(LibraryContainerTest.WEB)));
		assertSame(web, ModuleManager.getModuleForLibraryId(LibraryContainerTest.WEB));
		assertEquals(LibraryContainerTest.PLUGIN, ModuleManager.containerNameToPluginId(LibraryContainerTest.WEB));
		// An id made of the prefix and unknown parts yields null.
		assertNull(ModuleManager.containerNameToPluginId("melibrary.a.x"));

		String lib = JavaCore.getClasspathVariable("DEMO_LIBS").toString();
		// The leading DEMO_LIBS is replaced by the variable's value, giving the lib folder path
		// plus "/demo-web.jar".
		assertEquals(lib + "/demo-web.jar", ModuleManager.expandTldCPVar("DEMO_LIBS/demo-web.jar"));
		// weblogic9 has required libraries for web, jetty6 has none.
		assertTrue(web.hasServerRequiredLibs("weblogic9"));
		assertFalse(web.hasServerRequiredLibs("jetty6"));
		// The jar's normal path, with a single separator before its name.
		String jar = FileLocator.toFileURL(Platform.getBundle(LibraryContainerTest.PLUGIN).getEntry("lib/demo-core.jar")).getFile();
		// tomcat5's first required library is the core jar as the file path of its resolved URL;
		// isRequiredServerLib accepts that same form for weblogic9.
		assertEquals(jar, web.getServerRequiredLibs("tomcat5")[0]);
		assertTrue(web.isRequiredServerLib("weblogic9", jar));
		assertEquals(1, web.getMeTldClasspathEntries().length);

		// their labels
		ModuleUserLibListLabelProvider labels = new ModuleUserLibListLabelProvider();
		// A module is labelled with its name and "(library)", a string with "(user library)", and
		// null as an unnamed library.
		assertEquals("Spring 2.0 Web Libraries (library)", labels.getText(web));
		assertEquals("mine (user library)", labels.getText("mine"));
		assertEquals("(unnamed library)", labels.getText(null));

		// saveModule writes the change, flushModules drops the loaded modules so getModules reads
		// them again, and web comes back at index 1.
		web.setMeTldClasspath("DEMO_LIBS/other.tld");
		ModuleManager.saveModule(web);
		ModuleManager.flushModules(LibraryContainerTest.PLUGIN);
		assertEquals("DEMO_LIBS/other.tld", ModuleManager.getModules(LibraryContainerTest.PLUGIN)[1].getMeTldClasspath());
		// The key is "module.", the module's id and ".tldClasspath".
		assertEquals("module.web.tldClasspath", ModuleManager.getModuleTagLibraryPrefKey(web));
	}
}
