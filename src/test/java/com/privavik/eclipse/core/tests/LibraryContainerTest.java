/*
 * Exercises the library classpath containers of the example libraries bundle through JDT.
 * createJavaProject builds a workspace project with a src folder and, optionally, one container
 * entry. Each test then asks JavaCore for the container and checks its entries, the preference
 * that stores a changed classpath, and the manager's queries over projects and ids. All tests
 * share one workspace, so each passes its own project name.
 */
package com.privavik.eclipse.core.tests;

import static org.junit.Assert.*;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerInitializer;
import com.privavik.eclipse.core.librarymgmt.MECPContainerItem;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;

/**
 * A project's library container resolves through the initializer.
 */
public class LibraryContainerTest {

	/**
	 * Container ids used as classpath container paths; each is "melibrary." followed by PLUGIN and
	 * a library name, which is how ModuleTest maps WEB back to PLUGIN.
	 */
	static final String CORE = "melibrary.com.privavik.eclipse.example.libraries.DEMO_CORE";
	static final String PLUGIN = "com.privavik.eclipse.example.libraries";
	static final String WEB = "melibrary.com.privavik.eclipse.example.libraries.DEMO_WEB";

	/**
	 * A new Java project with a source folder src and the given container on its classpath.
	 */
	static IJavaProject createJavaProject(String name, String containerId) throws Exception {
		// getProject only returns a handle; create and open make the project exist, and create
		// fails on a name already in the workspace, hence one name per test.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// Only the Java nature is set, replacing whatever natures the description held; a new
		// project has none.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		// The src folder has to exist before it becomes the source entry; bin is given below as
		// the output location.
		project.getFolder("src").create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		// With a null containerId the classpath holds only the source entry, as the Add Library
		// page test needs; otherwise the container entry is second, which
		// queriesReportLibraryContainersOnly relies on when it reads getRawClasspath()[1].
		IClasspathEntry[] entries = containerId == null
				? new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")) }
				: new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
						JavaCore.newContainerEntry(new Path(containerId)) };
		javaProject.setRawClasspath(entries, project.getFullPath().append("bin"), null);
		return javaProject;
	}

	@Test
	public void containerResolvesExistingJarsWithAttributes() throws Exception {
		IJavaProject project = createJavaProject("containerResolves", CORE);
		// Asking JavaCore for the container makes JDT run the container's initializer for this
		// project.
		IClasspathContainer container = JavaCore.getClasspathContainer(new Path(CORE), project);
		assertEquals("Spring 2.0 Core Libraries", container.getDescription());
		IClasspathEntry[] entries = container.getClasspathEntries();
		// absent.jar is left out
		assertEquals(1, entries.length);
		// The one entry left must be a library entry for demo-core.jar that exists on disk, with
		// an existing source zip and two extra attributes; deploy-excludes holds comma-separated
		// server ids.
		IClasspathEntry jar = entries[0];
		assertEquals(IClasspathEntry.CPE_LIBRARY, jar.getEntryKind());
		assertTrue(jar.getPath().toFile().isFile());
		assertEquals("demo-core.jar", jar.getPath().lastSegment());
		assertEquals("demo-core-src.zip", jar.getSourceAttachmentPath().lastSegment());
		assertTrue(jar.getSourceAttachmentPath().toFile().isFile());
		assertEquals("http://example.org/demo/api/", attribute(jar, "javadoc_location"));
		assertEquals("tomcat5,jetty6", attribute(jar, "deploy-excludes"));

		// With true, unresolvable entries are skipped instead of failing, so finding the jar here
		// shows the container entry resolved into it on the project's classpath.
		IClasspathEntry[] resolved = project.getResolvedClasspath(true);
		boolean found = false;
		for (int i = 0; i < resolved.length; i++)
			found |= resolved[i].getPath().equals(jar.getPath());
		assertTrue(found);
	}

	/**
	 * An update writes the preference, and the listener rebinds the projects that use it.
	 */
	@Test
	public void updateWritesPreferenceAndRebindsProjects() throws Exception {
		// WEB starts with a single jar; the update below adds CORE's jar as a second entry.
		IJavaProject project = createJavaProject("containerUpdates", WEB);
		IClasspathContainer before = JavaCore.getClasspathContainer(new Path(WEB), project);
		assertEquals(1, before.getClasspathEntries().length);
		MEClasspathContainerInitializer initializer = new MEClasspathContainerInitializer();
		assertTrue(initializer.canUpdateClasspathContainer(new Path(WEB), project));
		IClasspathEntry core = JavaCore.getClasspathContainer(new Path(CORE), project).getClasspathEntries()[0];
		// The call takes the whole new entry list, so the web jar is passed again ahead of the
		// core jar; the stored text keeps that order, joined by ";", with paths written under
		// DEMO_LIBS.
		MEClasspathContainerManager.updateMEClasspathContainer(new Path(WEB),
				new IClasspathEntry[] { before.getClasspathEntries()[0], core });
		String stored = Platform.getPlugin(PLUGIN).getPluginPreferences()
				.getString(MEClasspathContainerManager.containerId2ClasspathPreferenceKey(WEB));
		assertTrue(stored, stored.startsWith("DEMO_LIBS/demo-web.jar;DEMO_LIBS/demo-core.jar(src=DEMO_LIBS/demo-core-src.zip,"));
		// The project now sees two entries, while newMEClasspathContainer(WEB, true) still yields
		// one, so that call does not reflect the stored preference.
		assertEquals(2, JavaCore.getClasspathContainer(new Path(WEB), project).getClasspathEntries().length);
		assertEquals(1, MEClasspathContainerManager.newMEClasspathContainer(WEB, true).getClasspathEntries().length);
		// Resetting the preference must bring the project back to one entry through the listener,
		// and leaves the default in place for later tests.
		Platform.getPlugin(PLUGIN).getPluginPreferences()
				.setToDefault(MEClasspathContainerManager.containerId2ClasspathPreferenceKey(WEB));
		assertEquals(1, JavaCore.getClasspathContainer(new Path(WEB), project).getClasspathEntries().length);
	}

	/**
	 * The queries see only library containers.
	 */
	@Test
	public void queriesReportLibraryContainersOnly() throws Exception {
		// Only CORE is on this project, so WEB is reported missing; the list of all ids must hold
		// both.
		IJavaProject project = createJavaProject("containerQueries", CORE);
		assertEquals(Arrays.asList(new String[] { CORE }),
				Arrays.asList(MEClasspathContainerManager.getProjectMEClasspathContainerIds(project)));
		assertEquals(1, MEClasspathContainerManager.getProjectMEClasspathContainers(project).length);
		assertEquals(Arrays.asList(new String[] { WEB }),
				Arrays.asList(MEClasspathContainerManager.getMissingMEClasspathContainerIds(project)));
		assertTrue(Arrays.asList(MEClasspathContainerManager.getMEClasspathContainerIds()).containsAll(Arrays.asList(new String[] { CORE, WEB })));
		// Index 1 is the container entry and index 0 the source entry, in the order
		// createJavaProject builds them.
		assertTrue(MEClasspathContainerManager.isMEClasspathContainer(project.getRawClasspath()[1]));
		assertFalse(MEClasspathContainerManager.isMEClasspathContainer(project.getRawClasspath()[0]));
		// The preference key is the container id with ".classpath" appended.
		assertEquals(CORE + ".classpath", MEClasspathContainerManager.containerId2ClasspathPreferenceKey(CORE));
		assertNotNull(MEClasspathContainerManager.findMEContainerById(CORE));
		assertTrue(MEClasspathContainerManager.isMEClasspathContainer(MEClasspathContainerManager.findContainerById(CORE)));
		assertFalse(MEClasspathContainerManager.getPlaceholderProject().exists());
		IClasspathEntry[] entries = JavaCore.getClasspathContainer(new Path(CORE), project).getClasspathEntries();
		// Writing the entries under DEMO_LIBS and parsing the text back must give the same
		// absolute jar path.
		String text = MEClasspathContainerManager.createContainerClasspathString(entries, "DEMO_LIBS");
		assertTrue(text, text.startsWith("DEMO_LIBS/demo-core.jar(src=DEMO_LIBS/demo-core-src.zip,"));
		assertEquals(entries[0].getPath(), MEClasspathContainerManager.meCPContainerItems2ClasspathEntries(
				MECPContainerItem.parseMultiItemString(text))[0].getPath());
	}

	/**
	 * Returns the value of the first extra attribute with this name, or null when there is none;
	 * the UI test reuses it.
	 */
	static String attribute(IClasspathEntry entry, String name) {
		for (int i = 0; i < entry.getExtraAttributes().length; i++)
			if (entry.getExtraAttributes()[i].getName().equals(name))
				return entry.getExtraAttributes()[i].getValue();
		return null;
	}
}
