/*
 * Static helpers over the Eclipse JDT model: checking Java project nature, validating Java
 * identifiers and qualified class names, finding Java projects in the workspace and filtering them
 * by nature, listing source roots and output folders, and reading and writing compiler compliance
 * preferences. Most lookups catch JavaModelException or CoreException and return false, null or a
 * possibly empty array instead of throwing. makeClasspathRelative first asks isOnClasspath, and
 * both work from getSourcePackageFragmentRootFullPaths, which is built on
 * getSourcePackageFragmentRoots. addJavaCompilerComplianceIfNeeded reads the level through
 * getCompilerLevel(IProject), which falls back to workspace preferences and then JDT defaults, and
 * writes it through setCompilerLevel.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.PrivavikPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.osgi.service.prefs.BackingStoreException;

public class JavaMetaUtils {

	/**
	 * Gives true only for a non-null resource of type PROJECT whose hasNature call succeeds and
	 * reports the Java nature; any exception from that call, such as one for a closed project,
	 * yields false.
	 */
	public static boolean isJavaIProject(IResource javaProject) {

		boolean result = false;

		if (javaProject != null && javaProject.getType() == IResource.PROJECT) {
			try {
				result = ((IProject) javaProject)
						.hasNature(JavaCore.NATURE_ID);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * This and the three validators below return true only for an OK status, so an input that
	 * earns only a warning, such as a type name starting in lower case, still counts as invalid.
	 */
	public static boolean validateMethodName(String s) {
		IStatus status = JavaConventions.validateMethodName(s);
		return status.isOK();
	}

	public static boolean validateJavaTypeName(String s) {
		IStatus status = JavaConventions.validateJavaTypeName(s);
		return status.isOK();
	}

	public static boolean validatePackageName(String s) {
		IStatus status = JavaConventions.validatePackageName(s);
		return status.isOK();
	}

	public static boolean validateFieldName(String s) {
		IStatus status = JavaConventions.validateFieldName(s);
		return status.isOK();
	}

	/**
	 * Message pattern filled with the simple type name when a class would land in the default
	 * package.
	 */
	public static String WARNING_DEFAULT_PACKAGE = com.privavik.eclipse.core.Messages.JavaMetaUtils_warning_default_package;

	/**
	 * Splits at the last dot, so "com.acme.Foo" checks package "com.acme" and type "Foo", while
	 * "Foo" gets a WARNING package status; the more severe of the package and type statuses is
	 * returned. A trailing dot, as in "com.acme.", leaves an empty type name for the type check.
	 */
	public static IStatus validateNewClassName(String qualifiedName) {
		int index = qualifiedName.lastIndexOf('.');

		IStatus packageStatus, typeStatus;
		String type;

		if (index < 0) {
			type = qualifiedName;
			packageStatus = new StatusInfo(IStatus.WARNING,
					Util.format(WARNING_DEFAULT_PACKAGE, type));
		} else {
			String packageName = qualifiedName.substring(0, index);
			packageStatus = JavaConventions.validatePackageName(packageName);
			type = qualifiedName.substring(index + 1);
		}

		typeStatus = JavaConventions.validateJavaTypeName(type);

		return StatusUtil.getMoreSevere(packageStatus, typeStatus);
	}

	public static IJavaProject getJavaProject(String projectName) {
		return getJavaProject(ProjectUtil.getProject(projectName));
	}

	public static IJavaProject getJavaProject(IProject project) {
		return getJavaProject(project, false);
	}

	/**
	 * With noCreate the Java model hands back a handle for the project directly; otherwise only
	 * projects the model already lists as Java projects match, and null comes back when none
	 * matches or listing fails.
	 */
	public static IJavaProject getJavaProject(IProject project, boolean noCreate) {
		IJavaProject jProject = null;
		if (project == null) {
			jProject = null;
		} else if (noCreate) {
			jProject = JavaModelManager.getJavaModelManager().getJavaModel()
					.getJavaProject(project);
		} else {
			try {
				IJavaProject[] jProjects = JavaModelManager
						.getJavaModelManager().getJavaModel()
						.getJavaProjects();
				for (IJavaProject iJavaProject : jProjects) {
					if (project.equals(iJavaProject.getProject())) {
						jProject = iJavaProject;
						break;
					}
				}
			} catch (JavaModelException e) {
			}
		}
		return jProject;
	}

	/**
	 * Never returns null: a model failure gives an empty array.
	 */
	public static IJavaProject[] getJavaProjects() {
		IJavaProject[] jProjects = null;

		try {
			IJavaModel javamodel = JavaCore.create(Util.getWorkspace()
					.getRoot());
			jProjects = javamodel.getJavaProjects();
		} catch (JavaModelException e) {
		}

		return jProjects != null ? jProjects : new IJavaProject[0];
	}

	public static int getJavaProjectCount() {
		return getJavaProjects().length;
	}

	public static boolean hasJavaProjects() {
		int cnt = getJavaProjectCount();
		if (cnt > 0)
			return true;
		return false;
	}

	public static IJavaProject[] getJavaProjectsWithNature(String natureId) {
		return getJavaProjectsWithNatureFilter(natureId, true);
	}

	public static IJavaProject[] getJavaProjectsWithoutNature(String natureId) {
		return getJavaProjectsWithNatureFilter(natureId, false);
	}

	/**
	 * A project whose nature lookup throws is dropped from both the with and the without result.
	 * For example, with projects A (has nature) and B (lacks it), hasNature=true gives [A] and
	 * false gives [B].
	 */
	public static IJavaProject[] getJavaProjectsWithNatureFilter(
			String natureId, boolean hasNature) {
		IJavaProject[] jProjects = getJavaProjects();
		if (jProjects.length == 0)
			return jProjects;

		// Keep the projects whose nature matches the requested filter.
		ArrayList<IJavaProject> extProjects = new ArrayList<IJavaProject>(
				jProjects.length);
		boolean doesHave;
		for (int i = 0; i < jProjects.length; i++) {
			try {
				doesHave = jProjects[i].getProject().hasNature(natureId);
			} catch (CoreException e) {
				continue;
			}
			if (hasNature && doesHave) {
				extProjects.add(jProjects[i]);
			} else if (!hasNature && !doesHave) {
				extProjects.add(jProjects[i]);
			}
		}

		return extProjects.isEmpty() ? new IJavaProject[0] : extProjects
				.toArray(new IJavaProject[extProjects.size()]);
	}

	/**
	 * A null argument gives an empty array rather than an exception.
	 */
	public static IProject[] javaProjects2IProjects(IJavaProject[] jProjects) {
		IProject[] projects = new IProject[jProjects != null ? jProjects.length
				: 0];
		for (int j = 0; j < projects.length; j++) {
			projects[j] = jProjects[j].getProject();
		}
		return projects;
	}

	/**
	 * "a.b.C" gives "C"; a name with no dot is returned whole.
	 */
	public static String getBaseClassname(String className) {
		int lastIndex = className.lastIndexOf('.');
		if (lastIndex == -1) {
			return className;
		}
		return className.substring(lastIndex + 1);
	}

	/**
	 * "a.b.C" gives "a.b"; a name with no dot gives the empty string for the default package.
	 */
	public static String getPackageName(String className) {
		int lastIndex = className.lastIndexOf('.');
		if (lastIndex == -1) {
			return ""; //$NON-NLS-1$
		}
		return className.substring(0, lastIndex);
	}

	/**
	 * The path's first segment is the user library container ID and its second is the library
	 * name.
	 */
	public static IPath getUserLibraryPath(String libraryName) {
		return new Path(JavaCore.USER_LIBRARY_CONTAINER_ID).append(libraryName);
	}

	/**
	 * Keeps only K_SOURCE roots, so jars and class folders are skipped; if the model throws
	 * partway, the roots already collected are still returned. jp must be non-null.
	 */
	public static IPackageFragmentRoot[] getSourcePackageFragmentRoots(
			IJavaProject jp) {

		List<IPackageFragmentRoot> sourceRoots = new ArrayList<IPackageFragmentRoot>();

		try {
			IPackageFragmentRoot[] packageFragmentRoots = jp
					.getPackageFragmentRoots();
			for (int i = 0; i < packageFragmentRoots.length; i++) {
				final IPackageFragmentRoot packageFragmentRoot = packageFragmentRoots[i];
				if (packageFragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE) {
					sourceRoots.add(packageFragmentRoot);
				}
			}
		} catch (JavaModelException e) {
		}

		IPackageFragmentRoot[] roots = sourceRoots
				.toArray(new IPackageFragmentRoot[sourceRoots
						.size()]);
		return roots;
	}

	/**
	 * Paths are project-relative, such as "src", in the order the model lists the roots.
	 */
	public static IPath[] getSourcePackageFragmentRootPaths(IJavaProject jp) {

		IPackageFragmentRoot[] roots = getSourcePackageFragmentRoots(jp);

		IPath[] paths = null;
		if (roots == null || roots.length == 0) {
			paths = new IPath[] {};
		} else {
			paths = new IPath[roots.length];
			for (int i = 0; i < roots.length; i++) {
				final IPackageFragmentRoot sourceFolder = roots[i];
				final IPath sourceFolderPath = sourceFolder.getResource()
						.getProjectRelativePath();
				paths[i] = sourceFolderPath;
			}
		}
		return paths;
	}

	/**
	 * Paths are full workspace paths, such as "/proj/src", matching what isOnClasspath and
	 * makeClasspathRelative compare against.
	 */
	public static IPath[] getSourcePackageFragmentRootFullPaths(IJavaProject jp) {

		IPackageFragmentRoot[] roots = getSourcePackageFragmentRoots(jp);

		IPath[] paths = null;
		if (roots == null || roots.length == 0) {
			paths = new IPath[] {};
		} else {
			paths = new IPath[roots.length];
			for (int i = 0; i < roots.length; i++) {
				final IPackageFragmentRoot sourceFolder = roots[i];
				final IPath sourceFolderPath = sourceFolder.getResource()
						.getFullPath();
				paths[i] = sourceFolderPath;
			}
		}
		return paths;
	}

	/**
	 * Unlike the two path methods, the names are sorted alphabetically, so indexes do not line up
	 * with theirs.
	 */
	public static String[] getSourcePackageFragmentRootNames(IJavaProject jp) {

		IPackageFragmentRoot[] roots = getSourcePackageFragmentRoots(jp);

		String[] paths = null;
		if (roots == null || roots.length == 0) {
			paths = new String[] {};
		} else {
			paths = new String[roots.length];
			for (int i = 0; i < roots.length; i++) {
				final IPackageFragmentRoot sourceFolder = roots[i];
				final String sourceFolderName = sourceFolder.getElementName();
				paths[i] = sourceFolderName;
			}
			Arrays.sort(paths);
		}
		return paths;
	}

	/**
	 * Compares by exact equality against project-relative root paths, so the path must be
	 * project-relative too, and a folder nested inside a root gives false.
	 */
	public static boolean isSourcePackageFragmentRoot(IJavaProject jp,
			IPath path) {
		if (path == null)
			return false;

		IPath[] paths = getSourcePackageFragmentRootPaths(jp);
		boolean isRoot = false;
		for (int i = 0; i < paths.length && !isRoot; i++) {
			isRoot = path.equals(paths[i]);
		}
		return isRoot;
	}

	/**
	 * Expects a full workspace path; for project /p with root /p/src, "/p/src/a/B.java" gives true
	 * and "/p/lib/x.jar" gives false.
	 */
	public static boolean isOnClasspath(IProject project, IPath path) {
		if (project == null)
			return false;

		if (path == null)
			return false;

		IJavaProject jProject = Util.getJavaProject(project);
		if (jProject == null)
			return false;

		IPath projectPath = project.getFullPath();
		if (!projectPath.isPrefixOf(path)) {
			return false;
		}

		IPath[] roots = getSourcePackageFragmentRootFullPaths(jProject);
		// With no source roots, the project and everything under it (the prefix check above)
		// count, as makeClasspathRelative expects.
		boolean inRoot = roots.length == 0;
		for (int i = 0; i < roots.length && !inRoot; i++) {
			IPath root = roots[i];
			inRoot = root.isPrefixOf(path);
		}

		return inRoot;
	}

	/**
	 * Only raw classpath entries of container kind with an equal path count; a model failure is
	 * logged and gives false.
	 */
	public static boolean isContainerOnClasspath(IJavaProject jp,
			String containerPath) {
		boolean isOnPath = false;

		final Path path = new Path(containerPath);

		try {
			IClasspathEntry[] entries = jp.getRawClasspath();
			for (int i = 0; i < entries.length; i++) {
				IClasspathEntry entry = entries[i];
				if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER
						&& entry.getPath().equals(path)) {
					return true;
				}
			}
		} catch (JavaModelException e) {
			PrivavikPlugin.getLocalDefault().log(e);
		}

		return isOnPath;
	}

	/**
	 * True when the full path lies under the default output location or under any entry-specific
	 * output folder.
	 */
	public static boolean isOutputFolder(IProject project, IPath path) {
		if (project == null)
			return false;

		if (path == null)
			return false;

		IJavaProject jProject = Util.getJavaProject(project);
		if (jProject == null)
			return false;

		IPath[] outputLocations = getOutputDirectoryPaths(jProject);
		for (int i = 0; i < outputLocations.length; i++) {
			IPath outputLocation = outputLocations[i];
			if (outputLocation.isPrefixOf(path)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The default output location comes first, then each raw entry's own output location;
	 * duplicates are kept. On failure the error is logged and whatever was collected so far is
	 * returned.
	 */
	public static IPath[] getOutputDirectoryPaths(IJavaProject jp) {

		List<IPath> outputDirectoryPaths = new ArrayList<IPath>();

		try {
			outputDirectoryPaths.add(jp.getOutputLocation());

			IClasspathEntry[] entries = jp.getRawClasspath();
			if (entries.length > 0) {

				for (int i = 0; i < entries.length; i++) {
					IPath entryOutputPath = entries[i].getOutputLocation();
					if (entryOutputPath != null) {
						outputDirectoryPaths.add(entryOutputPath);
					}
				}

			}
		} catch (Exception e) {
			CommonCore.getDefault().log("Error collecting output paths", e); //$NON-NLS-1$
		}

		IPath[] paths = outputDirectoryPaths.toArray(new IPath[outputDirectoryPaths.size()]);
		return paths;
	}

	/**
	 * Strips the matching source root, so with root /p/src, "/p/src/a/B.java" becomes "a/B.java".
	 * With no source roots, "/p/x/Y" becomes "x/Y", but "/p" itself passes isOnClasspath, has zero
	 * extra segments, and comes back unchanged.
	 */
	public static IPath makeClasspathRelative(IProject project, IPath path) {
		if (!isOnClasspath(project, path)) {
			return path;
		}

		IJavaProject jProject = Util.getJavaProject(project);

		IPath projectPath = project.getFullPath();
		IPath[] fullPaths = getSourcePackageFragmentRootFullPaths(jProject);
		boolean inRoot = fullPaths.length == 0
				&& path.segmentCount() - projectPath.segmentCount() > 0;
		if (inRoot) {
			return path.removeFirstSegments(projectPath.segmentCount());
		}

		for (int i = 0; i < fullPaths.length; i++) {
			IPath fullPath = fullPaths[i];
			if (fullPath.isPrefixOf(path)) {
				return path.removeFirstSegments(fullPath.segmentCount());
			}
		}
		return path;
	}

	/**
	 * Null is returned when jp is null, the type is not found, it has no compilation unit (a
	 * binary type), or the lookup throws.
	 */
	public static IJavaElement getCompilationUnit(IJavaProject jp,
			String qualifiedName) {
		if (jp == null)
			return null;

		IJavaElement cu = null;

		try {
			IType pType = jp.findType(qualifiedName);
			if (pType != null && pType.getCompilationUnit() != null) {
				cu = pType.getCompilationUnit();
			}
		} catch (JavaModelException e) {
		}

		return cu;
	}

	public static boolean hasCompilationUnit(IJavaProject jp,
			String qualifiedName) {
		if (getCompilationUnit(jp, qualifiedName) != null)
			return true;
		else
			return false;
	}

	// BEGIN Compiler Level Compliance

	public static void addJavaCompilerComplianceIfNeeded(String description,
			IJavaProject jproject, boolean gui) throws CoreException {
		// The description parameter is not read.
		boolean make15 = false;

		String prefLevel = getCompilerLevel(jproject.getProject());
		// raise the project's compliance to 1.5 when it is set below 1.5
		if (!PlatformUtil.isNullOrEmpty(prefLevel)
				&& prefLevel.startsWith("1.") && prefLevel.length() > 2) { //$NON-NLS-1$
			// Reads the third character, so "1.4" gives '4', which is below '5' and triggers the
			// raise, while "1.5" and "1.6" are left alone; values not starting with "1." are never
			// changed.
			int level = prefLevel.charAt(2);
			make15 = level < '5';
		}

		if (make15) {
			try {
				setCompilerLevel(jproject.getProject(), JavaCore.VERSION_1_5);
			} catch (CoreException cerr) {
				// failed so tell the user that it failed and that they need to
				// manually fix the compliance level
				CommonCore
						.getDefault()
						.log(MessageFormat
								.format(com.privavik.eclipse.core.Messages.JavaMetaUtils_message_project_compliance,
										jproject.getProject().getName()));
				// Only a failed raise gets here; the failure is always logged, and the warning
				// dialog, opened with no parent shell, appears only when gui is true.
				if (gui) {
					String msg = MessageFormat
							.format(com.privavik.eclipse.core.Messages.JavaMetaUtils_dialog_warning_message,
									jproject.getProject().getName());
					MessageDialog
							.openWarning(
									null,
									com.privavik.eclipse.core.Messages.JavaMetaUtils_dialog_warning_title,
									msg);
				}
			}
		}
	}

	/**
	 * Reads the workspace-wide compliance, falling back to the JDT default options when no
	 * instance preference is set.
	 */
	public static String getCompilerLevel() {
		String prefLevel = new InstanceScope()
				.getNode(JavaCore.PLUGIN_ID)
				.get(JavaCore.COMPILER_COMPLIANCE, null);
		if (prefLevel == null) {
			prefLevel = (String) JavaCore
					.getDefaultOptions().get(JavaCore.COMPILER_COMPLIANCE);
		}
		return prefLevel;
	}

	/**
	 * A project-specific setting wins; otherwise the workspace value or JDT default is used.
	 * project must be non-null for ProjectScope.
	 */
	public static String getCompilerLevel(IProject project) {

		String prefLevel = new ProjectScope(project).getNode(JavaCore.PLUGIN_ID)
				.get(JavaCore.COMPILER_COMPLIANCE, null);
		if (prefLevel == null) { 
			prefLevel = getCompilerLevel();
		}
		return prefLevel;
	}

	@SuppressWarnings("deprecation")
	public static void setCompilerLevel(IProject project, String forcedLevel)
			throws CoreException {
		IEclipsePreferences preferences = new ProjectScope(project)
				.getNode(JavaCore.PLUGIN_ID);
		// Only 1.3, 1.4, 1.5 and 1.6 are accepted. Any other value throws IllegalStateException
		// before a single preference is written. Each branch sets compliance, target, source and
		// the assert/enum identifier severities together, so they stay consistent.
		if (forcedLevel.equals(JavaCore.VERSION_1_3)) {
			preferences.put(JavaCore.COMPILER_COMPLIANCE, JavaCore.VERSION_1_3);
			preferences.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM,
					JavaCore.VERSION_1_1);
			preferences.put(JavaCore.COMPILER_SOURCE, JavaCore.VERSION_1_3);
			preferences.put(JavaCore.COMPILER_PB_ASSERT_IDENTIFIER,
					JavaCore.IGNORE);
			preferences.put(JavaCore.COMPILER_PB_ENUM_IDENTIFIER,
					JavaCore.IGNORE);
		} else if (forcedLevel.equals(JavaCore.VERSION_1_4)) {
			preferences.put(JavaCore.COMPILER_COMPLIANCE, JavaCore.VERSION_1_4);
			preferences.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM,
					JavaCore.VERSION_1_2);
			preferences.put(JavaCore.COMPILER_SOURCE, JavaCore.VERSION_1_3);
			preferences.put(JavaCore.COMPILER_PB_ASSERT_IDENTIFIER,
					JavaCore.WARNING);
			preferences.put(JavaCore.COMPILER_PB_ENUM_IDENTIFIER,
					JavaCore.WARNING);
		} else if (forcedLevel.equals(JavaCore.VERSION_1_5)) {
			preferences.put(JavaCore.COMPILER_COMPLIANCE, JavaCore.VERSION_1_5);
			preferences.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM,
					JavaCore.VERSION_1_5);
			preferences.put(JavaCore.COMPILER_SOURCE, JavaCore.VERSION_1_5);
			preferences.put(JavaCore.COMPILER_PB_ASSERT_IDENTIFIER,
					JavaCore.ERROR);
			preferences.put(JavaCore.COMPILER_PB_ENUM_IDENTIFIER,
					JavaCore.ERROR);
		} else if (forcedLevel.equals(JavaCore.VERSION_1_6)) {
			preferences.put(JavaCore.COMPILER_COMPLIANCE, JavaCore.VERSION_1_6);
			preferences.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, JavaCore.VERSION_1_6);
			preferences.put(JavaCore.COMPILER_SOURCE, JavaCore.VERSION_1_6);
			preferences.put(JavaCore.COMPILER_PB_ASSERT_IDENTIFIER,
					JavaCore.ERROR);
			preferences.put(JavaCore.COMPILER_PB_ENUM_IDENTIFIER,
					JavaCore.ERROR);
		} else {
			throw new IllegalStateException();
		}
		// Persists the node; a BackingStoreException is swallowed, so the new values may then
		// exist only in memory.
		try {
			preferences.flush();
		} catch (BackingStoreException ignored) {
		}
	}
	// END Compiler Level Compliance
}
