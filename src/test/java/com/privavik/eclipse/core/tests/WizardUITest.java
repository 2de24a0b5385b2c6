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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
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
 * J12-J16: a new-element wizard built from the dialog fields, driven through its controls.
 */
public class WizardUITest {

	interface ShellAction {
		void run(Shell shell);
	}

	/**
	 * Runs the action on the shell whose title starts with title once it is open; for the modal
	 * dialogs the test opens.
	 */
	static void whenOpen(final String title, final ShellAction action) {
		final Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			int tries;

			public void run() {
				Shell[] shells = display.getShells();
				for (int i = shells.length - 1; i >= 0; i--) {
					if (shells[i].getText().startsWith(title) && shells[i].isVisible() && !isWorkbenchWindow(shells[i])) {
						action.run(shells[i]);
						return;
					}
				}
				// After 15 seconds every open dialog is closed (cancelled), so a test never hangs.
				if (++tries > 50) {
					for (int i = 0; i < shells.length; i++)
						if (!isWorkbenchWindow(shells[i]))
							shells[i].close();
					return;
				}
				display.timerExec(300, this);
			}
		});
	}

	static boolean isWorkbenchWindow(Shell shell) {
		org.eclipse.ui.IWorkbenchWindow[] windows = org.eclipse.ui.PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i].getShell() == shell)
				return true;
		return false;
	}

	/**
	 * Selects the tree item at the path of labels, expanding the items above it.
	 */
	static void selectInTree(Shell dialog, String[] labels) {
		Tree tree = (Tree) LibraryPagesUITest.find(dialog, Tree.class);
		TreeItem[] items = tree.getItems();
		for (int depth = 0; depth < labels.length; depth++) {
			for (int i = 0; i < items.length; i++) {
				if (!labels[depth].equals(items[i].getText()))
					continue;
				Event event = new Event();
				event.item = items[i];
				if (depth == labels.length - 1) {
					tree.setSelection(items[i]);
					tree.notifyListeners(SWT.Selection, event);
					return;
				}
				tree.notifyListeners(SWT.Expand, event);
				items[i].setExpanded(true);
				items = items[i].getItems();
				break;
			}
		}
	}

	static void press(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The button or link of the text under control.
	 */
	static Control control(Control control, String text) {
		if ((control instanceof Button && text.equals(((Button) control).getText()))
				|| (control instanceof Link && ((Link) control).getText().indexOf(text) >= 0))
			return control;
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				Control found = control(children[i], text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Types the text into the last empty text field under control.
	 */
	static void typeIntoEmptyField(Control control, String text) {
		List texts = new ArrayList();
		collect(control, texts);
		for (int i = texts.size() - 1; i >= 0; i--) {
			Text field = (Text) texts.get(i);
			if (field.getText().length() == 0 && field.getEditable()) {
				field.setText(text);
				return;
			}
		}
	}

	private static void collect(Control control, List texts) {
		collect(control, texts, null);
	}

	/**
	 * The text fields under control, or with a label the buttons of that label.
	 */
	private static void collect(Control control, List found, String buttonText) {
		if (buttonText == null ? control instanceof Text
				: control instanceof Button && buttonText.equals(((Button) control).getText()))
			found.add(control);
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++)
				collect(children[i], found, buttonText);
		}
	}

	static class DemoPage extends NewCoreWizardPage {
		final IJavaProject project;
		final List events = new ArrayList();
		StringDialogField name;
		ComboDialogField kind;
		SelectionButtonDialogField open;
		ListDialogField list;
		StringButtonDialogField location;
		SrcPackageDialogFieldHelper srcPackage;
		FileFolderDialogFieldHelper folder;
		LinkedSelectionButtonDialogFieldGroup links;

		DemoPage(IJavaProject project) {
			super("demo");
			this.project = project;
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(3, false));
			name = DialogFieldUtil.createTextField(composite, getAdapter(), "Name:", null);
			name.setContentAssistProcessor(new Names());
			kind = DialogFieldUtil.createCombo(composite, getAdapter(), "Kind:", new String[] { "text", "xml" }, 0, true);
			DialogField.createEmptySpace(composite);
			open = DialogFieldUtil.createCheckbox(composite, getAdapter(), "Open");
			DialogField.createEmptySpace(composite);
			DialogFieldUtil.createSeparator(composite, 3, 5);
			location = DialogFieldUtil.createTextFieldWithBrowseButton(composite, "Location:", getAdapter(), getAdapter(), 0, "here");
			DialogFieldUtil.makeReadOnly(location, true);
			list = DialogFieldUtil.createListControl(composite, getAdapter(), new LabelProvider(), "Items:", new String[] { "Item" });
			srcPackage = new SrcPackageDialogFieldHelper(getAdapter());
			srcPackage.doFillIntoGrid(composite);
			srcPackage.setJavaProject(project);
			folder = new FileFolderDialogFieldHelper(getAdapter(), true);
			folder.setProject(project.getProject());
			folder.setLabelText("Folder:");
			folder.setSelectionDialogTitleMessage("Folder Choice", "Choose a folder");
			folder.doFillIntoGrid(composite);
			links = new LinkedSelectionButtonDialogFieldGroup(SWT.CHECK, new String[] { "A", "B" },
					new String[] { "about A", "about B" }, new String[] { "http://127.0.0.1:9/a", "http://127.0.0.1:9/b" }, 1);
			links.doFillIntoGrid(composite, 3);
			setControl(composite);
			updateStatus(validate());
		}

		IStatus validate() {
			if (name.getText().length() == 0)
				return new StatusInfo(IStatus.ERROR, "Enter a name.");
			if (folder.getText().length() == 0)
				return new StatusInfo(IStatus.ERROR, "Choose a folder.");
			IStatus folderStatus = folder.validate();
			return folderStatus.isOK() ? srcPackage.validate() : folderStatus;
		}

		protected void dialogFieldChanged(DialogField field) {
			events.add("changed");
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
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			ruleHeld = probe.getResult() == null;
			created = ((org.eclipse.core.resources.IFolder) page.srcPackage.getPackageFragment().getResource())
					.getFile(page.name.getText() + ".txt");
			created.create(new ByteArrayInputStream(new byte[0]), true, monitor);
		}

		public IJavaElement getCreatedElement() {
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
		final String[] result = new String[1];
		whenOpen("New Demo", new ShellAction() {
			public void run(Shell shell) {
				DemoPage page = wizard.page;
				try {
					assertFalse(wizard.canFinish());
					assertEquals(wizard.getWizardDialog().getShell(), shell);
					page.name.setText("note");
					page.name.setText("");
					assertEquals("Enter a name.", page.getErrorMessage());
					page.name.setText("notes");
					// the folder must exist
					assertFalse(wizard.canFinish());
					List texts = new ArrayList();
					collect(page.getControl(), texts);
					Text folderText = (Text) texts.get(texts.size() - 1);
					folderText.setText("nothere");
					assertEquals("The folder does not exist.", page.getErrorMessage());
					folderText.setText("web");
					assertEquals(project.getProject().getFolder("web"), page.folder.getFolder());
					assertEquals(IStatus.WARNING, page.srcPackage.validate().getSeverity());
					page.srcPackage.getPackageDF().setText("missing");
					assertEquals("The package does not exist.", page.getErrorMessage());
					page.srcPackage.getPackageDF().setText("demo");
					assertTrue(wizard.canFinish());
					assertEquals("src", page.srcPackage.getSrcFolder());
					assertTrue(page.srcPackage.classExists("Hello"));
					assertFalse(page.srcPackage.classExists("Other"));
					assertEquals("demo", page.srcPackage.getPackageFragment().getElementName());
					assertEquals(project.getProject().getFolder("src"), page.srcPackage.getSourceContainer());
					page.list.addElement("one");
					page.open.setSelection(true);
					assertTrue(page.links.isSelected(0) == false);
					assertNotNull(control(shell, "about A"));
					assertFalse(page.location.getTextControl(null).getEditable());
					press(page.location.getChangeControl(null));
					assertTrue(page.events.contains("control"));
					result[0] = "ok";
					press(control(shell, "&Finish"));
				} catch (Throwable e) {
					e.printStackTrace();
					result[0] = e.toString();
					press(control(shell, "Cancel"));
				}
			}
		});
		WizardUtil.launchWizard(wizard);
		assertEquals("ok", result[0]);
		assertTrue(wizard.ruleHeld);
		assertTrue(wizard.created.exists());
		assertEquals("/wizards/src/demo/notes.txt", wizard.created.getFullPath().toString());
	}

	@Test
	public void browseAndNewButtonsOpenTheirDialogs() throws Exception {
		final IJavaProject project = LibraryContainerTest.createJavaProject("browsing", null);
		project.getProject().getFolder("src/demo").create(true, true, null);
		project.getProject().getFolder("web").create(true, true, null);
		project.getProject().getFile("src/demo/Hello.java").create(
				new ByteArrayInputStream("package demo; public class Hello {}".getBytes()), true, null);
		Shell shell = new Shell();
		try {
			final DemoPage page = new DemoPage(project);
			page.createControl(shell);
			List news = new ArrayList();
			collect(page.getControl(), news, "New...");

			// New Package: the JDT wizard creates the package, and the field takes its name.
			whenOpen("New Java Package", new ShellAction() {
				public void run(Shell dialog) {
					typeIntoEmptyField(dialog, "demo.made");
					press(control(dialog, "&Finish"));
				}
			});
			press((Control) news.get(1));
			assertEquals("demo.made", page.srcPackage.getPackage());
			assertTrue(project.getProject().getFolder("src/demo/made").exists());

			// Browse: the package chooser.
			page.srcPackage.getPackageDF().setText("");
			whenOpen("Package Selection", new ShellAction() {
				public void run(Shell dialog) {
					selectInTree(dialog, new String[] { "demo.made" });
					press(control(dialog, "OK"));
				}
			});
			press(page.srcPackage.getPackageDF().getChangeControl(null));
			assertEquals("demo.made", page.srcPackage.getPackage());

			// New Source Folder: the combo lists and selects the new root.
			whenOpen("New Source Folder", new ShellAction() {
				public void run(Shell dialog) {
					typeIntoEmptyField(dialog, "src2");
					press(control(dialog, "&Finish"));
				}
			});
			press((Control) news.get(0));
			assertEquals("src2", page.srcPackage.getSrcFolder());
			assertEquals(2, page.srcPackage.getSrcFolderDF().getItems().length);

			// Browse: the folder chooser shows this project's folders.
			whenOpen("Folder Choice", new ShellAction() {
				public void run(Shell dialog) {
					selectInTree(dialog, new String[] { "browsing", "web" });
					press(control(dialog, "OK"));
				}
			});
			List browseButtons = new ArrayList();
			collect(page.getControl(), browseButtons, DialogFieldUtil.BUTTON_BROWSE);
			press((Control) browseButtons.get(browseButtons.size() - 1));
			assertEquals("web", page.folder.getText());
			assertTrue(page.folder.validate().isOK());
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
		whenOpen("Choose Type", new ShellAction() {
			public void run(final Shell dialog) {
				typeIntoEmptyField(dialog, "Greeter");
				final Display display = dialog.getDisplay();
				display.timerExec(500, new Runnable() {
					public void run() {
						Table table = (Table) LibraryPagesUITest.find(dialog, Table.class);
						if (table.getItemCount() == 0 || table.getItem(0).getText().indexOf("Greeter") < 0) {
							display.timerExec(500, this);
							return;
						}
						table.setSelection(0);
						table.notifyListeners(SWT.Selection, new Event());
						press(control(dialog, "OK"));
					}
				});
			}
		});
		IType type = WizardUtil.selectClassOrInterface(null, null, "Choose Type", "Choose a class", project, false);
		assertEquals("demo.Greeter", type.getFullyQualifiedName());
	}
}
