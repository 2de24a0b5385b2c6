/*
 * Exercises the plug-in's editor, file, archive, bean, launch and workbench helpers inside a
 * running workbench, with each test building its own project or temporary directory and then
 * asserting on what the helpers return. Modal UI is answered by work registered before the
 * blocking call: a display timer, UI.whenOpen actions or NativeDialogs.answerWith. That work then
 * runs while the helper waits in its dialog. UI.spin is called before assertions that depend on
 * work queued on the display, such as console output or editors closing.
 */
package com.privavik.eclipse.core.tests;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ui.dialog.SimpleTextViewerDialog;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.FileCreateUtil;
import com.privavik.eclipse.core.util.FileResourceUtils;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;

/**
 * The text dialog, bean properties, editors, file creation, unzipping, launching and workbench
 * helpers in the running workbench.
 */
public class WorkbenchUtilitiesUITest {

	/**
	 * Walks a workspace file through its editor life: creation opens it, an edit makes it dirty,
	 * saving writes it and closing removes it. It then repeats the open with an OS file outside
	 * the workspace, whose input is not a FileEditorInput.
	 */
	@Test
	public void createdFilesOpenInEditorsThatAreFoundSavedAndClosed() throws Exception {
		IJavaProject project = LibraryContainerTest.createJavaProject("editors", null);
		// Only the project exists beforehand, so the path assertions below show that createNewFile
		// also creates the docs/notes folders.
		IFile file = new FileCreateUtil("/editors/docs/notes", "a.txt", "first", PlatformUI.getWorkbench())
				.createNewFile(true);
		assertTrue(file.exists());
		assertEquals("/editors/docs/notes/a.txt", file.getFullPath().toString());
		// The cast relies on createNewFile having opened the new file in the now active editor.
		IEditorPart editor = Util.getActiveEditor();
		assertEquals(file, ((FileEditorInput) editor.getEditorInput()).getFile());
		assertEquals("org.eclipse.ui.DefaultTextEditor", EditorUtil.getEditorId(file));
		assertEquals("org.eclipse.core.runtime.text", EditorUtil.getContentType(editor.getEditorInput()).getId());

		ITextEditor text = (ITextEditor) editor;
		// Changing the document without saving is what makes the editor dirty for hasDirtyEditors.
		text.getDocumentProvider().getDocument(editor.getEditorInput()).set("second");
		assertTrue(EditorUtil.hasDirtyEditors());
		EditorUtil.saveAllResources();
		assertFalse(EditorUtil.hasDirtyEditors());
		// Reading the workspace file back proves the save wrote the document, not just that the
		// dirty flag was cleared.
		assertEquals("second", new java.util.Scanner(file.getContents()).nextLine());
		assertEquals(1, EditorUtil.getAllEditorsForInput(editor.getEditorInput()).length);
		// For a workspace file the conflict check returns without a dialog, unlike the external
		// input further down.
		EditorUtil.checkConflictingEditor(editor.getEditorInput());
		assertEquals(file, EditorUtil.getWorkspaceFile(file.getLocation().toFile()));
		assertFalse(FileResourceUtils.fileDoesNotExist((FileEditorInput) editor.getEditorInput(), new Throwable[1]));
		EditorUtil.closeEditorForInput(editor.getEditorInput(), false);
		// A new FileEditorInput on the same file finds nothing, since FileEditorInput equality
		// follows the file and the editor is gone.
		assertEquals(0, EditorUtil.getEditorReferencesForInput(new FileEditorInput(file)).length);

		// An OS file outside the workspace opens through an external input, which the conflict
		// check rejects.
		File external = new File(UI.tempDir("external"), "b.txt");
		new FileOutputStream(external).close();
		IEditorInput input = EditorUtil.createEditorInput(external);
		assertFalse(input instanceof FileEditorInput);
		assertEquals(external.getAbsolutePath(), ((ILocationProvider) input.getAdapter(ILocationProvider.class))
				.getPath(input).toOSString());
		assertTrue(EditorUtil.openDefaultEditor(input).isOK());
		assertNotNull(EditorUtil.getEditorForInput(input, new org.eclipse.ui.IWorkbenchPage[1]));
		// The question is answered No by closing its dialog.
		final Display display = Display.getCurrent();
		// checkConflictingEditor blocks in its question dialog, so the close must be scheduled
		// before the call; 500 ms later it closes the shell titled "Invalid Input" on the UI
		// thread.
		display.timerExec(500, new Runnable() {
			public void run() {
				org.eclipse.swt.widgets.Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++)
					if ("Invalid Input".equals(shells[i].getText()))
						shells[i].close();
			}
		});
		try {
			EditorUtil.checkConflictingEditor(input);
			fail();
		} catch (PartInitException e) {
			assertEquals("No editor supports this input.", e.getMessage());
		}
		UI.spin();
		// After the rejection no editor is left open on the external input.
		assertEquals(0, EditorUtil.getAllEditorsForInput(input).length);

		// Save As to a file outside the workspace, chosen in the native save dialog.
		assertTrue(EditorUtil.openDefaultEditor(input).isOK());
		org.eclipse.ui.editors.text.TextEditor textEditor = (org.eclipse.ui.editors.text.TextEditor) Util.getActiveEditor();
		textEditor.getDocumentProvider().getDocument(input).set("saved as");
		File target = new File(UI.tempDir("saveas"), "c.txt");
		// The native save dialog cannot be driven through SWT widgets, so its answer, the target
		// path, is registered before Save As opens it.
		NativeDialogs.answerWith(target.getPath(), true);
		com.privavik.eclipse.core.util.TextEditorUtil.saveAsExternalFile(textEditor, input, null);
		assertEquals("saved as", new java.util.Scanner(target).nextLine());
		// After Save As the editor's input points at c.txt, not at the original b.txt.
		assertEquals(target.getPath(), ((ILocationProvider) textEditor.getEditorInput().getAdapter(ILocationProvider.class))
				.getPath(textEditor.getEditorInput()).toOSString());
		EditorUtil.closeEditorForInput(textEditor.getEditorInput(), false);
	}

	/**
	 * Bean properties and constructor arguments of a class of the project.
	 */
	@Test
	public void beanPropertiesAndConstructorArguments() throws Exception {
		IJavaProject project = LibraryContainerTest.createJavaProject("beans", null);
		project.getProject().getFolder("src/demo").create(true, true, null);
		IFile bean = project.getProject().getFile("src/demo/Bean.java");
		// Of the setters, only setName and setURL count: setup has no capital after "set",
		// setStatic is static and setWrong returns a value. Of the constructors, the
		// package-private Bean(String) is left out.
		bean.create(new java.io.ByteArrayInputStream(("package demo; public class Bean {"
				+ " public Bean() {} public Bean(Other o, int i) {} Bean(String s) {}"
				+ " public void setName(Other n) {} public void setup(int i) {} public static void setStatic(int i) {}"
				+ " public int setWrong(int i) { return i; } public void setURL(int i) {} }").getBytes()), true, null);
		project.getProject().getFile("src/demo/Other.java").create(
				new java.io.ByteArrayInputStream("package demo; public class Other {}".getBytes()), true, null);
		org.eclipse.jdt.core.IType type = project.findType("demo.Bean");
		java.util.Map properties = com.privavik.eclipse.core.util.ASTUtil.findProperties(type);
		assertEquals(2, properties.size());
		// JDT 3.2 resolves no names here without a class library it can read (see README), so
		// the type's name comes back as written.
		assertTrue(((String) properties.get("name")).endsWith("Other"));
		// setURL becomes "uRL" because only the first character after "set" is lowered, whereas
		// java.beans.Introspector would keep "URL".
		assertEquals("int", properties.get("uRL"));
		java.util.Collection constructors = com.privavik.eclipse.core.util.ASTUtil.findConstructorArguments(type);
		assertEquals(2, constructors.size());
		// The second constructor in the collection's order is Bean(Other, int), giving two
		// arguments.
		assertEquals(2, ((java.util.List) new java.util.ArrayList(constructors).get(1)).size());
	}

	@Test
	public void zipIsUnpackedIntoTheFolder() throws Exception {
		File zip = new File(UI.tempDir("zip"), "a.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("dir/inner.txt"));
		out.write("inner".getBytes());
		out.closeEntry();
		out.close();
		File to = UI.tempDir("unzipped");
		assertTrue(FileResourceUtils.unZip(zip, to));
		// The entry's folder "dir" is created during extraction, and the five bytes are those of
		// "inner".
		assertEquals(5, new File(to, "dir/inner.txt").length());
		// A missing archive gives false instead of an exception.
		assertFalse(FileResourceUtils.unZip(new File(to, "missing.zip"), to));

		// Two archives extracted at the same time each keep their own bytes.
		final File[] zips = new File[2];
		final File[] targets = new File[2];
		final boolean[] unzipped = new boolean[2];
		Thread[] threads = new Thread[2];
		// Each archive holds one entry of 16 one-MiB chunks, 16 << 20 = 16,777,216 bytes, filled
		// with 'a' for the first and 'b' for the second, so bytes mixed between the two
		// extractions would show up as a wrong letter.
		byte[] chunk = new byte[1 << 20];
		for (int t = 0; t < 2; t++) {
			zips[t] = new File(UI.tempDir("zip"), "big.zip");
			targets[t] = UI.tempDir("unzipped");
			out = new ZipOutputStream(new FileOutputStream(zips[t]));
			out.putNextEntry(new ZipEntry("big.txt"));
			java.util.Arrays.fill(chunk, (byte) ('a' + t));
			for (int k = 0; k < 16; k++)
				out.write(chunk);
			out.close();
			// The loop variable is copied to a final local so that the anonymous thread can
			// capture it.
			final int index = t;
			threads[t] = new Thread() {
				public void run() {
					unzipped[index] = FileResourceUtils.unZip(zips[index], targets[index]);
				}
			};
		}
		// Both threads start before either is joined, so the two extractions overlap.
		threads[0].start();
		threads[1].start();
		for (int t = 0; t < 2; t++) {
			threads[t].join();
			assertTrue(unzipped[t]);
			byte[] content = java.nio.file.Files.readAllBytes(new File(targets[t], "big.txt").toPath());
			assertEquals(16 << 20, content.length);
			for (int k = 0; k < content.length; k++)
				assertEquals('a' + t, content[k]);
		}
	}

	@Test
	public void launchesRunWithTheRegisteredJdk() throws Exception {
		// The running JDK, registered as the default VM the way a user sets it under Installed JREs.
		IVMInstallType type = JavaRuntime.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType");
		// The standin gets its id and name from the running JDK, and convertToRealVM registers it
		// so that the lookups below by name and location find it.
		VMStandin standin = new VMStandin(type, "running-jdk");
		standin.setName("running-jdk");
		standin.setInstallLocation(new File(System.getProperty("java.home")));
		IVMInstall vm = standin.convertToRealVM();
		JavaRuntime.setDefaultVMInstall(vm, null);
		// With no arguments the lookup returns the default VM set just above.
		assertSame(vm, JavaVMUtility.getVMInstall());
		assertSame(vm, JavaVMUtility.getVMInstall(new File(System.getProperty("java.home"))));
		// The location is compared in canonical form, so java.home must be canonicalised before
		// the comparison.
		assertEquals(new File(System.getProperty("java.home")).getCanonicalPath(), Util.getJavaVMLocation("running-jdk"));
		assertNull(JavaVMUtility.getVMInstall("no such vm"));

		File fakeJdk = UI.tempDir("fakejdk");
		// The fake install is only a directory with an empty jre folder, yet vmIsFullJDK reports
		// it as a full JDK.
		new File(fakeJdk, "jre").mkdir();
		VMStandin fake = new VMStandin(type, "fake-jdk");
		fake.setName("fake-jdk");
		fake.setInstallLocation(fakeJdk);
		fake.convertToRealVM();
		assertTrue(JavaVMUtility.vmIsFullJDK("fake-jdk"));

		// Debug UI runs in the IDE and gives each launched process its console.
		org.eclipse.debug.ui.DebugUITools.getPreferenceStore();
		// The classpath is the location Sleeper was loaded from, so the launched VM can find the
		// class.
		String classes = new File(Sleeper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// "demo.server" is the server id by which the launch is found again and, once terminated,
		// no longer found.
		ILaunch launch = JavaVMUtility.execute(Sleeper.class.getName(), new String[] { classes }, null, null, null, null,
				false, "demo.server", null, false);
		assertNotNull(launch);
		JavaVMUtility.showInDebugger(launch);
		assertSame(launch, JavaVMUtility.getLaunchByServerId("demo.server"));
		UI.spin();
		assertTrue(Util.getConsole(launch) instanceof TextConsole);
		JavaVMUtility.terminate(launch, "stopped by the test");
		assertTrue(launch.isTerminated());
		UI.spin();
		// terminate writes its reason into the console of the launch.
		assertTrue(((TextConsole) Util.getConsole(launch)).getDocument().get().indexOf("stopped by the test") >= 0);
		assertNull(JavaVMUtility.getLaunchByServerId("demo.server"));
		// A launch with no process yet has no console, and appending to it does nothing.
		ILaunch empty = new org.eclipse.debug.core.Launch(null, "run", null);
		assertNull(Util.getConsole(empty));
		Util.appendToConsole(empty, "ignored");

		org.eclipse.jface.preference.PreferenceStore store = new org.eclipse.jface.preference.PreferenceStore();
		store.setValue("heap", "512m");
		// "-Xmx" with key "heap" takes the stored "512m" to give "-Xmx512m"; "-Dx=" is dropped
		// because "unset" has no value in the store; "-server", with no key, passes through
		// unchanged.
		String[] arguments = com.privavik.eclipse.core.ParameterizedArgument.convertToStringArray(
				new com.privavik.eclipse.core.ParameterizedArgument[] {
						new com.privavik.eclipse.core.ParameterizedArgument("-Xmx", "heap", 0),
						new com.privavik.eclipse.core.ParameterizedArgument("-Dx=", "unset", 0),
						new com.privavik.eclipse.core.ParameterizedArgument("-server", null, 1) }, store);
		assertEquals(java.util.Arrays.asList(new String[] { "-Xmx512m", "-server" }), java.util.Arrays.asList(arguments));

		ILaunchConfigurationWorkingCopy config = JavaVMUtility.createLaunchConfiguration(Sleeper.class.getName(),
				new String[] { classes }, new String[] { "-Xmx64m" }, new String[] { "a b" }, "C:\\work", null, false,
				"demo.server", "Demo Server", null);
		assertEquals("Demo Server", config.getName());
		assertEquals("running-jdk", config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_NAME, ""));
		// The backslash of "C:\work" is stored as a forward slash.
		assertEquals("C:/work", config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, ""));
		// "a b" is wrapped in quotes so it stays one argument.
		assertEquals("\"a b\"", config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, ""));
		// The configuration's file already exists, so createLaunchConfiguration has stored the
		// working copy and not just built it.
		assertTrue(config.getLocation().toFile().isFile());
	}

	@Test
	public void workbenchHelpersFollowTheSelection() throws Exception {
		IJavaProject project = LibraryContainerTest.createJavaProject("workbenchHelpers", null);
		Util.openView("org.eclipse.ui.views.ResourceNavigator");
		org.eclipse.ui.views.navigator.ResourceNavigator navigator = (org.eclipse.ui.views.navigator.ResourceNavigator) Util
				.getActivePage().findView("org.eclipse.ui.views.ResourceNavigator");
		UI.spin();
		navigator.getViewer().setSelection(new StructuredSelection(project.getProject().getFolder("src")), true);
		// The navigator is activated after the selection is set, so the active part's selection is
		// the src folder from which the resource and its project are read.
		Util.getActivePage().activate(navigator);
		assertEquals(project.getProject().getFolder("src"), Util.getActiveResource());
		assertEquals(project.getProject(), Util.getActiveProject());
		Util.openPropertiesView();
		assertNotNull(Util.getActivePage().findView("org.eclipse.ui.views.PropertySheet"));
		IStatus warning = new Status(IStatus.WARNING, "t", 0, "w", null);
		IStatus error = new Status(IStatus.ERROR, "t", 0, "e", null);
		// ERROR outranks WARNING, and the same status instance is returned, not a copy.
		assertSame(error, Util.findMostSevere(new IStatus[] { warning, error, warning }));
		// A null array gives an OK status, not null.
		assertTrue(Util.findMostSevere(null).isOK());
		org.eclipse.swt.widgets.Button button = new org.eclipse.swt.widgets.Button(Util.getActiveShell(), 0);
		assertEquals(2, UIUtil.gridDataForButton(button, 2).horizontalSpan);
		button.dispose();

		// A string that is not a URL must not throw.
		UIUtil.openInExternalBrowser("not a url");
		// The local subclass exists only to reach the protected getInitialJavaElement.
		class Resources extends FileResourceUtils {
			org.eclipse.jdt.core.IJavaElement initial(StructuredSelection selection) {
				return getInitialJavaElement(selection);
			}
		}
		// A file outside the source folders gives the Java element of its nearest Java parent.
		assertEquals(project, new Resources().initial(new StructuredSelection(project.getProject().getFile("web/a.txt"))));

		// A temporary input shows its own name and content type over its file.
		File temp = new File(UI.tempDir("temp"), "x1.txt");
		new FileOutputStream(temp).close();
		com.privavik.eclipse.core.ui.editors.TemporaryFileEditorInput tempInput = new com.privavik.eclipse.core.ui.editors.TemporaryFileEditorInput(
				org.eclipse.core.filesystem.EFS.getLocalFileSystem().getStore(new org.eclipse.core.runtime.Path(temp.getPath())), "report");
		// The temporary input's name is the given "report" with the extension of x1.txt.
		assertEquals("report.txt", tempInput.getName());
		assertEquals("org.eclipse.core.runtime.text", EditorUtil.getContentType(tempInput).getId());
		// An input with neither a workspace file nor a path has no content type.
		assertNull(EditorUtil.getContentType(new org.eclipse.jdt.internal.ui.javaeditor.JarEntryEditorInput(null)));

		// The file chooser accepts one file and returns it.
		final IFile file = project.getProject().getFile("src/a.txt");
		file.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
		UIUtil.SingleFileSelectionValidator validator = new UIUtil.SingleFileSelectionValidator();
		assertTrue(validator.validate(new Object[] { file }).isOK());
		assertEquals("Select a file.", validator.validate(new Object[] { file.getParent() }).getMessage());
		assertEquals("Select only one element.", validator.validate(new Object[] { file, file }).getMessage());
		// The chooser opens with no title, so the action matches any shell and re-registers itself
		// until the one containing a Tree appears.
		UI.whenOpen("", new UI.ShellAction() {
			public void run(org.eclipse.swt.widgets.Shell shell) {
				// The chooser has no title: wait for the shell with the tree.
				if (UI.find(shell, org.eclipse.swt.widgets.Tree.class) == null) {
					UI.whenOpen("", this);
					return;
				}
				UI.selectInTree(shell, new String[] { "src", "a.txt" });
				UI.press(UI.control(shell, "OK"));
			}
		});
		// pickFile blocks in the chooser until the registered action presses OK on src/a.txt.
		assertEquals(file, UIUtil.pickFile(project.getProject(), new java.util.ArrayList(), null));
		// OK with nothing selected, which the validator accepts, chooses no file.
		UI.whenOpen("", new UI.ShellAction() {
			public void run(org.eclipse.swt.widgets.Shell shell) {
				if (UI.find(shell, org.eclipse.swt.widgets.Tree.class) == null) {
					UI.whenOpen("", this);
					return;
				}
				((org.eclipse.swt.widgets.Tree) UI.find(shell, org.eclipse.swt.widgets.Tree.class)).deselectAll();
				UI.press(UI.control(shell, "OK"));
			}
		});
		// The chooser's OK with an empty tree selection makes pickFile return null.
		assertNull(UIUtil.pickFile(project.getProject(), new java.util.ArrayList(), null));

		SimpleTextViewerDialog dialog = new SimpleTextViewerDialog(Util.getActiveShell(), "read only text", "Viewer");
		// Without this, open would block until the dialog closed and the test could not inspect
		// it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertEquals("Viewer", dialog.getShell().getText());
		org.eclipse.swt.custom.StyledText text = (org.eclipse.swt.custom.StyledText) UI.find(dialog.getShell(),
				org.eclipse.swt.custom.StyledText.class);
		assertEquals("read only text", text.getText());
		assertFalse(text.getEditable());
		dialog.close();
	}
}
