/*
 * Connects the ME containers to JDT's container lifecycle. initialize builds a container for the
 * requested path through MEClasspathContainerManager and binds it to the one project it was asked
 * about. Updates are offered only when JDT already holds a container for that project and path. A
 * requested update passes the suggested entries back to the manager.
 */
package com.privavik.eclipse.core.librarymgmt;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JavaModelManager;

public class MEClasspathContainerInitializer extends ClasspathContainerInitializer {

  public void initialize(IPath containerPath, IJavaProject javaProject) throws CoreException {
    MEClasspathContainer meCPContainer = MEClasspathContainerManager
        .newMEClasspathContainer(containerPath.toString());
    // The trailing null means no progress monitor is passed.
    JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { javaProject },
        new IClasspathContainer[] { meCPContainer }, null);

    if (meCPContainer.hasMECPEntries()) {

      MECPContainerItem[] meCPContainerItems = meCPContainer.getMECPContainerItems();

      meCPContainer.getClasspathEntries();
      for (int i = 0; i < meCPContainerItems.length; i++) {
        MECPContainerItem meCPContainerItem = meCPContainerItems[i];
      }

    }
  }

  public boolean canUpdateClasspathContainer(IPath containerPath, IJavaProject javaProject) {
    // Queries JDT's internal container cache, so updates are refused while no container is cached
    // for this project and path.
    IClasspathContainer container = JavaModelManager.getJavaModelManager().containerGet(javaProject, containerPath);
    if (container != null) {
      return true;
    } else {
      return false;
    }
  }

  public void requestClasspathContainerUpdate(IPath containerPath, IJavaProject javaProject, IClasspathContainer containerSuggestion)
      throws CoreException {

    // Only the suggestion's entries are forwarded; its description and kind are dropped, and the
    // project is not passed on.
    MEClasspathContainerManager.updateMEClasspathContainer(containerPath, containerSuggestion.getClasspathEntries());
  }

}
