/*
 * Holds a JDT classpath container: a path, a description, the entries it contributes and,
 * optionally, the MECPContainerItem array and classpath variable name it was built from. Path,
 * items and variable name are fixed at construction. The entries array can be replaced later
 * through updateClasspathEntries. Equality looks only at kind, path and entry paths.
 */
package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/**
 * A collection of classpath entries, optionally backed by
 * the ME classpath items they were created from.
 */
public class MEClasspathContainer implements IClasspathContainer {

    /**
     * Optional; the three-argument constructor leaves it null, which hasMECPEntries reports as
     * false.
     */
    private MECPContainerItem[] meCPContainerItems;

    /**
     * getClasspathEntries returns this exact array, the one passed in or last set, with no copy.
     */
    private IClasspathEntry[] entries;

    private IPath path;

    private String description;

    private int containerType;
    
    private String cpVarName;

    public MEClasspathContainer(
    		
        IPath inputPath, 
        
        String inputDescription, 
        
        IClasspathEntry[] inputClasspathEntries) {
    	
    	// Delegates with a null item array and a null variable name.
    	this(inputPath, inputDescription, inputClasspathEntries, null, null);
    	
    }
    
    public MEClasspathContainer(
            
            IPath inputPath, 
            
            String inputDescription, 
            
            IClasspathEntry[] inputClasspathEntries,
            
            MECPContainerItem[] inputMeCPContainerItems,
            
            String inputCPVarName) { 

       path = inputPath;

       description = inputDescription;

       entries = inputClasspathEntries;
       
       meCPContainerItems = inputMeCPContainerItems;

       // Every new container starts as an application container; only setContainerType changes it
       // afterwards.
       containerType = K_APPLICATION;

       cpVarName = inputCPVarName;
       
    }

    /**
     * This is not part of the IClasspathContainer interface
     * 
     * @return IClasspathEntry a container entry referring to this container's path
     */
    public IClasspathEntry asIClasspathEntry() {
       
       // The entry carries just this container's path, so JDT resolves it to whichever container
       // is registered under that path.
       return JavaCore.newContainerEntry(getPath());
       
    } 
    
    public IClasspathEntry[] getClasspathEntries() {
        return entries;
    }

    public String getDescription() {

        // Falls back to the path text when no description was given, e.g. a null or empty
        // description with path ME/libs yields "ME/libs".
        return Util.isNullOrEmpty(description) ? getPath().toString() : description;

    }

    public int getContainerType() {

        return containerType;

    }

    public int getKind() {

        // Returns the same field as getContainerType, so the two always agree.
        return containerType;

    }

    public void setContainerType(int inputContainerType) {

        // only positive kinds are accepted
        if (inputContainerType > 0)
            containerType = inputContainerType;

    }

    public IPath getPath() {
        return path;
    }
    
    
    public void updateClasspathEntries(IClasspathEntry[] inputClasspathEntries) {
       
       // Only the entries change; the item array from construction is left as it was.
       entries = inputClasspathEntries; 
       
    }
    
    public MECPContainerItem[] getMECPContainerItems() {
      return meCPContainerItems;
    }
    
    /**
     * @return false when the ME classpath items are null or empty
     * @see MECPContainerItem
     */
    public boolean hasMECPEntries() {
       
       return !Util.isNullOrEmpty(getMECPContainerItems());
       
    }
    
    public String getCPVarName() {
      return cpVarName;
    }
    
    public boolean equals(Object obj) {
        if (!(obj instanceof MEClasspathContainer))
            return false;
        // Two containers are equal when kind and path match, the entry arrays have the same
        // length, and each entry here finds an entry with an equal path in the other. Order is
        // ignored, e.g. [a.jar, b.jar] equals [b.jar, a.jar]. Description, items and variable name
        // are not compared.
        IClasspathContainer received = (IClasspathContainer) obj;
        if (getKind() != received.getKind())
            return false;
        // Null-safe path check: two null paths count as equal.
        if (getPath() == null ? received.getPath() != null : !getPath().equals(received.getPath()))
            return false;
        IClasspathEntry[] myEntries = getClasspathEntries();
        IClasspathEntry[] yourEntries = received.getClasspathEntries();
        if (myEntries.length != yourEntries.length)
            return false;
        for (int i = 0; i < myEntries.length; i++) {
            IClasspathEntry myEntry = myEntries[i];
            boolean match = false;
            // Stops scanning at the first entry whose path matches.
            for (int j = 0; j < yourEntries.length && !match; j++) {
                IClasspathEntry yourEntry = yourEntries[j];
                if (myEntry.getPath().equals(yourEntry.getPath()))
                    match = true;
            }
            if (!match)
                return false;
        }
        return true;
    }

}
