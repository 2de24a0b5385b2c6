/*
 * Checks MECPContainerItem's text form and its conversion to and from JDT library entries. An
 * item's text is a path, optionally followed by parenthesised key=value parts; several items are
 * joined by ";". The second test builds an entry under the DEMO_LIBS variable and expects its
 * paths written relative to that variable and expanded again on the way back.
 */
package com.privavik.eclipse.core.tests;

import static org.junit.Assert.*;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

import com.privavik.eclipse.core.librarymgmt.MECPContainerItem;

/**
 * Library item text and entries.
 */
public class LibraryItemTest {

	@Test
	public void itemTextReadsBackToTheSameItem() throws Exception {
		// deploy-excludes comes last and its value "s1,s2" itself holds a comma, so the parser
		// must take both ids; the test expects two.
		MECPContainerItem item = MECPContainerItem
				.parseItemString("/opt/a.jar(src=/opt/a-src.zip,javadoc=http://h/api/,deploy-excludes=s1,s2)");
		assertEquals("/opt/a.jar", item.getLibraryPath().toString());
		assertEquals("/opt/a-src.zip", item.getSrcPath().toString());
		assertEquals("http://h/api/", item.getJavadocPath().toString());
		assertEquals(2, item.getServerDeploymentExcludes().length);
		assertTrue(item.excludesServerId("s2"));
		// Writing and rereading must give identical text, so one round trip is stable.
		String text = item.asClasspathString();
		MECPContainerItem again = MECPContainerItem.parseItemString(text);
		assertEquals(text, again.asClasspathString());
		assertEquals("/opt/a-src.zip", again.getSrcPath().toString());
		assertEquals("http://h/api/", again.getJavadocPath().toString());

		// Without a javadoc part the source path must still survive a round trip.
		MECPContainerItem srcOnly = MECPContainerItem.parseItemString(
				MECPContainerItem.parseItemString("/opt/b.jar(src=/opt/b-src.zip,deploy-excludes=s1)").asClasspathString());
		assertEquals("/opt/b-src.zip", srcOnly.getSrcPath().toString());
		assertEquals(2, MECPContainerItem.parseMultiItemString("/a.jar;/b.jar(src=/b.zip)").length);
		// An empty string gives null rather than an empty array.
		assertNull(MECPContainerItem.parserServerIds(""));
	}

	@Test
	public void entryPathsAreWrittenRelativeToTheVariable() throws Exception {
		// The example's initializer points DEMO_LIBS at its lib folder.
		Path lib = (Path) JavaCore.getClasspathVariable("DEMO_LIBS");
		IClasspathEntry entry = JavaCore.newLibraryEntry(lib.append("demo-core.jar"), lib.append("demo-core-src.zip"), null,
				new org.eclipse.jdt.core.IAccessRule[0],
				new IClasspathAttribute[] { JavaCore.newClasspathAttribute("deploy-excludes", "jboss4") }, false);
		// The entry carries a deploy-excludes attribute, so the scan reports true.
		assertTrue(MECPContainerItem.scanForServerDeploymentExcludes(entry));
		MECPContainerItem item = MECPContainerItem.fromClasspathEntry(entry, "DEMO_LIBS");
		assertEquals("DEMO_LIBS/demo-core.jar", item.getLibraryPath().toString());
		assertEquals("DEMO_LIBS/demo-core-src.zip", item.getSrcPath().toString());
		// Converting back expands DEMO_LIBS again, giving the original absolute jar and source
		// paths.
		IClasspathEntry back = item.asClasspathEntry();
		assertEquals(entry.getPath(), back.getPath());
		assertEquals(entry.getSourceAttachmentPath(), back.getSourceAttachmentPath());
		// Runs main with no arguments; the test fails if it throws.
		MECPContainerItem.main(new String[0]);
	}
}
