/*
 * Modal dialog that lets the user tick which application servers a jar should deploy to. The list
 * comes from the factory's provider, keeps only the servers the provider marks as standard, shows
 * each by name and small image, and is sorted by name. The caller passes the preselected servers,
 * opens the dialog, then reads getCheckedServers, which holds the ticked servers after OK and null
 * after cancel.
 */
package com.privavik.eclipse.appserver;

import com.privavik.eclipse.core.Messages;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class JarDeploymentFilteringDialog extends Dialog {
	private CheckboxTableViewer viewer;
	/**
	 * Elements ticked when the list is built; null leaves every box unticked.
	 */
	private List/*<IAppServerInfo>*/ initialSelection;
	private String jarLabel;
	private Object[] checkedServers;

	public JarDeploymentFilteringDialog(Shell parentShell, List/*<IAppServerInfo>*/ initialSelection, String jarLabel) {
		super(parentShell);
		this.initialSelection = initialSelection;
		this.jarLabel = jarLabel;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.JarDeploymentFilteringDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite= (Composite) super.createDialogArea(parent);

		Label headerLabel= new Label(composite, SWT.LEFT | SWT.WRAP);
		// A null label is replaced by the no-jar message before it fills the header pattern.
		String labelText= jarLabel == null ? Messages.JarDeploymentFilteringDialog_no_jar : jarLabel;
		headerLabel.setText(MessageFormat.format(Messages.JarDeploymentFilteringDialog_jar_label, labelText));
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		Label label= new Label(composite, SWT.LEFT);
		label.setText(Messages.JarDeploymentFilteringDialog_directions);
		
		viewer= CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData data= new GridData(GridData.FILL_BOTH);
		data.widthHint= 200;
		data.heightHint= 300;
		viewer.getTable().setLayoutData(data);
		viewer.setContentProvider(new ServerContentProvider());
		viewer.setLabelProvider(new ServerLabelProvider());
		viewer.setSorter(new ServerSorter());
		viewer.setInput(AppServerInfoProviderFactory.getAppServerInfoProvider());
		// Checking must follow setInput, since the boxes belong to elements the content provider
		// has already produced.
		if (this.initialSelection != null) {
			viewer.setCheckedElements(this.initialSelection.toArray());					
		}
		return composite;
	}

	@Override
	protected void cancelPressed() {
		checkedServers = null;
		super.cancelPressed();
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog, because the table is disposed afterwards.
		checkedServers = viewer.getCheckedElements();
		super.okPressed();
	}
	
	public Object[] getCheckedServers() {
		return checkedServers;
	}

	/**
	 * Extends the inherited collator with extra ordering rules; if they fail to parse, the
	 * inherited collator stays in use unchanged.
	 */
	private static class ServerSorter extends ViewerSorter {
		public ServerSorter() {
			if (collator != null) {
				String rules = ((RuleBasedCollator) collator).getRules();
				String rtest = "< '  ' < ' '"; //$NON-NLS-1$
				try {
					collator = new RuleBasedCollator(rules + rtest);
				} catch (ParseException e) {
				}
			}
		}
		
		/**
		 * Two servers are ordered by collating their names, so "beta" and "Alpha" list Alpha
		 * first; any other pair falls back to the default comparison.
		 */
		public int compare(Viewer viewer, Object o1, Object o2) {
			if (o1 instanceof IAppServerInfo && o2 instanceof IAppServerInfo) {
				IAppServerInfo e1= (IAppServerInfo) o1;
				IAppServerInfo e2= (IAppServerInfo) o2;
				String rt1= e1.getName();
				String rt2= e2.getName();
				return collator.compare(rt1, rt2);
			}
			return super.compare(viewer, o1, o2);
		}

	}
	
	private static class ServerLabelProvider extends LabelProvider {

		@Override
		public Image getImage(Object element) {
			if (element instanceof IAppServerInfo) {
				return ((IAppServerInfo)element).getSmallImage();
			}
			return super.getImage(element);
		}

		@Override
		public String getText(Object element) {
			if (element instanceof IAppServerInfo) {
				return ((IAppServerInfo)element).getName();
			}
			return super.getText(element);
		}
		
	}
	
	private static class ServerContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			return getAppServers((IAppServerInfoProvider)inputElement);
		}

		/**
		 * Keeps only the infos for which isStdAppServer is true, in the provider's order; with
		 * three infos of which two are standard, the viewer gets two elements. The list is sized
		 * for the full array as an upper bound.
		 */
		private Object[] getAppServers(IAppServerInfoProvider inputElement) {
			IAppServerInfo[] appServerInfos = inputElement.getAppServerInfos();
			List apps = new ArrayList(appServerInfos.length);
			for (int i= 0; i < appServerInfos.length; i++) {
				IAppServerInfo asinfo= appServerInfos[i];
				if (inputElement.isStdAppServer(asinfo)) {
					apps.add(asinfo);
				}
			}
			return apps.toArray();
		}

		/**
		 * Nothing to release or reset: this provider has no fields, and input changes need no
		 * listeners.
		 */
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
	}

}
