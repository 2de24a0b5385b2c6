package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.JavaCore;

/**
 * Class to manager module data and information.
 * 
 */
@SuppressWarnings("unchecked")
public class ModuleManager {

    /**
     * Name prefix used for module information. Used mostly with preferences
     * node.
     */
    public static final String MODULE_PREF_KEY_PREFIX = "module"; //$NON-NLS-1$
    /**
     * Holds the plugin's module ids separated by ';'. Each id is then used as the middle segment
     * of that module's keys.
     */
    public static final String MODULE_IDS_PREF_KEY = "module.moduleIds"; //$NON-NLS-1$

    /**
     * Definitions preference node names that are
     * used to map module keys and values.
     */
    public static final String ID_PREF_KEY = "id"; //$NON-NLS-1$
    public static final String NAME_PREF_KEY = "name"; //$NON-NLS-1$
    public static final String CATEGORY_PREF_KEY = "category"; //$NON-NLS-1$
    public static final String CONTAINERTYPE_PREF_KEY = "containerType"; //$NON-NLS-1$
    public static final String REQUIRED_PREF_KEY = "required"; //$NON-NLS-1$
    public static final String LIB_ID_PREF_KEY = "libId"; //$NON-NLS-1$
    public static final String TLD_CLASSPATH_PREF_KEY = "tldClasspath"; //$NON-NLS-1$
    public static final String SRV_REQD_LIBS_BASE_PREF_KEY = "serverRequiredLibs"; //$NON-NLS-1$
    public static final String SRV_REQD_LIBS_SRV_PREF_KEY = "servers"; //$NON-NLS-1$

    public static final String CLASSPATH_VAR_PREF_KEY = "classpath-variable"; //$NON-NLS-1$

    private static final Module[] EMPTY_MODULE_ARRAY = new Module[0];

    /**
     * Per-plugin cache of loaded module arrays. It is filled on first request and emptied by
     * flushModules.
     */
    private static HashMap moduleMap = new HashMap();
    /**
     * Modules in all plug-ins.
     */
    private static HashMap allModulesMap = new HashMap();

    /**
     * Finds only modules whose plugin has already been loaded through getModules. Otherwise it
     * returns null.
     */
    public static Module getModule(String moduleId) {
        return (Module) allModulesMap.get(moduleId);
    }

    /**
     * Get the available Modules for a given plugin and ALL_CATEOGORY.
     * 
     * @param plugin
     *            The Plugin object that defines the modules
     * @return Array of Modules
     */
    public static Module[] getModules(Plugin plugin) {
        return getModules(plugin, Module.ALL_CATEGORY);
    }

    /**
     * Get the available Modules for a given plugin.
     * 
     * @param pluginId
     *            The id of the plugin that defines the modules
     * @return Array of Modules
     */
    public static Module[] getModules(String pluginId) {
        return getModules(pluginId, Module.ALL_CATEGORY);
    }

    /**
     * Get the available Modules for a given plugin and a given category.
     * 
     * @param plugin
     *            The Plugin object that defines the modules
     * @param category
     *            The category string
     * @return Array of Modules
     */
    public static Module[] getModules(Plugin plugin, String category) {
        return getModules(plugin.getDescriptor().getUniqueIdentifier(), category);
    }

    /**
     * Get a list of module for a given plugin and category.
     * 
     * @param pluginId
     *            the ID of the plugin that owns the module to be added
     * @param category
     *            wanted category
     * @return array of {@link Module}s
     */
    public static Module[] getModules(String pluginId, String category) {
        // The first request for a plugin reads its preferences. Later requests reuse the cached
        // array until flushModules.
        Module[] modules = (Module[]) moduleMap.get(pluginId);
        if (modules == null) {
            modules = loadModules(pluginId);
            moduleMap.put(pluginId, modules);
        }

        // A null, empty or ALL category returns the cached array itself, so changing its elements
        // changes the cache.
        if (Util.isNullOrEmpty(category) || Module.ALL_CATEGORY.equals(category)) {
            return modules;
        }

        ArrayList result = new ArrayList(modules.length);
        for (int i = 0; i < modules.length; ++i) {
            String moduleCategory = modules[i].getCategory();
            // Modules without a category never match a specific category.
            if (!Util.isNullOrEmpty(moduleCategory) && category.equals(moduleCategory)) {
                result.add(modules[i]);
            }
        }

        // No match returns the shared empty array, not null.
        return (result.isEmpty()) ? EMPTY_MODULE_ARRAY : (Module[]) result.toArray(new Module[result.size()]);
    }

    /**
     * module must not be null. Required ids whose plugin has not been loaded yet, or that are
     * unknown, are silently dropped.
     */
    public static Module[] getRequiredModules(Module module) {
        String[] requiredModuleIds = module.getRequriedModuleIds();
        if (Util.isNullOrEmpty(requiredModuleIds)) {
            return EMPTY_MODULE_ARRAY;
        }

        ArrayList modules = new ArrayList();
        for (int i = 0; i < requiredModuleIds.length; i++) {
            Module requiredModule = ModuleManager.getModule(requiredModuleIds[i]);
            if (requiredModule != null) {
                modules.add(requiredModule);
            }
        }

        return modules.isEmpty() ? EMPTY_MODULE_ARRAY : (Module[]) modules.toArray(new Module[modules.size()]);
    }

    /**
     * Converts a name/path of a class path {@link MEClasspathContainer} to a
     * module object. A null container returns null.
     * 
     * @param container
     *            class path container of the module.
     * @return Module object
     */
    public static Module getModuleForCPContainer(MEClasspathContainer container) {
        if (container == null) {
            return null;
        }

        // This one string gives both the plugin id and the meLibraryId to match.
        String libName = container.getPath().toPortableString();

        String pluginId = containerNameToPluginId(libName);
        if (Util.isNullOrEmpty(pluginId)) {
            return null;
        }

        Module result = null;
        // Loading this plugin's modules also registers them in allModulesMap as a side effect.
        Module[] modules = getModules(pluginId);
        for (int i = 0; i < modules.length; i++) {
            Module module = modules[i];
            if (libName.equals(module.getMeLibraryId())) {
                result = module;
                break;
            }
        }

        return result;
    }

    /**
     * Get a Module object with the given libraryId.
     * 
     * @param libraryId
     *            The ID of the ClasspathContainer to find the associated module.
     * @return module The Module instance registered for the given libraryId;
     *         <b>null</b> if no Module is found for the given parameter.
     */
    public static Module getModuleForLibraryId(String libraryId) {

        if (PlatformUtil.isNullOrEmpty(libraryId)) {
            return null;
        }
        Module result = null;

        // Searches only loaded modules. If two share a library id, which one is returned depends
        // on HashMap order.
        Collection nodes = allModulesMap.values();

        Module m = null;
        for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            m = (Module) iter.next();
            if (libraryId.equals(m.getMeLibraryId())) {
                result = m;
                break;
            }
        }

        return result;
    }

    /**
     * Convert from a container name to the plugin Id.
     * 
     * @param containerName
     *            meLibrary container name to look for.
     * @return plugin id
     */
    public static String containerNameToPluginId(String containerName) {
        // Strips the "melibrary." prefix, then drops the last dot-separated segment. For example,
        // "melibrary.org.demo.lib" gives "org.demo".
        if (Util.isNullOrEmpty(containerName)) {
            return null;
        }
        if (!containerName.startsWith("melibrary.")) { //$NON-NLS-1$
            return null;
        }
        String unprefixedName = containerName.substring("melibrary.".length()); //$NON-NLS-1$

        int idx = unprefixedName.lastIndexOf('.');
        // Returns null when there is no dot, or when fewer than two characters come before the
        // last dot. For example, "melibrary.a.x" gives null.
        if (idx < 2) {
            return null;
        }
        String pluginName = unprefixedName.substring(0, idx);
        return pluginName;
    }

    /**
     * Forces the module manager to flush the source of modules for the given
     * plugin.
     * 
     * @param plugin
     *            The plugin the definition source for which to flush.
     */
    public static void flushModules(Plugin plugin) {
        flushModules(plugin.getDescriptor().getUniqueIdentifier());
    }

    /**
     * Forces the module manager to flush the source of modules for the given
     * plugin id.
     * 
     * @param pluginId
     *            The plugin id the definition source for which to flush.
     */
    public static void flushModules(String pluginId) {
        // Only the per-plugin cache is dropped. Entries stay in allModulesMap until a reload
        // replaces them with the same ids.
        moduleMap.remove(pluginId);
    }

    /**
     * Expands the specified tag library classpath variable to its full class
     * path value.
     * 
     * @param classpath
     *            classpath to expand.
     * @return Expanded classpath string value.
     */
    public static String expandTldCPVar(String classpath) {
        // The first path segment is taken as a classpath variable name and replaced by the
        // variable's value. If variable LIBS is /opt/libs, then "LIBS/tld/a.jar" becomes
        // "/opt/libs/tld/a.jar".
        if (Util.isNullOrEmpty(classpath)) {
            return classpath;
        }

        Path path = new Path(classpath);
        String classpathVarName = path.segment(0);
        if (Util.isNullOrEmpty(classpathVarName)) {
            // No expansion when the path has no segments.
            return classpath; // No CP Var defined
        }

        IPath classpathVarValue = JavaCore.getClasspathVariable(classpathVarName);
        if (classpathVarValue == null) {
            // No expansion when no variable has that name.
            return classpath; // No variable match defined
        }

        String classpathVarPath = classpathVarValue.toString();
        String expandedPath = classpath;

        // A path with a leading slash, such as "/LIBS/x", fails this test and is returned
        // unchanged.
        if (classpath.startsWith(classpathVarName)) {
            expandedPath = classpath.substring(classpathVarName.length());
            expandedPath = (classpathVarPath != null ? new StringBuffer(classpathVarPath).append(expandedPath).toString() : expandedPath);
        }

        return expandedPath;
    }

    private static Module[] loadModules(String pluginId) {
        String[] moduleIds = loadModuleIds(pluginId);

        // Modules keep the order of the ids list. Each is also registered globally under its own
        // id preference.
        ArrayList moduleList = new ArrayList(moduleIds.length);
        for (int i = 0; i < moduleIds.length; i++) {
            Module module = loadModule(pluginId, moduleIds[i]);
            moduleList.add(module);
            allModulesMap.put(module.getId(), module);
        }

        Module[] modules = (Module[]) moduleList.toArray(new Module[moduleList.size()]);
        moduleMap.put(pluginId, modules);
        return (modules);
    }

    private static String[] loadModuleIds(String pluginId) {
        Preferences prefs = getModulePreferences(pluginId);
        String moduleIds = prefs.getString(MODULE_IDS_PREF_KEY);

        if (Util.isNullOrEmpty(moduleIds)) {
            return new String[0];
        }

        // Ids are separated by ';'.
        return (ClasspathUtil.parseClasspathString(moduleIds, ';'));
    }

    /**
     * moduleName is the entry from module.moduleIds and builds every key, for example
     * "module.jstl.libId". The id the module reports comes from the separate "id" key.
     */
    private static Module loadModule(String pluginId, String moduleName) {
        Module module = new Module();

        Preferences prefs = getModulePreferences(pluginId);
        String id = prefs.getString(makeModulePrefKey(moduleName, ID_PREF_KEY));
        String name = prefs.getString(makeModulePrefKey(moduleName, NAME_PREF_KEY));
        String category = prefs.getString(makeModulePrefKey(moduleName, CATEGORY_PREF_KEY));
        String containerTypeString = prefs.getString(makeModulePrefKey(moduleName, CONTAINERTYPE_PREF_KEY));
        String requiredString = prefs.getString(makeModulePrefKey(moduleName, REQUIRED_PREF_KEY));
        String meLibId = prefs.getString(makeModulePrefKey(moduleName, LIB_ID_PREF_KEY));
        String meTldClassPath = prefs.getString(makeModulePrefKey(moduleName, TLD_CLASSPATH_PREF_KEY));

        // The name preference is treated as a message key, and its localized text becomes the
        // display name.
        String meName = Messages.getString(name);

        module.setId(id);
        module.setName(meName);
        module.setCategory(category);
        if (!PlatformUtil.isNullOrEmpty(containerTypeString)) {
            // A value that is not an integer throws NumberFormatException and aborts loading this
            // plugin's modules.
            module.setContainerType(Integer.parseInt(containerTypeString));
        }
        module.setRequiredModuleIds(ClasspathUtil.parseClasspathString(requiredString));

        module.setPluginId(pluginId);
        module.setMeLibraryId(meLibId);
        module.setMeTldClasspath(meTldClassPath);

        // Now check for the server required libraries
        String serversString = prefs.getString(makeModulePrefKey(moduleName, SRV_REQD_LIBS_BASE_PREF_KEY, SRV_REQD_LIBS_SRV_PREF_KEY));
        if (!PlatformUtil.isNullOrEmpty(serversString)) {
            // We have server specific libs for this module, at least one
            String[] srvIds = ClasspathUtil.parseClasspathString(serversString);
            // This variable is one plugin-wide key, not per module. Its value is substituted while
            // parsing each server's library list.
            String classpathVariableName = prefs.getString(CLASSPATH_VAR_PREF_KEY);
            IPath classpathVariableValue = PlatformUtil.isNullOrEmpty(classpathVariableName) ? null : ClasspathUtil.getClasspathVariableValue(classpathVariableName);

            for (int i = 0; i < srvIds.length; i++) {
                String srvId = srvIds[i];
                String libStringKey = makeModulePrefKey(moduleName, SRV_REQD_LIBS_BASE_PREF_KEY, srvId);

                String libList = prefs.getString(libStringKey);
                // Servers listed without a library list are not added, so
                // hasServerRequiredLibs(srvId) stays false for them.
                if (PlatformUtil.isNullOrEmpty(libList)) {
                    // No libraries for this server, skip to the next one
                    continue;
                }
                // Expand classpath variable if it exists
                String[] libs = ClasspathUtil.parseClasspathString(libList, classpathVariableName, classpathVariableValue != null ? classpathVariableValue.toString() : null,
                        ClasspathUtil.DELIMITTER_CHAR);
                module.addServerRequiredLibs(srvId, libs);
            }
        }
        return module;
    }

    /**
     * Saves the given module to its corresponding plugin's preferences
     * 
     * @param module
     *            module to save. Must not be null.
     */
    public static void saveModule(Module module) {
        // Keys are built from module.getId(), while loadModule reads them by its module.moduleIds
        // entry. A module loads back only when the two are equal.
        Preferences prefs = getModulePreferences(module.getPluginId());

        prefs.setValue(makeModulePrefKey(module.getId(), ModuleManager.ID_PREF_KEY), module.getId());
        prefs.setValue(makeModulePrefKey(module.getId(), ModuleManager.NAME_PREF_KEY), module.getName());
        prefs.setValue(makeModulePrefKey(module.getId(), ModuleManager.CATEGORY_PREF_KEY), module.getCategory());
        prefs.setValue(makeModulePrefKey(module.getId(), ModuleManager.REQUIRED_PREF_KEY), ClasspathUtil.createPathString(module.getRequriedModuleIds()));
        prefs.setValue(makeModulePrefKey(module.getId(), ModuleManager.LIB_ID_PREF_KEY), module.getMeLibraryId());

        // containerType, server libraries and module.moduleIds are not written here.
        prefs.setValue(getModuleTagLibraryPrefKey(module), module.getMeTldClasspath());
    }

    /**
     * Gets the module preference property key for the tag library class path.
     * 
     * @param module
     * @return string property key the value of it represents the tld path for
     *         the given module.
     */
    public static String getModuleTagLibraryPrefKey(Module module) {
        return makeModulePrefKey(module.getId(), ModuleManager.TLD_CLASSPATH_PREF_KEY);
    }

    private static String makeModulePrefKey(Module module, String key) {
        return (makeModulePrefKey(module.getId(), key));
    }

    private static String makeModulePrefKey(String module, String key) {
        // For example, module "jstl" and key "tldClasspath" give "module.jstl.tldClasspath".
        return (new StringBuffer(MODULE_PREF_KEY_PREFIX + ".").append(module).append(".").append(key).toString());
    }

    private static String makeModulePrefKey(String module, String key, String group) {
        return new StringBuffer(MODULE_PREF_KEY_PREFIX + ".").append(module).append(".").append(key)
                .append(".").append(group).toString();
    }

    private static Preferences getModulePreferences(String pluginId) {
        // pluginId must name a plugin known to the platform.
        return (Platform.getPlugin(pluginId).getPluginPreferences());
    }

    private ModuleManager() {
        // no instances - static access only
    }
}
