package com.privavik.eclipse.core.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Workspace project look-ups.
 */
public class ProjectUtil {

	/**
	 * All projects of the workspace.
	 */
	public static IProject[] getProjects() {
		return PlatformUtil.getWorkspaceRoot().getProjects();
	}

	/**
	 * The project handle of the given name; it need not exist.
	 */
	public static IProject getProject(String name) {
		return PlatformUtil.getWorkspaceRoot().getProject(name);
	}

	/**
	 * The project of the first segment of a workspace path, or null for an empty path.
	 */
	public static IProject getProject(IPath path) {
		if (path == null || path.segmentCount() == 0)
			return null;
		return getProject(path.segment(0));
	}

	/**
	 * @return true, if the project is open and has the nature
	 */
	public static boolean projectHasNature(IProject project, String natureId) {
		try {
			return project != null && project.isOpen() && project.hasNature(natureId);
		} catch (CoreException e) {
			return false;
		}
	}
}
