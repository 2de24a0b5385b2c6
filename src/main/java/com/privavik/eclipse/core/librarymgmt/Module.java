package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.Util;

import java.util.HashMap;
import java.util.Set;

/**
 * A logical library that can be added to a project.
 */
@SuppressWarnings("unchecked")
public class Module {

    /**
     * Shared empty result so getServerRequiredLibs never returns null.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * ID reference to display everything in getModules method.
     */
    public static final String ALL_CATEGORY = "MODULE_ALL_CATEOGORY"; //$NON-NLS-1$

    private String id;
    /**
     * Name to display as a module title in the UI.
     */
    private String name;
    private String category;
    /**
     * Type of container to save this module as.
     */
    private int containerType = 1;
    /**
     * IDs of required modules.
     */
    private String[] requiredModuleIds;

    private String pluginId;
    private String meLibraryId;
    private String tldClasspathVar;
    private String meTldClasspath;
    private String[] meTldClasspathEntries;

    /**
     * Server ID to list of required library IDs used for this module if the
     * server is of that type.
     */
    private HashMap serverRequiredLibsMap;

    public Module() {
        serverRequiredLibsMap = new HashMap();
    }

    /**
     * Get the module id
     * 
     * @return ID that identifies this module
     */
    public String getId() {
        return id;
    }

    /**
     * Set the module id
     * 
     * @param id
     *            ID that identifies this module
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the meLibraryId
     */
    public String getMeLibraryId() {
        return meLibraryId;
    }

    /**
     * @param meLibraryId
     *            the meLibraryId to set
     */
    public void setMeLibraryId(String meLibraryId) {
        this.meLibraryId = meLibraryId;
    }

    /**
     * @return the meTldClassPath
     */
    public String getMeTldClasspath() {
        return meTldClasspath;
    }

    /**
     * Parsed lazily and cached. setMeTldClasspath discards the cache so the next call parses
     * again.
     */
    public String[] getMeTldClasspathEntries() {
        if (meTldClasspathEntries == null) {
            initMETldClasspathEntries();
        }
        return meTldClasspathEntries;
    }

    /**
     * Parse me tld class path into multiple strings.
     */
    protected void initMETldClasspathEntries() {
        if (Util.isNullOrEmpty(getMeTldClasspath())) {
            // A null or empty classpath gives an empty array, never null.
            meTldClasspathEntries = new String[0];
        } else {
            // Splits the classpath at ';'.
            meTldClasspathEntries = Util.parseString(getMeTldClasspath(), ';');
        }
    }

    /**
     * @param meTldClasspath
     *            the meTldClassPath to set
     */
    public void setMeTldClasspath(String meTldClasspath) {
        this.meTldClasspath = meTldClasspath;
        // Clears the cached entries so they match the new classpath.
        meTldClasspathEntries = null; // Reset
    }

    /**
     * The name that is displayed in the UI.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name displayed in the UI.
     * 
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A string representing the id of the plugin/platform that defines this
     * module.
     * 
     * @return A string representing the plugin's id.
     */
    public String getPluginId() {
        return pluginId;
    }

    /**
     * Set the id of the plugin that provides this module.
     * 
     * @param pluginId
     *            A string representation of the plugin id.
     */
    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * Gets the type of class path container to save this module as when it is
     * added to the class path of a project.
     * 
     * @return The container type to use for this module.
     */
    public int getContainerType() {
        return containerType;
    }

    /**
     * Set the container type when exported to a project's class path.
     * 
     * @param containerType
     *            The container type to use for this module.
     */
    public void setContainerType(int containerType) {
        this.containerType = containerType;
    }

    /**
     * Get requried modules ids.
     * 
     * @return the requiredModuleIds
     */
    public String[] getRequriedModuleIds() {
        // May be null if never set. hasRequriedModuleIds and ModuleManager.getRequiredModules both
        // treat null as no requirements.
        return requiredModuleIds;
    }

    /**
     * @param requiredModuleIds
     *            the requiredModuleIds to set
     */
    public void setRequiredModuleIds(String[] requiredModuleIds) {
        this.requiredModuleIds = requiredModuleIds;
    }

    public boolean hasRequriedModuleIds() {
        return !Util.isNullOrEmpty(getRequriedModuleIds());
    }

    /**
     * Get the category.
     * 
     * @return the category String.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Set the category.
     * 
     * @param category
     *            the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Check if this module has a category or not.
     * 
     * @return boolean value.
     */
    public boolean hasVersion() {
        // Tests the category, since there is no separate version field.
        return !Util.isNullOrEmpty(getCategory());
    }

    /**
     * Add a required library to the list of server type.
     * 
     * @param serverId
     *            Name of the server
     * @param libs
     *            Array of library strings.
     */
    public void addServerRequiredLibs(String serverId, String[] libs) {

        // A second call with the same server id replaces the earlier array.
        serverRequiredLibsMap.put(serverId, libs);
    }

    /**
     * Check if a module has any servers that required libraries that this
     * module depends on.
     * 
     * @return <b>true<b> if one or more servers have required libraries
     */
    public boolean hasServerRequiredLibs() {
        // Counts server keys, not libraries, so a server stored with an empty array still makes
        // this true.
        return !serverRequiredLibsMap.isEmpty();
    }

    /**
     * Check if a module has at least one required library for the given server
     * id.
     * 
     * @param serverId
     *            ID of the server.
     * @return <b>true</b> if at least one required library is found.
     */
    public boolean hasServerRequiredLibs(String serverId) {
        // Safe to index because getServerRequiredLibs never returns null.
        if (getServerRequiredLibs(serverId).length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Get the required library strings for a given server id.
     * 
     * @param serverId
     *            ID of the server.
     * 
     * @return String[] of libraries.
     */
    public String[] getServerRequiredLibs(String serverId) {
        // A null or empty server id, or an unknown one, gives the shared empty array.
        String[] libs = null;
        if (!PlatformUtil.isNullOrEmpty(serverId)) {
            libs = (String[]) serverRequiredLibsMap.get(serverId);
        }
        return libs != null ? libs : EMPTY_STRING_ARRAY;
    }

    /**
     * Check if the library is required for this module.
     * 
     * @param serverId
     *            ID of the server.
     * @param libName
     *            Name of the library as a string.
     * @return <b>true</b> if the library is a required.
     */
    public boolean isRequiredServerLib(String serverId, String libName) {
        // The hasServerRequiredLibs check guarantees the lookup below is non-null and non-empty.
        if (PlatformUtil.isNullOrEmpty(serverId) || PlatformUtil.isNullOrEmpty(libName) || !hasServerRequiredLibs(serverId)) {
            return false;
        }

        String[] requiredLibs = (String[]) serverRequiredLibsMap.get(serverId);
        for (int i = 0; i < requiredLibs.length; i++) {
            if (libName.equals(requiredLibs[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get a complete list of servers that have required libraries for this
     * module.
     * 
     * @return String[] of server ids.
     */
    public String[] getServersWithRequiredLibs() {
        // The order follows HashMap iteration, so it is unspecified.
        Set servers = serverRequiredLibsMap.keySet();
        return (String[]) servers.toArray(new String[servers.size()]);
    }
}
