/*
 * Builds, fills and checks a source-folder combo and a package text field for wizard pages, with
 * buttons that open the JDT new-source-folder and new-package wizards and a package browse dialog.
 * doFillIntoGrid must run first, because it creates the dialog fields that every other method
 * reads; setJavaProject then fills the combo from the project's source roots. The combo text and
 * the package text are joined into a workspace path by getSourceContainer and
 * getPackageFragmentPath, and validate, classExists, createPackage and the browse dialog all build
 * on that path. The page's listener receives field changes from the combo and the package field.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.Messages;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.NewPackageCreationWizard;
import org.eclipse.jdt.internal.ui.wizards.NewSourceFolderCreationWizard;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Provides functionality common to all wizard pages that require a source
 * package.
 * 
 */
public class SrcPackageDialogFieldHelper
{
	private SelectionButtonDialogField newSrcFolderDF;
	private ComboDialogField srcFolderDF;
	private Label javaPackageLabel;
	private StringButtonDialogField packageDF;
	private SelectionButtonDialogField newPackageDF;
	/**
	 * Listener from the owning page. It is attached to the combo and the package field and is also
	 * cast to IStringButtonAdapter, so it must implement both interfaces.
	 */
	private IDialogFieldListener dialogFieldListener;
	/**
	 * Stays null until setJavaProject is called, and most methods dereference it without a null
	 * check, so a project must be set before they run.
	 */
	private IJavaProject javaProject;

	public SrcPackageDialogFieldHelper(IDialogFieldListener dialogFieldListener)
	{
		super();
		this.dialogFieldListener = dialogFieldListener;
	}

	public void doFillIntoGrid(Composite parent)
	{
		// project source folder
		String labelSourceFolder = Messages.SrcPackageDialogFieldHelper_combo_srcfolder_label;
		// The combo starts with no items; updateSrcFolderAndSelect fills it once a project is set.
		String[] srcFolderItems = new String[0];
		srcFolderDF = DialogFieldUtil.createCombo(parent, dialogFieldListener, labelSourceFolder, srcFolderItems, 0, true);
		LayoutUtil.setHorizontalGrabbing(srcFolderDF.getComboControl(null));
		
		newSrcFolderDF = new SelectionButtonDialogField(SWT.PUSH);
		newSrcFolderDF.setLabelText(Messages.SrcPackageDialogFieldHelper_button_new_srcfolder_label);
		Button newSrcFolderButtonControl = newSrcFolderDF.getSelectionButton(parent);
		GridData gdNewSrcFolder = UIUtil.gridDataForButton(newSrcFolderButtonControl, 1);
		newSrcFolderButtonControl.setLayoutData(gdNewSrcFolder);
		newSrcFolderButtonControl.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		
			public void widgetSelected(SelectionEvent e)
			{
				IJavaProject javaProject = getJavaProject();
				IProject project = javaProject.getProject();
				// Returns null when the wizard is cancelled or creates no source root, and in that
				// case the combo is left unchanged.
				String newSrcFolderStr = createSourceFolder(project);
				if	(! Util.isNullOrEmpty(newSrcFolderStr))
				{
					// Reloads the combo so the new root is listed, then selects it by its
					// project-relative text.
					updateSrcFolderAndSelect(newSrcFolderStr);
				}
			}
		});
		
		javaPackageLabel = new Label(parent, SWT.NONE);
		javaPackageLabel.setText(Messages.SrcPackageDialogFieldHelper_label_java_package);
		// A nested three-column composite holds the package text, the browse button and the
		// new-package button. It spans two columns of the parent's grid.
		Composite packageNameComp = new Composite(parent, SWT.NONE);
		GridLayout packageNameCompGL = new GridLayout(3, false);
		packageNameCompGL.marginHeight = packageNameCompGL.marginWidth = 0;
		packageNameComp.setLayout(packageNameCompGL);
		GridData gdPackageNameComp = new GridData(GridData.FILL_HORIZONTAL);
		gdPackageNameComp.horizontalSpan = 2;
		packageNameComp.setLayoutData(gdPackageNameComp);
		// The cast throws ClassCastException if the page's listener does not also implement
		// IStringButtonAdapter.
		packageDF = new StringButtonDialogField((IStringButtonAdapter)dialogFieldListener);
		packageDF.setButtonLabel(Messages.SrcPackageDialogFieldHelper_button_package_label);
		Text packageNameText = packageDF.getTextControl(packageNameComp);
		Button packageNameButton = packageDF.getChangeControl(packageNameComp);
		GridData gdPackageNameText = new GridData(GridData.FILL_HORIZONTAL);
		packageNameText.setLayoutData(gdPackageNameText);
		Composite packageParent = packageNameText.getParent();
		// Lays out the composite again now that the text has its layout data.
		packageParent.layout();
		packageDF.setDialogFieldListener(dialogFieldListener);
		packageNameButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		
			public void widgetSelected(SelectionEvent e)
			{
				// A null result means the dialog was cancelled, so the text is kept.
				String packageName = selectPackage();
				if	(packageName != null)
				{
					packageDF.setText(packageName);
				}
			}
		});
		
		GridData gdPackageNameButton = UIUtil.gridDataForButton(packageNameButton, 1);
		packageNameButton.setLayoutData(gdPackageNameButton);
		
		newPackageDF = new SelectionButtonDialogField(SWT.PUSH);
		newPackageDF.setLabelText(Messages.SrcPackageDialogFieldHelper_button_newpackage_label);
		Button newPackageButtonControl = newPackageDF.getSelectionButton(packageNameComp);
		GridData gdNewPackage = UIUtil.gridDataForButton(newPackageButtonControl, 1);
		newPackageButtonControl.setLayoutData(gdNewPackage);
		newPackageButtonControl.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		
			public void widgetSelected(SelectionEvent e)
			{
				String packageName = createPackage();
				if	(packageName != null)
				{
					packageDF.setText(packageName);
				}
			}
		});
	}

	/**
	 * Rebuilds the combo items from the project's source root paths, sorted as plain strings. For
	 * example, roots printing as src and gen are listed as gen, src, and with a null argument the
	 * first item, gen, is selected.
	 */
	public void updateSrcFolderAndSelect(String selectedSrcFolderPath)
	{
		IJavaProject javaProject = getJavaProject();
		IPath[] srcPaths = JavaMetaUtils.getSourcePackageFragmentRootPaths(javaProject);
		List items = new ArrayList(2);
		for	(int i = 0; i < srcPaths.length; i++)
		{
			items.add(srcPaths[i].toString());
		}
		Collections.sort(items);
		String[] srcFolderItems = (String[])items.toArray(new String[items.size()]);
		srcFolderDF.setItems(srcFolderItems);
		
		if	(selectedSrcFolderPath	!= null)
		{
			// Sets the text directly instead of selecting an item, so a path that is not among the
			// items is still shown.
			srcFolderDF.setText(selectedSrcFolderPath);
		}
		else
		{
			srcFolderDF.selectItem(0);
		}
	}

	public ComboDialogField getSrcFolderDF()
	{
		return srcFolderDF;
	}

	public StringButtonDialogField getPackageDF()
	{
		return packageDF;
	}

	/**
	 * Builds a new list on each call, always holding the same four fields in this order.
	 */
	public List getAllDialogFields()
	{
		List allControls = new ArrayList();
		allControls.add(newSrcFolderDF);
		allControls.add(newPackageDF);
		allControls.add(srcFolderDF);
		allControls.add(packageDF);
		return allControls;
	}

	public void setJavaProject(IJavaProject javaProject)
	{
		// Compares by identity, so only a different project object causes a refill. The refill
		// drops the current combo choice and selects the first item.
		if	(this.javaProject != javaProject)
		{
			this.javaProject = javaProject;
			updateSrcFolderAndSelect(null);
		}
	}

	public String getSrcFolder()
	{
		return srcFolderDF.getText();
	}

	public IJavaProject getJavaProject()
	{
		return this.javaProject;
	}
	
	public String getPackage()
	{
		return this.packageDF.getText();
	}

	public void enableLabel(boolean enabled)
	{
		javaPackageLabel.setEnabled(enabled);
	}

	public IStatus validate()
	{
		return validate(true);
	}

	/**
	 * An empty package gives a warning when warnOnEmpty is true, and OK otherwise. A non-empty
	 * name is checked against Java naming rules first. Any result that is not an error, including
	 * a discouraged-name warning, is then replaced by an error if no package fragment exists at
	 * the resolved path.
	 */
	public IStatus validate(boolean warnOnEmpty)
	{
		IStatus retStatus = Util.getOKStatus();

		String packageName = packageDF.getText();
		if	(Util.isNullOrEmpty(packageName))
		{
			if	(warnOnEmpty)
			{
				String message = Messages.SrcPackageDialogFieldHelper_warning_empty_package;
				retStatus = new StatusInfo(IStatus.WARNING, message);
			}
		}
		else
		{
			retStatus = JavaConventions.validatePackageName(packageName);
			if	(retStatus.getSeverity() != IStatus.ERROR)
			{
				//We accept an existing package only
				IPath packageFragmentPath = getPackageFragmentPath();
				IPackageFragment packageFragment = null;
				try
				{
					// A JavaModelException leaves packageFragment null, so it is reported as a
					// missing package.
					packageFragment = javaProject.findPackageFragment(packageFragmentPath);
				}
				catch	(JavaModelException e)
				{
				}

				if	(packageFragment == null)
				{
					String message = Messages.SrcPackageDialogFieldHelper_error_package_doesnotexist;
					retStatus = new StatusInfo(IStatus.ERROR, message);
				}
			}
		}
		return retStatus;
	}

	/**
	 * Resolves the source container, package and class into a .java path. For example, folder src,
	 * package a.b and class C in project p give /p/src/a/b/C.java.
	 */
	public boolean classExists(String className)
	{
		IPath packageFragmentPath = getPackageFragmentPath();
		IPath classPath = new Path("/" + className + ".java");
		IPath fullClassPath = packageFragmentPath.append(classPath);
		IWorkspaceRoot wsRoot = Util.getWorkspaceRoot();
		IFile file = wsRoot.getFile(fullClassPath);
		if	(file == null)
		{
			return false;
		}
		// The workspace check comes first.
		if	(file.exists())
		{
			return true;
		}
		// Falls back to the file system through EFS, so a file on disk that the workspace does not
		// yet know about still counts. The location is null when the file has no local mapping.
		URI fileURI = file.getLocationURI();
		if	(fileURI != null)
		{
			try
			{
				IFileStore fileStore = EFS.getStore(fileURI);
				IFileInfo fileStoreInfo = fileStore.fetchInfo();
				if	(fileStoreInfo.exists())
				{
					return true;
				}
			}
			catch	(CoreException e)
			{
				// A store lookup failure is reported as not existing.
				return false;
			}
		}
		return false;
	}

	protected String createSourceFolder(IProject project)
	{
		String retStr = null;
		NewSourceFolderCreationWizard wizard = new NewSourceFolderCreationWizard();
		StructuredSelection selection = new StructuredSelection(project);
		IWorkbench workbench = Util.getActiveWorkbench();
		wizard.init(workbench, selection);
		// The wizard dialog blocks until it closes, so getCreatedElement below reads the finished
		// result.
		WizardUtil.launchWizard(wizard);
		IJavaElement iJavaElement = wizard.getCreatedElement();
		if	(iJavaElement != null)
		{
			if	(iJavaElement.getElementType() == IJavaElement.PACKAGE_FRAGMENT_ROOT)
			{
				IPath pfrPath = iJavaElement.getPath();
				// Drops the project segment, so /p/src/gen becomes src/gen. That is the
				// project-relative form getSourceContainer expects.
				pfrPath = pfrPath.removeFirstSegments(1);
				retStr = pfrPath.toPortableString();
			}
		}
		return retStr;
	}

	/**
	 * Opens the new-package wizard with the current source container preselected. Returns the
	 * created package's dotted name, or null on cancel.
	 */
	protected String createPackage()
	{
		String retStr = null;
		NewPackageCreationWizard wizard = new NewPackageCreationWizard();
		IContainer selectedContainer = getSourceContainer();
		StructuredSelection selection = new StructuredSelection(selectedContainer);
		IWorkbench workbench = Util.getActiveWorkbench();
		wizard.init(workbench, selection);
		WizardUtil.launchWizard(wizard);
		IJavaElement iJavaElement = wizard.getCreatedElement();
		if	(iJavaElement != null)
		{
			if	(iJavaElement.getElementType() == IJavaElement.PACKAGE_FRAGMENT)
			{
				retStr = iJavaElement.getElementName();
			}
		}
		return retStr;
	}

	/**
	 * Treats the trimmed combo text as a path relative to the project. For example, "src" resolves
	 * to folder /p/src, whose existence is not checked. Empty text, or a path that getFolder
	 * rejects, falls back to the project itself.
	 */
	public IContainer getSourceContainer()
	{
		String srcFolderStr = srcFolderDF.getText();
		srcFolderStr = srcFolderStr.trim();
		IFolder retFolder = null;
		if	(! Util.isNullOrEmpty(srcFolderStr))
		{
			try
			{
				retFolder = javaProject.getProject().getFolder(srcFolderStr);
			}
			catch	(Exception e)
			{
				retFolder = null;
			}
		}
		IContainer retContainer = (retFolder != null) ? retFolder : javaProject.getProject();
		return retContainer;
	}

	/**
	 * For example, container /p/src and package text " a.b " give /p/src/a/b. An empty package
	 * gives the container's own path.
	 */
	public IPath getPackageFragmentPath()
	{
		IContainer sourceContainer = getSourceContainer();
		String packageName = packageDF.getText();
		packageName = packageName.trim();
		String packageNamePathStr = packageName.replace('.', '/');
		IPath retPath = sourceContainer.getFullPath().append(packageNamePathStr);
		return retPath;
	}

	public IPackageFragmentRoot getPackageFragmentRoot()
	{
		String srcFolderPath = srcFolderDF.getText();
		try
		{
			// Prefixes the project name, so combo text src in project p is looked up as /p/src.
			// The lookup returns null if that path is not a package fragment root.
			IPath fromProjectPath = new Path("/" + javaProject.getElementName() + "/" + srcFolderPath);
			IPackageFragmentRoot packageFragmentRoot = javaProject.findPackageFragmentRoot(fromProjectPath);
			return packageFragmentRoot;
		}
		catch	(JavaModelException e)
		{
			return null;
		}
	}

	public IPackageFragment getPackageFragment()
	{
		IPackageFragmentRoot packageFragmentRoot = getPackageFragmentRoot();
		IPackageFragment retFragment = null;
		if	(packageFragmentRoot != null)
		{	
			// Uses the package text as typed, without the trim that getPackageFragmentPath
			// applies. The returned handle may name a package that does not exist.
			retFragment = packageFragmentRoot.getPackageFragment(packageDF.getText());
		}
		return retFragment;
	}

	/**
	 * Show the package selection dialog
	 * 
	 * @return the package name or null if no package
	 * selected
	 */
	protected String selectPackage()
	{
		// The tree is filtered to package fragments. It is rooted at the selected source root when
		// that root exists, and otherwise at the whole project.
		ITreeContentProvider cp = new StandardJavaElementContentProvider();
		ILabelProvider lp = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(null, lp, cp);
		JavaElementSorter sorter = new JavaElementSorter();
		dialog.setSorter(sorter);
		String title = Messages.SrcPackageDialogFieldHelper_dialog_package_selection_title;
		String message = Messages.SrcPackageDialogFieldHelper_dialog_package_selection_message;
		dialog.setTitle(title);
		dialog.setMessage(message);
		final Class[] fAcceptedClasses = new Class[] { IPackageFragment.class };
		ViewerFilter filter = new TypedViewerFilter(fAcceptedClasses);
		dialog.addFilter(filter);

		IContainer sourceContainer = getSourceContainer();
		// Returns a handle even for a folder that is not a source root, so exists() decides which
		// input is used.
		IPackageFragmentRoot root = javaProject.getPackageFragmentRoot(sourceContainer);
		if(root != null && root.exists())
		{
			dialog.setInput(root);
		}
		else
		{
			dialog.setInput(javaProject);
		}

		if (dialog.open() == ElementTreeSelectionDialog.OK)
		{
			// Only the first selected element is used.
			Object selectedPackage = dialog.getFirstResult();
			if	(selectedPackage instanceof IPackageFragment)
			{
				IPackageFragment packageFragment = (IPackageFragment)selectedPackage;
				String newPackageName = packageFragment.getElementName();
				return newPackageName;
			}
		}
		return null;
	}
}
