/*
 * Runs the core utility classes against real workspace projects, each made through
 * LibraryContainerTest's project factory. One Java project holding one class covers the project
 * and class lookups, classpath paths, class-name checks and source location. Other tests raise and
 * keep compiler compliance levels and resolve DTDs through the test plug-in. The last one writes a
 * JDOM document to a workspace file, reads it back, formats it and checks the exceptions for
 * missing, malformed and unencodable files.
 */
package com.privavik.eclipse.core.tests;

import static org.junit.Assert.*;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;

import com.privavik.eclipse.core.JavaProjectSourceLocation;
import com.privavik.eclipse.core.util.FileResourceUtils;

import com.privavik.ecliipse.xml.MELocalEntityResolver;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.JDOMUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;

/**
 * Project queries, compiler level, XML files in the workspace and local DTDs.
 */
public class UtilitiesTest {

	@Test
	public void projectQueriesFindDeclaredClasses() throws Exception {
		// The checks below rely on this project having "src" as its only source root and "bin" as
		// its output folder.
		IJavaProject project = LibraryContainerTest.createJavaProject("projectQueries", null);
		IFile file = project.getProject().getFile("src/demo/Hello.java");
		// The package folder has to exist before the file in it can be created.
		project.getProject().getFolder("src/demo").create(true, true, null);
		file.create(new java.io.ByteArrayInputStream("package demo; public class Hello {}".getBytes()), true, null);
		assertTrue(JavaMetaUtils.hasCompilationUnit(project, "demo.Hello"));
		// The returned unit is cast to ICompilationUnit, and its resource must be the very file
		// created above.
		assertEquals(file, ((ICompilationUnit) JavaMetaUtils.getCompilationUnit(project, "demo.Hello")).getResource());
		assertFalse(JavaMetaUtils.hasCompilationUnit(project, "demo.Missing"));
		assertSame(project.getProject(), Util.getProject("projectQueries"));
		assertTrue(Util.projectHasNature(project.getProject(), org.eclipse.jdt.core.JavaCore.NATURE_ID));
		assertEquals(project, Util.getJavaProject("projectQueries"));
		assertEquals("/opt/x", Util.flipPathSeparatorsForward("\\opt\\x"));
		// " a;b ;;c" has four pieces between the separators, one of them empty, so a count of 3
		// shows that empty pieces are dropped.
		assertEquals(3, Util.parseString(" a;b ;;c", ';').length);

		IPath src = project.getProject().getFullPath().append("src");
		// The project must report exactly one source root, its "src" folder.
		assertEquals(Arrays.asList(new IPath[] { src }), Arrays.asList(JavaMetaUtils.getSourcePackageFragmentRootFullPaths(project)));
		assertTrue(JavaMetaUtils.isOnClasspath(project.getProject(), file.getFullPath()));
		// A path under "web", a folder that does not exist and is no source root, is not on the
		// classpath.
		assertFalse(JavaMetaUtils.isOnClasspath(project.getProject(), project.getProject().getFullPath().append("web/a.jsp")));
		assertEquals(new Path("demo/Hello.java"), JavaMetaUtils.makeClasspathRelative(project.getProject(), file.getFullPath()));
		// A path under the output folder counts even though bin/demo was never created; the source
		// root itself does not.
		assertTrue(JavaMetaUtils.isOutputFolder(project.getProject(), project.getProject().getFullPath().append("bin/demo")));
		assertFalse(JavaMetaUtils.isOutputFolder(project.getProject(), src));
		// The project was created without the CORE container, so it must not be found on the
		// classpath.
		assertFalse(JavaMetaUtils.isContainerOnClasspath(project, LibraryContainerTest.CORE));
		assertTrue(Arrays.asList(JavaMetaUtils.getJavaProjectsWithNature(JavaCore.NATURE_ID)).contains(project));
		assertFalse(Arrays.asList(JavaMetaUtils.getJavaProjectsWithoutNature(JavaCore.NATURE_ID)).contains(project));
		// A name with no package gives only a warning, while a segment starting with a digit is an
		// error.
		assertEquals(IStatus.WARNING, JavaMetaUtils.validateNewClassName("Hello").getSeverity());
		assertEquals(IStatus.ERROR, JavaMetaUtils.validateNewClassName("demo.1Hello").getSeverity());
		assertTrue(JavaMetaUtils.validateNewClassName("demo.Hello").isOK());
		assertEquals("Hello", JavaMetaUtils.getBaseClassname("demo.Hello"));
		assertEquals("demo", JavaMetaUtils.getPackageName("demo.Hello"));
		assertEquals("org.eclipse.jdt.USER_LIBRARY/mine", JavaMetaUtils.getUserLibraryPath("mine").toString());

		// The source path is the workspace-relative full path as a string, "/projectQueries/src".
		assertEquals(src.toString(), FileResourceUtils.getSrcPath(project));
		assertTrue(FileResourceUtils.classExist(project, "demo.Hello"));
		// An empty class name gives false.
		assertFalse(FileResourceUtils.classExist(project, ""));
		// The path is resolved inside the project despite its leading slash, and a null path gives
		// false.
		assertTrue(FileResourceUtils.fileExist(project.getProject(), new Path("/src/demo/Hello.java")));
		assertFalse(FileResourceUtils.fileExist(project.getProject(), null));
		// The "$Inner" part is dropped, so the lookup lands on the compilation unit of demo.Hello,
		// which equals the element JavaCore makes for the file.
		assertEquals(JavaCore.create(file),
				new JavaProjectSourceLocation(project).findSourceElement("demo.Hello$Inner"));
	}

	@Test
	public void compilerLevelIsSetPerProject() throws Exception {
		IJavaProject project = LibraryContainerTest.createJavaProject("compilerLevel", null);
		// Starting at 1.4 lets the next call show that a level below 1.5 is raised.
		JavaMetaUtils.setCompilerLevel(project.getProject(), "1.4");
		assertEquals("1.4", JavaMetaUtils.getCompilerLevel(project.getProject()));
		JavaMetaUtils.addJavaCompilerComplianceIfNeeded("demo", project, false);
		// The compliance call raised 1.4 to 1.5, and Util reads the same project setting.
		assertEquals("1.5", JavaMetaUtils.getCompilerLevel(project.getProject()));
		assertEquals("1.5", Util.getCompilerLevel(project.getProject()));
		JavaMetaUtils.setCompilerLevel(project.getProject(), "1.6");
		// At 1.6 the same call leaves the level alone, so it only ever raises.
		JavaMetaUtils.addJavaCompilerComplianceIfNeeded("demo", project, false);
		assertEquals("1.6", JavaMetaUtils.getCompilerLevel(project.getProject()));
		// Without a project the workspace-wide level is returned, which must be set.
		assertNotNull(JavaMetaUtils.getCompilerLevel());
	}

	@Test
	public void dtdsResolveFromThePluginFolder() throws Exception {
		// The resolver is given the test plug-in, whose folder holds the local copy of the DTD.
		MELocalEntityResolver resolver = new MELocalEntityResolver(
				org.eclipse.core.runtime.Platform.getPlugin("com.privavik.eclipse.core.common.tests"));
		org.xml.sax.InputSource source = resolver.resolveEntity("-//demo", "http://example.org/demo/demo.dtd");
		// The system id is kept as given while the bytes come from the local file, whose first
		// byte is "<".
		assertEquals("http://example.org/demo/demo.dtd", source.getSystemId());
		assertEquals('<', source.getByteStream().read());
		// A DTD the plug-in does not hold and a system id that is not a URL both give null instead
		// of an exception.
		assertNull(resolver.resolveEntity(null, "http://example.org/demo/other.dtd"));
		assertNull(resolver.resolveEntity(null, "not a url"));
	}

	@Test
	public void xmlFilesAreSavedAndParsed() throws Exception {
		IJavaProject project = LibraryContainerTest.createJavaProject("xmlFiles", null);
		IFile file = project.getProject().getFile("web.xml");
		Element root = new Element("web-app");
		// setAttribute returns the element, so the three attributes are chained onto the root.
		root.setAttribute("a", "1").setAttribute("b", "2").setAttribute("c", "3");
		Element servlet = new Element("servlet");
		servlet.addContent(new Element("servlet-name").setText("hello"));
		root.addContent(servlet);
		JDOMUtil.createXMLFile(file, new Document(root), true, null);
		// Parsing the saved file back shows that the content really reached the workspace file.
		Document parsed = JDOMUtil.parseFile(file, false);
		// Three attributes go one per line; an element with fewer keeps them on its line.
		String text = JDOMUtil.documentToOuputStream(parsed, "UTF-8").toString("UTF-8");
		// Both indexes must be above 0 because the XML declaration comes first; attributes here
		// are indented by two spaces on lines of their own.
		assertTrue(text, text.indexOf("<web-app\n") > 0 && text.indexOf("\n  a=\"1\"\n  b=") > 0);
		assertTrue(text, text.indexOf("<servlet-name>hello</servlet-name>") > 0);
		// The shared outputter's own defaults: three spaces, "\n", and an attribute's namespace declared.
		Element a = new Element("a").setAttribute("x", "1", org.jdom.Namespace.getNamespace("p", "urn:p"));
		a.addContent(new Element("b"));
		assertEquals("<a xmlns:p=\"urn:p\" p:x=\"1\">\n   <b />\n</a>",
				com.privavik.eclipse.jdom.XMLOutputterFactory.getSingleton().getOutputter().outputString(a));
		try {
			JDOMUtil.parseFile(project.getProject().getFile("missing.xml"), false);
			fail();
		} catch (PrivavikCoreException e) {
			// A missing file is reported with its workspace full path in the message.
			assertEquals("File not found: /xmlFiles/missing.xml", e.getMessage());
		}
		IFile malformed = project.getProject().getFile("malformed.xml");
		// The end tag of "b" is missing, so parsing must fail.
		malformed.create(new java.io.ByteArrayInputStream("<a><b></a>".getBytes()), true, null);
		try {
			JDOMUtil.parseFile(malformed, false);
			fail();
		} catch (PrivavikCoreException e) {
			// The parser's own message is carried through, and indexOf must be above 0 because it
			// does not start with this phrase.
			assertTrue(e.getMessage(), e.getMessage().indexOf("matching end-tag") > 0);
		}
		// Among the root's children, the element whose "servlet-name" child has the text "hello"
		// is the servlet element.
		assertEquals("servlet", JDOMUtil.findElementWithValue(parsed.getRootElement().getChildren(), "servlet-name", "hello").getName());
		try {
			JDOMUtil.saveJDomDocument(file, parsed, true, null, "NO-SUCH-ENCODING");
			fail();
		} catch (PrivavikCoreException e) {
			// An unknown encoding fails as an IOException, which is wrapped as the cause of the
			// core exception.
			assertTrue(e.getCause() instanceof java.io.IOException);
		}
	}
}
