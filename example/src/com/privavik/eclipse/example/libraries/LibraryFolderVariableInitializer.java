/*
 * When JDT asks for the variable, resolves the bundle's "lib/" entry to a local file URL, takes
 * its path and binds the variable to it. An IOException or JavaModelException is caught with no
 * action, so the variable stays unbound.
 */
package com.privavik.eclipse.example.libraries;

import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Sets the classpath variable to this plug-in's lib folder, where the example's jars lie.
 */
public class LibraryFolderVariableInitializer extends ClasspathVariableInitializer {

	public void initialize(String variable) {
		try {
			String folder = FileLocator.toFileURL(Platform.getBundle("com.privavik.eclipse.example.libraries").getEntry("lib/")).getFile();
			// A folder URL path ends in a slash, so ".../lib/" becomes ".../lib" before it is
			// bound.
			JavaCore.setClasspathVariable(variable, new Path(folder).removeTrailingSeparator(), null);
		} catch (IOException e) {
		} catch (JavaModelException e) {
		}
	}
}
