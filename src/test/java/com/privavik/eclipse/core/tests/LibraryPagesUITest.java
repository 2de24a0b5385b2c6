/*
 * Drives the library UI inside the running workbench: the Add Library wizard page found through
 * JDT's container descriptors, the label for a jar's deploy-excludes row, the server selection
 * dialog, and the example's preference page with its jar editor. The class name ends in UITest, so
 * HostSuite hands each test to the workbench's syncExec and it runs on the display thread that the
 * SWT widgets here need. Dialogs open without blocking and are driven by checking table rows,
 * pressing buttons and sending selection events, while NativeDialogs answers native file dialogs
 * from another thread. State shared with later tests is reset in finally blocks.
 */
package com.privavik.eclipse.core.tests;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListElementAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListElement;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.ClasspathContainerDescriptor;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.MELibraryPreferencePage;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;

import com.privavik.eclipse.appserver.AppServerInfoProviderFactory;
import com.privavik.eclipse.appserver.IAppServerInfo;
import com.privavik.eclipse.appserver.JarDeploymentFilteringDialog;
import com.privavik.eclipse.core.librarymgmt.MELibraryWizardPage;
import com.privavik.eclipse.core.ui.preference.MECPListElement;
import com.privavik.eclipse.core.ui.preference.MECPListLabelProvider;

/**
 * The Add Library page, the library preference page, the jar editor and the server dialog.
 */
public class LibraryPagesUITest {

	@Test
	public void addLibraryPageChecksRequiredLibraries() throws Exception {
		// No container is on this project, so the page offers both libraries as new.
		IJavaProject project = LibraryContainerTest.createJavaProject("addLibrary", null);
		Shell shell = new Shell();
		try {
			// Build Path > Add Library lists the page among JDT's container pages and creates it.
			ClasspathContainerDescriptor[] descriptors = ClasspathContainerDescriptor.getDescriptors();
			MELibraryWizardPage page = null;
			for (int i = 0; i < descriptors.length; i++)
				if (MELibraryWizardPage.class.getName().equals(descriptors[i].getPageClass()))
					page = (MELibraryWizardPage) descriptors[i].createPage();
			assertNotNull(page);
			page.initialize(project, project.getRawClasspath());
			page.createControl(shell);
			Table table = UI.findTable(page.getControl());
			ArrayList names = new ArrayList();
			for (int i = 0; i < table.getItemCount(); i++)
				names.add(table.getItem(i).getText());
			assertEquals(Arrays.asList(new String[] { "Spring 2.0 Core Libraries", "Spring 2.0 Web Libraries" }), names);
			// With no row checked the page is incomplete.
			assertFalse(page.isPageComplete());
			// Checking row 1, the web library, must also check row 0, the core library that web
			// requires (see ModuleTest), so two containers come back.
			UI.check(table, 1, true);
			assertTrue(table.getItem(0).getChecked());
			assertTrue(page.isPageComplete());
			IClasspathEntry[] entries = page.getNewContainers();
			assertEquals(2, entries.length);
			// Unchecking both rows leaves no containers and makes the page incomplete again.
			UI.check(table, 1, false);
			UI.check(table, 0, false);
			assertFalse(page.isPageComplete());
			assertEquals(0, page.getNewContainers().length);
		} finally {
			// Disposing the shell also disposes the page's controls created in it.
			shell.dispose();
		}
	}

	@Test
	public void deployExcludesRowNamesKnownServers() throws Exception {
		IJavaProject project = LibraryContainerTest.createJavaProject("excludesRow", LibraryContainerTest.CORE);
		IClasspathEntry jar = org.eclipse.jdt.core.JavaCore
				.getClasspathContainer(new org.eclipse.core.runtime.Path(LibraryContainerTest.CORE), project).getClasspathEntries()[0];
		// The element reads the jar's deploy-excludes attribute into a child row that
		// getChildren(true) must include.
		MECPListElement element = (MECPListElement) MECPListElement.createFromExisting(jar, project);
		CPListElementAttribute row = element.findAttributeElement("deploy-excludes");
		assertTrue(Arrays.asList(element.getChildren(true)).contains(row));
		// Server ids are shown by display name: "tomcat5,jetty6" reads "Tomcat 5, Jetty 6"; for
		// "jboss4,unknown" only JBoss 4 is named, while the attribute keeps both ids as set.
		assertEquals("Server deployment excludes: Tomcat 5, Jetty 6", new MECPListLabelProvider().getCPListElementAttributeText(row));
		element.setAttribute("deploy-excludes", "jboss4,unknown");
		assertEquals("Server deployment excludes: JBoss 4,", new MECPListLabelProvider().getCPListElementAttributeText(row));
		assertEquals("jboss4,unknown", LibraryContainerTest.attribute(element.getClasspathEntry(), "deploy-excludes"));
	}

	@Test
	public void serverDialogListsStandardServersAndReturnsChecked() throws Exception {
		// Jetty 6 is passed as the already chosen server, so its row opens checked.
		final IAppServerInfo jetty = AppServerInfoProviderFactory.getAppServerInfoProvider().findAppServerInfoById("jetty6");
		// Local subclass that exposes the protected okPressed and cancelPressed, so the test
		// closes the dialog without clicking its buttons.
		class Dialog extends JarDeploymentFilteringDialog {
			Dialog() {
				super(null, new ArrayList(Arrays.asList(new Object[] { jetty })), "demo.jar");
			}
			void pressOk() {
				okPressed();
			}
			void pressCancel() {
				cancelPressed();
			}
		}
		Dialog dialog = new Dialog();
		// With blocking off, open returns at once and this thread can drive the shell.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Table table = UI.findTable(dialog.getShell());
		ArrayList names = new ArrayList();
		for (int i = 0; i < table.getItemCount(); i++)
			names.add(table.getItem(i).getText());
		// Three servers listed in this order; Jetty 6 at row 1 is checked from the constructor's
		// list.
		assertEquals(Arrays.asList(new String[] { "JBoss 4", "Jetty 6", "Tomcat 5" }), names);
		assertTrue(table.getItem(1).getChecked());
		// Checking Tomcat 5 at row 2 gives two checked servers after OK; after Cancel the result
		// is null.
		UI.check(table, 2, true);
		dialog.pressOk();
		assertEquals(2, dialog.getCheckedServers().length);
		Dialog cancelled = new Dialog();
		cancelled.setBlockOnOpen(false);
		cancelled.open();
		cancelled.pressCancel();
		assertNull(cancelled.getCheckedServers());
	}

	/**
	 * The example's library page, its module combo and a module's jar editor.
	 */
	@Test
	public void libraryPreferencePageEditsJarsAndRestoresDefaults() throws Exception {
		// The page id is also the only id displayed, so the dialog shows just this page.
		String pageId = "com.privavik.eclipse.example.libraries.page";
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, pageId, new String[] { pageId }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Computed before the try so finally can reset the key even when an assertion fails.
		String key = MEClasspathContainerManager.containerId2ClasspathPreferenceKey(LibraryContainerTest.CORE);
		try {
			MELibraryPreferencePage page = (MELibraryPreferencePage) dialog.getSelectedPage();
			Combo combo = (Combo) UI.find(page.getControl(), Combo.class);
			assertEquals(Arrays.asList(new String[] { "Spring 2.0 Core Libraries", "Spring 2.0 Web Libraries" }),
					Arrays.asList(combo.getItems()));
			// Apply is disabled before any edit.
			assertFalse(((Button) UI.control(page.getControl(), "&Apply")).getEnabled());
			// libraryEditorMap is a private field read by reflection; it maps each Module to its
			// field editor.
			MELibraryFieldEditor core = (MELibraryFieldEditor) ((java.util.Map) UI.field(MELibraryPreferencePage.class,
					"libraryEditorMap", page)).get(ModuleManager.getModule("core"));
			MELibraryFieldEditor web = (MELibraryFieldEditor) ((java.util.Map) UI.field(MELibraryPreferencePage.class,
					"libraryEditorMap", page)).get(ModuleManager.getModule("web"));
			// The module editors share a StackLayout; combo.select alone sends no event, so
			// notifyListeners fires the Selection that brings web's composite to the top.
			StackLayout stack = (StackLayout) core.getParentComposite().getParent().getLayout();
			assertSame(core.getParentComposite(), stack.topControl);
			combo.select(1);
			combo.notifyListeners(SWT.Selection, new Event());
			assertSame(web.getParentComposite(), stack.topControl);
			// The tag library map holds one editor for each of the two modules.
			assertEquals(2, ((java.util.Map) UI.field(MELibraryPreferencePage.class, "tagLibraryEditorMap", page)).size());
			// Switches back to core so the buttons below act on core's editor.
			combo.select(0);
			combo.notifyListeners(SWT.Selection, new Event());

			TreeListDialogField tree = (TreeListDialogField) UI.field(MELibraryFieldEditor.class, "libraryTreeList", core);
			assertEquals(1, tree.getElements().size());
			MECPListElement jar = (MECPListElement) tree.getElements().get(0);
			assertEquals("demo-core.jar", jar.getPath().lastSegment());

			// The deploy-excludes row is edited through the server dialog.
			tree.selectElements(new StructuredSelection(jar.findAttributeElement("deploy-excludes")));
			// Checking row 0, JBoss 4, adds it to the existing Tomcat 5 and Jetty 6, giving the
			// three ids in the order asserted below.
			UI.whenOpen("Server Deployment Excludes", new UI.ShellAction() {
				public void run(Shell shell) {
					UI.check(UI.findTable(shell), 0, true);
					UI.press(UI.control(shell, "OK"));
				}
			});
			UI.press(UI.control(core.getParentComposite(), "&Edit..."));
			assertEquals("jboss4,jetty6,tomcat5", jar.getAttribute("deploy-excludes"));

			// Cancel in the javadoc dialog keeps the location.
			tree.selectElements(new StructuredSelection(jar.findAttributeElement(CPListElement.JAVADOC)));
			// Cancel in the javadoc dialog must leave the stored location unchanged.
			UI.whenOpen("Javadoc", new UI.ShellAction() {
				public void run(Shell shell) {
					UI.press(UI.control(shell, "Cancel"));
				}
			});
			UI.press(UI.control(core.getParentComposite(), "&Edit..."));
			assertEquals("http://example.org/demo/api/", jar.getAttribute(CPListElement.JAVADOC));

			// Add JARs: the native file dialog; the new jar goes last, then moves up and down.
			java.io.File extra = new java.io.File(UI.tempDir("jars"), "extra.jar");
			// Creates the jar file on disk so the file dialog can select it.
			new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(extra)).close();
			// Set up before the press, because the native dialog keeps this thread until the typed
			// path is accepted.
			NativeDialogs.answerWith(extra.getPath());
			UI.press(UI.control(core.getParentComposite(), "&Add JARs..."));
			assertEquals(2, tree.getElements().size());
			// The new jar is appended, so it is the second element.
			CPListElement added = (CPListElement) tree.getElements().get(1);
			assertEquals(extra.getPath(), added.getPath().toOSString());
			tree.selectElements(new StructuredSelection(added));
			UI.press(UI.control(core.getParentComposite(), "&Up"));
			assertSame(added, tree.getElements().get(0));
			UI.press(UI.control(core.getParentComposite(), "Do&wn"));
			assertSame(added, tree.getElements().get(1));
			// The added jar is selected again and removed, so only the original jar remains to be
			// stored.
			tree.selectElements(new StructuredSelection(added));
			UI.press(UI.control(core.getParentComposite(), "&Remove"));

			// store writes the editor's list to the preference; the text must end with the jar's
			// edited excludes.
			core.store();
			String stored = Platform.getPlugin(LibraryContainerTest.PLUGIN).getPluginPreferences().getString(key);
			assertTrue(stored, stored.endsWith("deploy-excludes=jboss4,jetty6,tomcat5)"));

			// Removing the last jar empties the list; Restore Defaults brings back the default jar
			// with its original "tomcat5,jetty6".
			tree.selectElements(new StructuredSelection(jar));
			UI.press(UI.control(core.getParentComposite(), "&Remove"));
			assertEquals(0, tree.getElements().size());
			UI.press(UI.control(page.getControl(), "Restore &Defaults"));
			assertEquals(1, tree.getElements().size());
			assertEquals("tomcat5,jetty6", ((MECPListElement) tree.getElements().get(0)).getAttribute("deploy-excludes"));
		} finally {
			// store wrote the key, so it is reset to its default here for the other tests.
			dialog.close();
			Platform.getPlugin(LibraryContainerTest.PLUGIN).getPluginPreferences().setToDefault(key);
		}
	}
}
