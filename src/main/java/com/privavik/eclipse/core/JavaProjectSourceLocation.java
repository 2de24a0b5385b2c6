package com.privavik.eclipse.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;

/**
 * A class for annotating a java project to a source lookup path.
 * 
 * 
 */
public class JavaProjectSourceLocation extends PlatformObject {

	private IJavaProject fProject;

	public JavaProjectSourceLocation(IJavaProject project) {
		setJavaProject(project);
	}

	/*
	 * Finds the compilation unit for the given type name; for a nested type
	 * ("Outer$Inner") the enclosing type's file is tried as well.
	 */
	public Object findSourceElement(String typeName) throws CoreException {

		// Example: "p.Outer$Inner" becomes "p/Outer$Inner.java".
		typeName = typeName.replace('.', '/');
		typeName = typeName + ".java";
		IJavaElement element = getJavaProject().findElement(new Path(typeName));
		if (element == null) {
			// The '$' is searched only after the last '/', so it is taken from the type name,
			// never a package name. "p/Outer$Inner.java" falls back to "p/Outer.java"; deeper
			// nesting such as "A$B$C" also falls back to "A.java".
			int index = typeName.indexOf('$', typeName.lastIndexOf('/') + 1);
			if (index != -1) {
				typeName = typeName.substring(0, index) + ".java";
				element = getJavaProject().findElement(new Path(typeName));
			}
		}
		return element;

	}

	private void setJavaProject(IJavaProject fProject) {
		this.fProject = fProject;
	}

	public IJavaProject getJavaProject() {
		return fProject;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj instanceof JavaProjectSourceLocation) {
			// Two locations are equal when they wrap equal projects; hashCode follows the same
			// rule.
			if (getJavaProject().equals(((JavaProjectSourceLocation)obj).getJavaProject())) {
				return true;
			}
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return getJavaProject().hashCode();
	}
	
}
