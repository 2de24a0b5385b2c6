/*
 * Builds a wizard page from the plug-in's dialog fields and drives it through its SWT controls. In
 * the first test the page's validate order decides the status and error message after each field
 * change, and finishing must create a file while the workspace root rule is held. The second test
 * places the page in a plain shell and works each New and Browse button through the dialog it
 * opens. The third chooses a type by name in the class chooser. Every dialog opens modally, so its
 * actions are queued with UI.whenOpen before the call that opens it.
 */
package com.privavik.eclipse.core.tests;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.ui.wizard.FileFolderDialogFieldHelper;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.ui.wizard.SrcPackageDialogFieldHelper;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.ui.wizard.dialogfield.LinkedSelectionButtonDialogFieldGroup;

/**
 * A new-element wizard built from the dialog fields, driven through its controls.
 */
public class WizardUITest {

	/**
	 * A page with one field of each kind; every field change re-runs validate and records an
	 * event, so tests can read both the status and which callbacks fired.
	 */
	static class DemoPage extends NewCoreWizardPage {
		final IJavaProject project;
		/**
		 * Holds "changed", "control" and "button n" strings in the order the adapter callbacks
		 * ran.
		 */
		final List events = new ArrayList();
		StringDialogField name;
		ComboDialogField kind;
		SelectionButtonDialogField open;
		ListDialogField list;
		StringButtonDialogField location;
		SrcPackageDialogFieldHelper srcPackage;
		FileFolderDialogFieldHelper folder;
		FileFolderDialogFieldHelper file;
		LinkedSelectionButtonDialogFieldGroup links;

		DemoPage(IJavaProject project) {
			super("demo");
			this.project = project;
		}

		/**
		 * The fields must be created in this order: tests find the folder and file text fields and
		 * Browse buttons by their position among the page's controls.
		 */
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			// Three columns per row; createEmptySpace fills the cells that the combo and checkbox
			// rows leave empty.
			composite.setLayout(new GridLayout(3, false));
			name = DialogFieldUtil.createTextField(composite, getAdapter(), "Name:", null);
			name.setContentAssistProcessor(new Names());
			kind = DialogFieldUtil.createCombo(composite, getAdapter(), "Kind:", new String[] { "text", "xml" }, 0, true);
			DialogField.createEmptySpace(composite);
			open = DialogFieldUtil.createCheckbox(composite, getAdapter(), "Open");
			DialogField.createEmptySpace(composite);
			DialogFieldUtil.createSeparator(composite, 3, 5);
			location = DialogFieldUtil.createTextFieldWithBrowseButton(composite, "Location:", getAdapter(), getAdapter(), 0, "here");
			// The text is read-only, but its browse button still works, which the first test
			// checks.
			DialogFieldUtil.makeReadOnly(location, true);
			list = DialogFieldUtil.createListControl(composite, getAdapter(), new LabelProvider(), "Items:", new String[] { "Item" });
			srcPackage = new SrcPackageDialogFieldHelper(getAdapter());
			srcPackage.doFillIntoGrid(composite);
			// The project is set after the fields are filled into the grid.
			srcPackage.setJavaProject(project);
			folder = new FileFolderDialogFieldHelper(getAdapter(), true);
			folder.setProject(project.getProject());
			folder.setLabelText("Folder:");
			folder.setSelectionDialogTitleMessage("Folder Choice", "Choose a folder");
			folder.doFillIntoGrid(composite);
			// This helper is given no project, so its chooser starts from the workspace's
			// projects.
			file = new FileFolderDialogFieldHelper(getAdapter(), false);
			file.setLabelText("File:");
			file.setSelectionDialogTitleMessage("File Choice", "Choose a file");
			file.doFillIntoGrid(composite);
			links = new LinkedSelectionButtonDialogFieldGroup(SWT.CHECK, new String[] { "A", "B" },
					new String[] { "about A", "about B" }, new String[] { "http://127.0.0.1:9/a", "http://127.0.0.1:9/b" }, 1);
			links.doFillIntoGrid(composite, 3);
			setControl(composite);
			// The first status is set at once, so a new page already shows "Enter a name." and
			// cannot finish.
			updateStatus(validate());
		}

		/**
		 * Checks stop at the first failure, in order: name, folder text, the folder itself, then
		 * the source package, so each error is seen only once the ones before it are fixed.
		 */
		IStatus validate() {
			if (name.getText().length() == 0)
				return new StatusInfo(IStatus.ERROR, "Enter a name.");
			if (folder.getText().length() == 0)
				return new StatusInfo(IStatus.ERROR, "Choose a folder.");
			IStatus folderStatus = folder.validate();
			// The folder's own status is returned when it fails; otherwise the package helper
			// decides, and it may give a warning.
			return folderStatus.isOK() ? srcPackage.validate() : folderStatus;
		}

		protected void dialogFieldChanged(DialogField field) {
			events.add("changed");
			// Any field change recomputes the status, so the page's error message follows each
			// setText.
			updateStatus(validate());
		}

		protected void dialogFieldControlPressed(DialogField field) {
			events.add("control");
		}

		protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
			events.add("button " + index);
		}

		protected void dialogFieldDoubleClicked(DialogField field) {
		}

		protected void dialogFieldListSelectionChanged(DialogField field) {
		}
	}

	static class Names implements IContentAssistProcessor {
		public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
			// The proposal replaces the text from 0 to the caret with "Hello" and puts the caret
			// at 5, the end of the word.
			return new ICompletionProposal[] { new CompletionProposal("Hello", 0, offset, 5) };
		}
		public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
			return null;
		}
		public char[] getCompletionProposalAutoActivationCharacters() {
			return null;
		}
		public char[] getContextInformationAutoActivationCharacters() {
			return null;
		}
		public String getErrorMessage() {
			return null;
		}
		public IContextInformationValidator getContextInformationValidator() {
			return null;
		}
	}

	/**
	 * Creates "<name>.txt" in the chosen package folder and records whether the workspace root
	 * rule was held while doing it.
	 */
	static class DemoWizard extends NewCoreWizard {
		final DemoPage page;
		boolean ruleHeld;
		IFile created;

		DemoWizard(IJavaProject project) {
			page = new DemoPage(project);
			setWindowTitle("New Demo");
		}

		protected void preAddPages() {
			addPage(page);
		}

		/**
		 * A job scheduled on the workspace root cannot start while this method holds that rule.
		 */
		protected void finishPage(IProgressMonitor monitor) throws CoreException {
			// A job on the workspace root cannot run while finishPage holds that rule.
			Job probe = new Job("probe") {
				protected IStatus run(IProgressMonitor m) {
					return org.eclipse.core.runtime.Status.OK_STATUS;
				}
			};
			probe.setRule(ResourcesPlugin.getWorkspace().getRoot());
			probe.schedule();
			try {
				// After half a second a job free to run would long have ended; a null result means
				// it is still blocked, which is taken as proof that the rule is held.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			ruleHeld = probe.getResult() == null;
			// The package fragment's resource is cast to a folder; with name "notes" and package
			// demo the file is src/demo/notes.txt.
			created = ((org.eclipse.core.resources.IFolder) page.srcPackage.getPackageFragment().getResource())
					.getFile(page.name.getText() + ".txt");
			// An empty stream creates a zero-length file.
			created.create(new ByteArrayInputStream(new byte[0]), true, monitor);
		}

		public IJavaElement getCreatedElement() {
			// A .txt file is not a Java element, so this is likely to be null; the tests do not
			// call it.
			return JavaCore.create(created);
		}
	}

	@Test
	public void wizardFieldsDriveTheStatusAndFinishUnderTheWorkspaceRule() throws Exception {
		final IJavaProject project = LibraryContainerTest.createJavaProject("wizards", null);
		project.getProject().getFolder("src/demo").create(true, true, null);
		project.getProject().getFolder("web").create(true, true, null);
		project.getProject().getFile("src/demo/Hello.java").create(
				new ByteArrayInputStream("package demo; public class Hello {}".getBytes()), true, null);
		final DemoWizard wizard = new DemoWizard(project);
		// The array lets the dialog callback hand back "ok" or the failure's text, since an
		// anonymous class can only use final locals.
		final String[] result = new String[1];
		// Queued before launchWizard, which blocks while the modal wizard dialog is open.
		UI.whenOpen("New Demo", new UI.ShellAction() {
			public void run(Shell shell) {
				DemoPage page = wizard.page;
				try {
					assertFalse(wizard.canFinish());
					assertEquals(wizard.getWizardDialog().getShell(), shell);
					page.name.setText("note");
					// Clearing the name again brings back the first error from validate.
					page.name.setText("");
					assertEquals("Enter a name.", page.getErrorMessage());
					page.name.setText("notes");
					// the folder must exist
					assertFalse(wizard.canFinish());
					List texts = new ArrayList();
					UI.collect(page.getControl(), texts);
					// Controls come parent first in creation order, so the folder field's Text is
					// second to last and the file field's Text is last.
					Text folderText = (Text) texts.get(texts.size() - 2);
					folderText.setText("nothere");
					assertEquals("The folder does not exist.", page.getErrorMessage());
					folderText.setText("web");
					assertEquals(project.getProject().getFolder("web"), page.folder.getFolder());
					// With a valid folder, the package helper gives only a warning before a
					// package is entered.
					assertEquals(IStatus.WARNING, page.srcPackage.validate().getSeverity());
					page.srcPackage.getPackageDF().setText("missing");
					// A package that is not in the source root is an error.
					assertEquals("The package does not exist.", page.getErrorMessage());
					page.srcPackage.getPackageDF().setText("demo");
					// With name, folder and package all valid, Finish becomes possible.
					assertTrue(wizard.canFinish());
					assertEquals("src", page.srcPackage.getSrcFolder());
					assertTrue(page.srcPackage.classExists("Hello"));
					assertFalse(page.srcPackage.classExists("Other"));
					assertEquals("demo", page.srcPackage.getPackageFragment().getElementName());
					assertEquals(project.getProject().getFolder("src"), page.srcPackage.getSourceContainer());
					page.list.addElement("one");
					page.open.setSelection(true);
					assertTrue(page.links.isSelected(0) == false);
					assertNotNull(UI.control(shell, "about A"));
					assertFalse(page.location.getTextControl(null).getEditable());
					UI.press(page.location.getChangeControl(null));
					// Pressing the browse button of the read-only field still reached
					// dialogFieldControlPressed.
					assertTrue(page.events.contains("control"));
					// Set before Finish is pressed, because pressing Finish closes the dialog.
					result[0] = "ok";
					UI.press(UI.control(shell, "&Finish"));
				} catch (Throwable e) {
					e.printStackTrace();
					result[0] = e.toString();
					// On failure Cancel closes the dialog so launchWizard returns, and the assert
					// below reports the failure text.
					UI.press(UI.control(shell, "Cancel"));
				}
			}
		});
		WizardUtil.launchWizard(wizard);
		assertEquals("ok", result[0]);
		assertTrue(wizard.ruleHeld);
		assertTrue(wizard.created.exists());
		// The file was named from the name field inside the "demo" package.
		assertEquals("/wizards/src/demo/notes.txt", wizard.created.getFullPath().toString());
	}

	@Test
	public void browseAndNewButtonsOpenTheirDialogs() throws Exception {
		final IJavaProject project = LibraryContainerTest.createJavaProject("browsing", null);
		project.getProject().getFolder("src/demo").create(true, true, null);
		project.getProject().getFolder("web").create(true, true, null);
		project.getProject().getFile("src/demo/Hello.java").create(
				new ByteArrayInputStream("package demo; public class Hello {}".getBytes()), true, null);
		// The page is put into a plain shell without any wizard, so its buttons can be pressed
		// directly.
		Shell shell = new Shell();
		try {
			final DemoPage page = new DemoPage(project);
			page.createControl(shell);
			List news = new ArrayList();
			// The page has two "New..." buttons: the source folder's first, then the package's.
			UI.collect(page.getControl(), news, "New...");

			// New Package: the JDT wizard creates the package, and the field takes its name.
			UI.whenOpen("New Java Package", new UI.ShellAction() {
				public void run(Shell dialog) {
					UI.typeIntoEmptyField(dialog, "demo.made");
					UI.press(UI.control(dialog, "&Finish"));
				}
			});
			// Pressing opens the modal JDT wizard; the queued action fills it in and finishes, and
			// only then does the press return.
			UI.press((Control) news.get(1));
			assertEquals("demo.made", page.srcPackage.getPackage());
			assertTrue(project.getProject().getFolder("src/demo/made").exists());

			// Browse: the package chooser.
			page.srcPackage.getPackageDF().setText("");
			UI.whenOpen("Package Selection", new UI.ShellAction() {
				public void run(Shell dialog) {
					UI.selectInTree(dialog, new String[] { "demo.made" });
					UI.press(UI.control(dialog, "OK"));
				}
			});
			UI.press(page.srcPackage.getPackageDF().getChangeControl(null));
			assertEquals("demo.made", page.srcPackage.getPackage());

			// New Source Folder: the combo lists and selects the new root.
			UI.whenOpen("New Source Folder", new UI.ShellAction() {
				public void run(Shell dialog) {
					UI.typeIntoEmptyField(dialog, "src2");
					UI.press(UI.control(dialog, "&Finish"));
				}
			});
			UI.press((Control) news.get(0));
			assertEquals("src2", page.srcPackage.getSrcFolder());
			// The source folder combo now lists both roots, src and src2.
			assertEquals(2, page.srcPackage.getSrcFolderDF().getItems().length);

			// Browse: the folder chooser shows this project's folders.
			UI.whenOpen("Folder Choice", new UI.ShellAction() {
				public void run(Shell dialog) {
					UI.selectInTree(dialog, new String[] { "browsing", "web" });
					UI.press(UI.control(dialog, "OK"));
				}
			});
			List browseButtons = new ArrayList();
			UI.collect(page.getControl(), browseButtons, DialogFieldUtil.BUTTON_BROWSE);
			// The folder and file helpers come last, so their Browse buttons are the last two.
			UI.press((Control) browseButtons.get(browseButtons.size() - 2));
			assertEquals("web", page.folder.getText());
			assertTrue(page.folder.validate().isOK());

			// Browse with no project: the file chooser lists the projects, and a file in one is picked.
			UI.whenOpen("File Choice", new UI.ShellAction() {
				public void run(Shell dialog) {
					// The file helper has no project, so the tree starts at the project and the
					// path goes down to the file.
					UI.selectInTree(dialog, new String[] { "browsing", "src", "demo", "Hello.java" });
					UI.press(UI.control(dialog, "OK"));
				}
			});
			UI.press((Control) browseButtons.get(browseButtons.size() - 1));
			// The chosen file is given as its full workspace path.
			assertEquals("/browsing/src/demo/Hello.java", page.file.getText());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void classChooserReturnsTheChosenType() throws Exception {
		final IJavaProject project = LibraryContainerTest.createJavaProject("chooser", null);
		project.getProject().getFolder("src/demo").create(true, true, null);
		project.getProject().getFile("src/demo/Greeter.java").create(
				new ByteArrayInputStream("package demo; public class Greeter {}".getBytes()), true, null);
		UI.whenOpen("Choose Type", new UI.ShellAction() {
			public void run(final Shell dialog) {
				UI.typeIntoEmptyField(dialog, "Greeter");
				final Display display = dialog.getDisplay();
				// Matches are filled in after typing and not at once, so the table is polled every
				// half second until its first row shows Greeter.
				display.timerExec(500, new Runnable() {
					public void run() {
						Table table = (Table) UI.find(dialog, Table.class);
						if (table.getItemCount() == 0 || table.getItem(0).getText().indexOf("Greeter") < 0) {
							display.timerExec(500, this);
							return;
						}
						table.setSelection(0);
						table.notifyListeners(SWT.Selection, new Event());
						UI.press(UI.control(dialog, "OK"));
					}
				});
			}
		});
		// A null shell and a null bounding class; the call blocks until the queued action presses
		// OK.
		IType type = WizardUtil.selectClassOrInterface(null, null, "Choose Type", "Choose a class", project, false);
		assertEquals("demo.Greeter", type.getFullyQualifiedName());
		// A bounding class the project does not have gives no type.
		assertNull(WizardUtil.selectClassOrInterface(null, "demo.Missing", "Choose Type", "Choose a class", project, false));
	}
}
