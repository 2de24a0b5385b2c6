/*
 * Extends JDT's build path element with one extra attribute row for library entries.
 * createFromExisting lets JDT build its own element, then copies path, resource, standard
 * attributes, export and missing state into this subclass. It also reads the deploy-excludes extra
 * attribute. The overridden accessors route that one key to the private row, and every other key
 * goes to JDT. getClasspathEntry rebuilds the library entry with the value appended as an extra
 * attribute.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.librarymgmt.MECPContainerItem;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListElement;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPListElementAttribute;

/**
 * A build path list element whose libraries carry a "deploy-excludes" attribute row beside the
 * source and javadoc rows. The row is read from the entry's extra attribute and written back to
 * it by getClasspathEntry.
 */
public class MECPListElement extends CPListElement {

	/**
	 * The same key as MECPContainerItem's attribute constant, so entries written here carry the
	 * name that item uses.
	 */
	public static final String DEPLOY_EXCLUDES = MECPContainerItem.ME_SERVER_DEPLOY_EXCLUDES_ATTR;

	/**
	 * The standard attributes carried over from JDT's element; deploy-excludes is read separately
	 * from the entry's extra attributes.
	 */
	private static final String[] COPIED_ATTRIBUTES = { SOURCEATTACHMENT, JAVADOC, ACCESSRULES,
			NATIVE_LIB_PATH };

	private CPListElementAttribute deployExcludes;

	public MECPListElement(Object parent, IJavaProject project, int entryKind, IPath path,
			IResource res) {
		super(parent, project, entryKind, path, res);
		// Only library entries get the row. For any other kind deployExcludes stays null, and
		// every override below falls through to JDT.
		if (entryKind == IClasspathEntry.CPE_LIBRARY)
			deployExcludes = new CPListElementAttribute(this, DEPLOY_EXCLUDES, null, false);
	}

	/**
	 * The element for an existing entry, with its deploy-excludes attribute.
	 */
	public static CPListElement createFromExisting(IClasspathEntry curr, IJavaProject project) {
		// JDT's factory returns a plain CPListElement, so it is used only to resolve the path,
		// resource, attributes and missing state, which are then copied across.
		CPListElement jdtElement = CPListElement.createFromExisting(curr, project);
		MECPListElement elem = new MECPListElement(null, project, curr.getEntryKind(),
				jdtElement.getPath(), jdtElement.getResource());
		for (int i = 0; i < COPIED_ATTRIBUTES.length; i++) {
			// Checking findAttributeElement first copies only the attributes JDT's element
			// actually carries for this entry kind.
			if (jdtElement.findAttributeElement(COPIED_ATTRIBUTES[i]) != null)
				elem.setAttribute(COPIED_ATTRIBUTES[i], jdtElement.getAttribute(COPIED_ATTRIBUTES[i]));
		}
		elem.setExported(curr.isExported());
		elem.setIsMissing(jdtElement.isMissing());
		IClasspathAttribute[] extraAttributes = curr.getExtraAttributes();
		// If several extra attributes share the name, the last one wins. For non-library entries
		// the value goes to JDT's setAttribute.
		for (int i = 0; i < extraAttributes.length; i++) {
			if (DEPLOY_EXCLUDES.equals(extraAttributes[i].getName()))
				elem.setAttribute(DEPLOY_EXCLUDES, extraAttributes[i].getValue());
		}
		return elem;
	}

	/**
	 * The deploy-excludes key is served by the private row only when that row exists; otherwise
	 * the key takes JDT's path.
	 */
	public CPListElementAttribute setAttribute(String key, Object value) {
		if (deployExcludes != null && DEPLOY_EXCLUDES.equals(key)) {
			deployExcludes.setValue(value);
			return deployExcludes;
		}
		return super.setAttribute(key, value);
	}

	public Object getAttribute(String key) {
		if (deployExcludes != null && DEPLOY_EXCLUDES.equals(key))
			return deployExcludes.getValue();
		return super.getAttribute(key);
	}

	public CPListElementAttribute findAttributeElement(String key) {
		if (deployExcludes != null && DEPLOY_EXCLUDES.equals(key))
			return deployExcludes;
		return super.findAttributeElement(key);
	}

	/**
	 * The row is appended after JDT's children, so it shows last. With 3 JDT children, the result
	 * has 4, with deploy-excludes at index 3.
	 */
	public Object[] getChildren(boolean hideOutputFolder) {
		Object[] children = super.getChildren(hideOutputFolder);
		if (deployExcludes == null)
			return children;
		Object[] result = new Object[children.length + 1];
		System.arraycopy(children, 0, result, 0, children.length);
		result[children.length] = deployExcludes;
		return result;
	}

	/**
	 * JDT's entry, with the deploy-excludes attribute added when it has a value.
	 */
	public IClasspathEntry getClasspathEntry() {
		IClasspathEntry entry = super.getClasspathEntry();
		// A missing or unset value returns JDT's entry unchanged, so no empty attribute is
		// written.
		if (deployExcludes == null || deployExcludes.getValue() == null)
			return entry;
		IClasspathAttribute[] attributes = entry.getExtraAttributes();
		IClasspathAttribute[] extended = new IClasspathAttribute[attributes.length + 1];
		System.arraycopy(attributes, 0, extended, 0, attributes.length);
		// The value is cast to String, so a non-String value set through setAttribute fails here
		// with a ClassCastException.
		extended[attributes.length] = JavaCore.newClasspathAttribute(DEPLOY_EXCLUDES,
				(String) deployExcludes.getValue());
		IAccessRule[] accessRules = entry.getAccessRules();
		// Reached only for library entries. The rebuilt entry keeps path, source attachment paths,
		// access rules and the exported flag, and adds the extended attributes.
		return JavaCore.newLibraryEntry(entry.getPath(), entry.getSourceAttachmentPath(),
				entry.getSourceAttachmentRootPath(), accessRules, extended, entry.isExported());
	}
}
