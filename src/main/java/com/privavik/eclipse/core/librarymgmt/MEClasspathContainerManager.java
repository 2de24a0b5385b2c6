package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JavaModelManager;

/**
 * Static helper for MyEclipse library containers. It maps container ids to plugin preference keys,
 * builds containers from the stored classpath strings, and rebinds them across projects when those
 * preferences change.
 */
public class MEClasspathContainerManager {

	private static final boolean DEBUG = false;

	public static final String MELIB_ID_PREFIX1 = "melibrary";
	public static final String MELIB_ID_PREFIX2 = "com.privavik.eclipse";
	// combine the two
	public static final String MELIB_ID_PREFIX = MELIB_ID_PREFIX1 + '.' + MELIB_ID_PREFIX2;

	public static final String MELIB_PREF_CPSUFFIX = "classpath";
	public static final String MELIB_PREF_CONTAINERTYPE_SUFFIX = "containerType";
	public static final String MELIB_PREF_CPDESCRIPTION = "description";
	public static final String MELIB_PREF_CPVARNAME = "classpath-variable";

	public static final String OLD_ME_J2EE13_CONTAINER = "com.privavik.eclipse.j2eedt.core.J2EE13_CONTAINER";
	public static final String OLD_ME_J2EE14_CONTAINER = "com.privavik.eclipse.j2eedt.core.J2EE14_CONTAINER";

	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	public static IJavaProject javaProject;

	/**
	 * Plugins whose preferences already carry the listener, so each plugin gets it at most once.
	 */
	private static HashSet prefListenerPlugins = new HashSet();

	/**
	 * Lazily picks a handle for a project name that does not exist in the workspace, trying
	 * "####internal", "####internal1", "####internal11" and so on. Only a Java handle is made; no
	 * project is created. It gives container lookups and rebinding a project context that no real
	 * classpath affects.
	 */
	public static IJavaProject getPlaceholderProject() {
		if (MEClasspathContainerManager.javaProject == null) {

			String placeholderProjectNameBase = "####internal";
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject project = null;
			String placeholderProjectName = placeholderProjectNameBase;
			while (MEClasspathContainerManager.javaProject == null) {
				project = root.getProject(placeholderProjectName);
				if (!project.exists())
					MEClasspathContainerManager.javaProject = JavaCore.create(project);
				placeholderProjectName += '1';
			}
		}
		return MEClasspathContainerManager.javaProject;
	}

	/**
	 * Only keys under the prefix that end in "classpath" rebuild and rebind a container. Other
	 * prefixed keys, such as containerType or description changes, make fromPreferenceKey return
	 * null and are only logged.
	 */
	private static IPropertyChangeListener listener = new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent pce) {

			String propKey = pce.getProperty();
			if (propKey.startsWith(MELIB_ID_PREFIX)) {
				try {
					ContainerIdInterpreter cii = ContainerIdInterpreter.fromPreferenceKey(propKey);
					if (cii != null) {
						updateMEClasspathContainer(cii.getContainerId());
					} else
						CommonCore.getDefault().log("Invalid prefKey for myeclipse library '" + propKey);
				} catch (JavaModelException jme) {
					CommonCore.getDefault().log("Exception while processing pref change: " + propKey, jme);
				}
			}
		}
	};

	/**
	 * Returns true if the specified entry is a MyEclipse library container.
	 * 
	 * @param entry
	 * @return
	 */
	public static boolean isMEClasspathContainer(IClasspathEntry entry) {
		boolean ret = false;
		// Only container entries count; a library or project entry whose path starts with the
		// prefix is not a MyEclipse container.
		if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
			ret = entry.getPath().toString().startsWith(MELIB_ID_PREFIX);
		}
		return ret;
	}

	/**
	 * Returns true if the specified container is a MyEclipse library container.
	 * 
	 * @param cpContainer
	 * @return
	 */
	public static boolean isMEClasspathContainer(IClasspathContainer cpContainer) {

		if (cpContainer == null)
			return false;

		return cpContainer.getPath().toString().startsWith(MELIB_ID_PREFIX);
	}

	/**
	 * Returns the classpath container for the specified id.
	 * 
	 * @param id
	 * @return
	 */
	public static IClasspathContainer findContainerById(String id) {
		MEClasspathContainer container = null;
		try {
			// Resolved against the placeholder project. Only JavaModelException is absorbed
			// (giving null); the cast assumes the id resolves to an MEClasspathContainer.
			container = (MEClasspathContainer) JavaCore.getClasspathContainer(new Path(id), getPlaceholderProject());
		} catch (JavaModelException e) {
			// ignored, no container is returned
		}
		return container;
	}

	/**
	 * Returns the MyEclipse container for the specified classpath container id.
	 * 
	 * @param id
	 * @return
	 */
	public static MEClasspathContainer findMEContainerById(String id) {
		return (MEClasspathContainer) findContainerById(id);
	}

	/**
	 * Returns an array of MyEclipse classpath container ids.
	 * 
	 * @return
	 */
	public static String[] getMEClasspathContainerIds() {
		String[] idArray = EMPTY_STRING_ARRAY;
		// Reads JDT's internal registry of every container id, MyEclipse or not.
		String[] allIds = JavaModelManager.getRegisteredContainerIDs();
		if (!Util.isNullOrEmpty(allIds)) {
			ArrayList containerIds = new ArrayList(allIds.length);
			for (int i = 0; i < allIds.length; i++) {
				String str = allIds[i];
				// Besides prefixed ids, the two legacy J2EE container ids are reported.
				if (str.startsWith(MELIB_ID_PREFIX) || OLD_ME_J2EE14_CONTAINER.equals(str) || OLD_ME_J2EE13_CONTAINER.equals(str))
					containerIds.add(str);
			}
			idArray = containerIds.isEmpty() ? EMPTY_STRING_ARRAY : (String[]) containerIds.toArray(new String[containerIds.size()]);
		}
		return idArray;
	}

	/**
	 * Returns an array of <code>IClasspathEntry</code> that reference MyEclipse
	 * classpath containers. Its contract is very similar to
	 * IJavaProject.getRawClasspath, except that only MyEclipse classpath
	 * container entries are returned.
	 * 
	 * @param project
	 *            the JavaProject
	 * @return classpathEntries
	 */
	public static IClasspathEntry[] getProjectMEClasspathContainers(IJavaProject project) {

		IClasspathEntry[] classpathEntries = null;
		try {
			classpathEntries = project.getRawClasspath();
		} catch (JavaModelException e) {
			CommonCore.getDefault().log(e);
		}
		// A failed classpath read is logged and treated like an empty classpath.
		if (Util.isNullOrEmpty(classpathEntries))
			return new IClasspathEntry[0];
		ArrayList cpcontainers = new ArrayList(classpathEntries.length);
		for (int i = 0; i < classpathEntries.length; i++) {
			IClasspathEntry entry = classpathEntries[i];
			if (isMEClasspathContainer(entry))
				cpcontainers.add(entry);
		}
		return (IClasspathEntry[]) cpcontainers.toArray(new IClasspathEntry[cpcontainers.size()]);
	}

	/**
	 * Returns an array of classpath entry ids of the specified project.
	 * 
	 * @return
	 */
	public static String[] getProjectMEClasspathContainerIds(IJavaProject project) {
		String[] idArray = EMPTY_STRING_ARRAY;
		IClasspathEntry[] allIds = MEClasspathContainerManager.getProjectMEClasspathContainers(project);
		if (!Util.isNullOrEmpty(allIds)) {
			ArrayList containerIds = new ArrayList(allIds.length);
			for (int i = 0; i < allIds.length; i++)
				containerIds.add(allIds[i].getPath().toString());
			idArray = containerIds.isEmpty() ? EMPTY_STRING_ARRAY : (String[]) containerIds.toArray(new String[containerIds.size()]);
		}
		return idArray;
	}

	/**
	 * Returns an array of MyEclipse classpath container ids that are missing
	 * from the specified project.
	 * 
	 * @return
	 */
	public static String[] getMissingMEClasspathContainerIds(IJavaProject project) {

		// Sorted so callers get the ids in a stable alphabetical order. The ids are taken as they
		// are, so an id whose container does not resolve is still returned.
		String[] ids = getMissingMEClasspathContainerIds(getProjectMEClasspathContainers(project));
		Arrays.sort(ids);
		return ids;
	}

	/**
	 * Returns an array of MyEclipse classpath container ids that are missing
	 * from the specified entries.
	 * 
	 * @return
	 */
	public static String[] getMissingMEClasspathContainerIds(IClasspathEntry[] entries) {
		// With null or empty entries every known id counts as missing.
		String[] ids = MEClasspathContainerManager.getMEClasspathContainerIds();
		if (Util.isNullOrEmpty(entries))
			return ids;
		ArrayList projectEntryList = new ArrayList(entries.length);
		for (int i = 0; i < entries.length; i++) {
			IClasspathEntry entry = entries[i];
			if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER)
				projectEntryList.add(entry.getPath().toString());
		}
		// Any container entry on the classpath removes a matching id, whether or not it is a
		// MyEclipse container.
		ArrayList idList = new ArrayList(Arrays.asList(ids));
		idList.removeAll(projectEntryList);
		return idList.isEmpty() ? EMPTY_STRING_ARRAY : (String[]) idList.toArray(new String[idList.size()]);
	}

	/**
	 * Returns an array of MyEclipse classpath containers that were missing
	 * from the specified entries.
	 * 
	 * @return
	 */
	public static MEClasspathContainer[] getMissingMEClasspathContainers(IClasspathEntry[] entries) {
		// An element stays null where findMEContainerById yields no container for the id.
		String[] ids = MEClasspathContainerManager.getMissingMEClasspathContainerIds(entries);
		if (ids == null || ids.length == 0)
			return new MEClasspathContainer[0];
		MEClasspathContainer[] containers = new MEClasspathContainer[ids.length];
		for (int i = 0; i < ids.length; i++)
			containers[i] = findMEContainerById(ids[i]);
		return containers;
	}

	/**
	 * Creates a new <code>MEClasspathContainer</code> instance based on the
	 * specified id.
	 * 
	 * @return
	 */
	public static MEClasspathContainer newMEClasspathContainer(String id) throws CoreException {
		return newMEClasspathContainer(id, false);
	}

	/**
	 * Creates a new <code>MEClasspathContainer</code> instance based on the
	 * specified id. If <code>isDefault</code> is set to true, the default
	 * preference value is loaded.
	 * 
	 * @return
	 */
	public static MEClasspathContainer newMEClasspathContainer(String id, boolean isDefault) throws CoreException {
		MEClasspathContainer container = null;
		ContainerIdInterpreter cii = new ContainerIdInterpreter(id);
		Plugin plugin = Platform.getPlugin(cii.getPluginId());
		// The listener is attached before the values are read, so later edits to this plugin's
		// container keys trigger a rebind.
		registerListenerIfNeeded(plugin);
		// A missing containerType key reads as 0, the preference default for ints.
		int cpcActiveIndex = plugin.getPluginPreferences().getInt(cii.getContainerTypePreferenceKey());
		// With isDefault the registered default classpath string is used instead of the current
		// value, which is how defaults are restored.
		String cp = isDefault ? plugin.getPluginPreferences().getDefaultString(cii.getCPPreferenceKey()) : plugin.getPluginPreferences().getString(cii.getCPPreferenceKey());

		String desc = null;
		if (!Util.isNullOrEmpty(cii.getDescriptionPreferenceKey()))
			desc = Messages.getString(plugin.getPluginPreferences().getString(cii.getDescriptionPreferenceKey()));
		String cpVar = plugin.getPluginPreferences().getString(cii.getCPVarNamePreferenceKey());
		// Yields null when the id or the classpath string is empty.
		container = newMEClasspathContainerFromEncodedCPString(id, cpcActiveIndex, cp, desc, cpVar);
		return container;
	}

	/**
	 * Creates a new <code>MEClasspathContainer</code> instance based on the
	 * specified id, cpcActiveIndex, and cp String.
	 * 
	 * @return
	 */
	private static MEClasspathContainer newMEClasspathContainerFromEncodedCPString(String id, int cpcActiveIndex, String cp, String desc, String cpvar) {
		MEClasspathContainer container = newMEClasspathContainerFromEncodedCPString(id, cp, desc, cpvar);
		if (container != null)
			container.setContainerType(cpcActiveIndex);
		return container;
	}

	/**
	 * Creates a new <code>MEClasspathContainer</code> instance based on the
	 * specified id and cp string.
	 * 
	 * @return
	 */
	private static MEClasspathContainer newMEClasspathContainerFromEncodedCPString(String id, String cp, String desc, String cpvar) {

		MEClasspathContainer container = null;
		if (Util.isNullOrEmpty(id) || Util.isNullOrEmpty(cp))
			return container;
		MECPContainerItem[] items = parseMultiClasspathEntryString(cp);
		IClasspathEntry[] entries = meCPContainerItems2ClasspathEntries(items);
		// Entries may be fewer than items, because items whose file is absent are dropped from
		// entries but all items are kept. The description falls back to the id.
		container = new MEClasspathContainer(new Path(id), Util.isNullOrEmpty(desc) ? id : desc, entries, items, cpvar);
		return container;
	}

	
	/**
	 * Splits "a.jar;b.jar" into one item per token. StringTokenizer skips empty tokens, so ";;"
	 * adds nothing, and tokens that parse to null are dropped.
	 */
	private static MECPContainerItem[] parseMultiClasspathEntryString(String cp) {

		if (Util.isNullOrEmpty(cp))
			return new MECPContainerItem[0];
		cp = cp.trim();
		StringTokenizer st = new StringTokenizer(cp, ";");
		ArrayList containerItems = new ArrayList(st.countTokens());
		while (st.hasMoreTokens()) {
			MECPContainerItem item = MECPContainerItem.parseItemString(st.nextToken());
			if (item != null)
				containerItems.add(item);
		}
		return (MECPContainerItem[]) containerItems.toArray(new MECPContainerItem[containerItems.size()]);
	}

	private static MECPContainerItem parseClasspathEntryString(String cp) {

		if (Util.isNullOrEmpty(cp))
			return null;
		cp = cp.trim();
		String srcPath = null;
		String javadocPath = null;
		StringBuffer libraryPath = new StringBuffer();
		boolean hasSrcPath, hasJavadocPath;
		String ignorableXMLString = "";
		int srcStartIndex = 0;
		int javadocStartIndex = 0;
		int pathEndIndex = 0;

		srcStartIndex = cp.indexOf("(src=");
		hasSrcPath = srcStartIndex > 0;
		pathEndIndex = srcStartIndex;
		// without a source path, the library path ends at the javadoc path
		if (srcStartIndex < 0) {
			javadocStartIndex = cp.indexOf("(javadoc=");
			hasJavadocPath = javadocStartIndex > 0;
			pathEndIndex = javadocStartIndex;
		}
		pathEndIndex = pathEndIndex > 0 ? pathEndIndex : cp.length();
		// get library path
		String basePath = cp.substring(0, pathEndIndex);
		basePath = basePath.trim();
		if (Util.isNullOrEmpty(basePath))
			return null;
		MECPContainerItem item = new MECPContainerItem();
		item.setLibraryPath(basePath);
		cp = cp.substring(pathEndIndex);
		// get srcPath
		srcStartIndex = 0;
		if (hasSrcPath) {
			srcStartIndex = 5;
			int srcEndIndex = cp.indexOf("javadoc=", srcStartIndex + 1) - 1;
			if (srcEndIndex > 1)
				hasSrcPath = true;
			else
				srcEndIndex = cp.length() - 1;
			srcPath = cp.substring(srcStartIndex, srcEndIndex);
			srcPath = srcPath.trim();
			if (!Util.isNullOrEmpty(srcPath))
				item.setSrcPath(srcPath);
			cp = cp.substring(srcEndIndex);
			srcStartIndex = 0;
		}

		// get javadoc path
		javadocStartIndex = cp.indexOf("javadoc=");
		if (javadocStartIndex > -1) {
			javadocPath = cp.substring(javadocStartIndex + 8, cp.length() - 1);
			if (!Util.isNullOrEmpty(javadocPath))
				item.setJavadocPath(javadocPath);
		}

		return item;
	}

	/**
	 * Converts MECPContainerItem objects into Eclipse IClasspathEntry objects.
	 * 
	 * @param cpEntries
	 * @return
	 */
	public static IClasspathEntry[] meCPContainerItems2ClasspathEntries(MECPContainerItem[] cpEntries) {

		if (Util.isNullOrEmpty(cpEntries))
			return new IClasspathEntry[0];
		ArrayList entries = new ArrayList(cpEntries.length);
		for (int i = 0; i < cpEntries.length; i++) {
			MECPContainerItem item = cpEntries[i];
			IClasspathEntry entry = item.asClasspathEntry();
			// An entry whose file is not on disk is logged and left out rather than failing the
			// whole container.
			if (!entry.getPath().toFile().exists())
				CommonCore.getDefault().log("Unable to find MEContainer jar: " + item.getLibraryPath());
			else
				entries.add(entry);
		}
		return (IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]);
	}

	/**
	 * Returns a String suitable for storing in a preference page.
	 * 
	 * @param cpContainer
	 * @return
	 */
	public static String createContainerClasspathString(MEClasspathContainer cpContainer) {
		return MEClasspathContainerManager.createContainerClasspathString(cpContainer.getClasspathEntries(), cpContainer.getCPVarName());
	}

	/**
	 * Returns a String implementation of <code>entries</code> suitable for
	 * storing in a preference
	 * 
	 * @param entries
	 * @return
	 */
	public static String createContainerClasspathString(IClasspathEntry[] entries, String cpvarname) {
		// Items are joined with ';' only between non-empty strings, e.g. "a.jar", "", "b.jar"
		// gives "a.jar;b.jar". No entries gives "". This is the format
		// parseMultiClasspathEntryString reads back.
		StringBuffer classpathBuf = new StringBuffer(1024);
		boolean hitAValidEntry = false;
		for (int i = 0; i < entries.length; i++) {
			IClasspathEntry entry = entries[i];
			MECPContainerItem item = MECPContainerItem.fromClasspathEntry(entry, cpvarname);
			String itemClasspathStr = item.asClasspathString();
			if (!Util.isNullOrEmpty(itemClasspathStr)) {
				if (hitAValidEntry)
					classpathBuf.append(';');
				classpathBuf.append(itemClasspathStr);
				hitAValidEntry = true;
			}
		}
		return classpathBuf.toString();
	}

	/**
	 * Returns the preference key that stores the classpath for the specified
	 * id.
	 * 
	 * @param id
	 * @return
	 */
	public static String containerId2ClasspathPreferenceKey(String id) {
		// E.g. "melibrary.com.privavik.eclipse.x.LIB" gives
		// "melibrary.com.privavik.eclipse.x.LIB.classpath". An id without a dot gives null.
		return new ContainerIdInterpreter(id).getCPPreferenceKey();
	}

	private static void registerListenerIfNeeded(Plugin plugin) {
		if (plugin == null)
			return;
		// Membership uses the Plugin instance, so repeated calls for the same plugin add no
		// duplicate listener.
		if (!prefListenerPlugins.contains(plugin)) {
			plugin.getPluginPreferences().addPropertyChangeListener(listener);
			prefListenerPlugins.add(plugin);
		}
	}

	/**
	 * Re-binds classpath entries for the given MECPcontainer.
	 * 
	 * @param container
	 * @param monitor
	 *            progress monitor to report progress to
	 * @throws JavaModelException
	 */
	private static void rebindClasspathEntries(MEClasspathContainer container, IProgressMonitor monitor) throws JavaModelException {
		// Finds every Java project whose raw classpath holds exactly this container path. The
		// placeholder project is always bound too, so later findContainerById calls see the new
		// container.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IJavaModel jm = JavaCore.create(root);
		IJavaProject[] projects = jm.getJavaProjects();
		IPath path = container.getPath();
		ArrayList affectedProjects = new ArrayList();
		IJavaProject placeholderProject = getPlaceholderProject();
		affectedProjects.add(placeholderProject);
		for (int i = 0; i < projects.length; i++) {
			IJavaProject project = projects[i];
			IClasspathEntry[] entries = project.getRawClasspath();
			boolean foundEntry = false;
			for (int j = 0; j < entries.length; j++) {
				IClasspathEntry entry = entries[j];
				if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
					if (path.equals(entry.getPath())) {
						foundEntry = true;
						break;
					}
				}
			}
			if (foundEntry)
				affectedProjects.add(project);
		}
		if (!affectedProjects.isEmpty()) {
			IJavaProject[] bindProjects = (IJavaProject[]) affectedProjects.toArray(new IJavaProject[affectedProjects.size()]);
			IClasspathContainer[] containers = new IClasspathContainer[bindProjects.length];
			Arrays.fill(containers, container);
			// One call binds the same container instance to all affected projects; JDT then
			// refreshes their resolved classpaths.
			JavaCore.setClasspathContainer(path, bindProjects, containers, monitor);
		} else {
			if (monitor != null)
				monitor.done();
		}
	}

	public static void updateMEClasspathContainer(IPath path, IClasspathEntry[] newEntries) throws JavaModelException {
		ContainerIdInterpreter cii = new ContainerIdInterpreter(path.toString());
		if (cii == null) {
			return;
		}

		Plugin plugin = Platform.getPlugin(cii.getPluginId());

		// The classpath variable name comes from the single shared "classpath-variable" key of the
		// owning plugin.
		String cp = createContainerClasspathString(newEntries, plugin.getPluginPreferences().getString(cii.getCPVarNamePreferenceKey()));
		// Writing the key is the only update here. If the listener is registered on this plugin,
		// that change rebuilds and rebinds the container.
		plugin.getPluginPreferences().setValue(cii.getCPPreferenceKey(), cp);
	}

	public static void updateMEClasspathContainer(String id) throws JavaModelException {
		try {
			// JavaModelException is a CoreException, so failures from both building and rebinding
			// are logged here rather than thrown.
			rebindClasspathEntries(newMEClasspathContainer(id), null);
		} catch (CoreException ce) {
			CommonCore.getDefault().log(ce);
		}
	}

	/**
	 * Can't create instances of this class
	 */
	private MEClasspathContainerManager() {
	}

	/**
	 * Splits a container id into plugin id and container name and derives its preference keys.
	 * E.g. "melibrary.com.privavik.eclipse.x.LIB" gives plugin "com.privavik.eclipse.x", name
	 * "LIB", and keys "...LIB.containerType", "...LIB.classpath" and "...LIB.description". An id
	 * without a dot leaves every field null and isValid false.
	 */
	static class ContainerIdInterpreter {

		private String containerId;
		private String pluginId;
		private String containerName;
		private String containerTypePreferenceKey;
		private String cpPreferenceKey;
		private String descriptionPreferenceKey;
		private String cpVarNamePreferenceKey;
		private boolean isValid;

		static ContainerIdInterpreter fromPreferenceKey(String preferenceKey) {
			ContainerIdInterpreter cii = null;
			if (preferenceKey.startsWith(MEClasspathContainerManager.MELIB_ID_PREFIX) && preferenceKey.endsWith(MEClasspathContainerManager.MELIB_PREF_CPSUFFIX)) {
				// The extra -1 drops the '.' before the suffix, so "<id>.classpath" gives "<id>".
				String containerId = preferenceKey.substring(0, preferenceKey.lastIndexOf(MEClasspathContainerManager.MELIB_PREF_CPSUFFIX) - 1);
				cii = new ContainerIdInterpreter(containerId);
			}
			return cii;
		}

		ContainerIdInterpreter(String containerId) {
			this.containerId = containerId;
			int lastdot = containerId.lastIndexOf('.');
			if (lastdot > 0) {
				// The "melibrary." prefix (10 characters) is skipped only when present. Otherwise
				// the plugin id is everything before the last dot, e.g.
				// "com.privavik.eclipse.j2eedt.core.J2EE14_CONTAINER" gives
				// "com.privavik.eclipse.j2eedt.core".
				this.pluginId = containerId.substring(containerId.startsWith(MEClasspathContainerManager.MELIB_ID_PREFIX1) ? MEClasspathContainerManager.MELIB_ID_PREFIX1.length() + 1
						: 0, lastdot);
				this.containerName = containerId.substring(lastdot + 1);
				this.containerTypePreferenceKey = new StringBuffer(containerId).append('.').append(MEClasspathContainerManager.MELIB_PREF_CONTAINERTYPE_SUFFIX).toString();
				this.cpPreferenceKey = new StringBuffer(containerId).append('.').append(MEClasspathContainerManager.MELIB_PREF_CPSUFFIX).toString();
				this.descriptionPreferenceKey = new StringBuffer(containerId).append('.').append(MEClasspathContainerManager.MELIB_PREF_CPDESCRIPTION).toString();
				this.cpVarNamePreferenceKey = MEClasspathContainerManager.MELIB_PREF_CPVARNAME;
				this.isValid = true;
			}
		}

		public String getContainerId() {
			return containerId;
		}

		public String getPluginId() {
			return pluginId;
		}

		public String getContainerName() {
			return containerName;
		}

		public String getContainerTypePreferenceKey() {
			return containerTypePreferenceKey;
		}

		public String getCPPreferenceKey() {
			return cpPreferenceKey;
		}

		public String getDescriptionPreferenceKey() {
			return descriptionPreferenceKey;
		}

		public String getCPVarNamePreferenceKey() {
			return cpVarNamePreferenceKey;
		}

	}

}
