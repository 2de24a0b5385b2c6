/*
 * Static helpers for Eclipse workspaces and Java projects: they find a project's source folder,
 * check whether a type or project file exists, check whether an editor's file can be read, pick a
 * starting Java element from a selection, and extract a zip archive into a directory. The public
 * unZip opens the archive and passes its root to the private recursive unZip, which checks every
 * entry's target with isWithinDirectory before writing anything. getSrcPath and classExist log
 * exceptions instead of throwing them and return null or false. fileExist throws
 * IllegalArgumentException for arguments of the wrong type.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.internal.wizards.datatransfer.ZipLeveledStructureProvider;

public class FileResourceUtils {

    public static String getSrcPath(final IJavaProject project) {
        try {
            // Only the first source entry in raw classpath order counts, so a project with several
            // source folders gives only the path of the first. The result is workspace-relative,
            // for example "/proj/src". Null means there is no source entry or reading the
            // classpath failed.
            final List<IClasspathEntry> cpes = Arrays.asList(project.getRawClasspath());
            for (final IClasspathEntry entry : cpes) {
                if (entry.getEntryKind() != IClasspathEntry.CPE_SOURCE) {
                    continue;
                }
                return entry.getPath().toString();
            }
        } catch (final Exception e) {
            CommonCore.getDefault().log("Error", e);
        }
        return null;
    }

    public static boolean classExist(final IJavaProject project, final String clzName) {
        boolean exist = false;
        try {
            // A null or empty name gives false without calling findType.
            if (!Util.isNullOrEmpty(clzName)) {
                final IType clz = project.findType(clzName);
                exist = clz != null;
            }
        } catch (final Exception e) {
            CommonCore.getDefault().log("Error", e);
        }
        return exist;
    }

    /**
     * The parameters are typed Object and checked at run time. A null file returns false before
     * the type checks run, so a non-project proj with a null file does not throw.
     */
    public static boolean fileExist(final Object proj, final Object file) {
        if (file == null) {
            return false;
        }
        if (!(proj instanceof IProject)) {
            throw new IllegalArgumentException("Project must be an instance of org.eclipse.core.resources.IProject");
        }
        if (!(file instanceof IPath)) {
            throw new IllegalArgumentException("File must be an instance of org.eclipse.core.runtime.IPath");
        }
        IProject project = (IProject) proj;
        IPath path = (IPath) file;
        // project.exists resolves the path against the project. Prefixing "./" to an absolute path
        // makes it relative, so the check happens inside the project and not at the workspace
        // root.
        if (path.isAbsolute()) {
            path = new Path("./" + path);
        }
        return project.exists(path);
    }

    /**
     * Fallback order: the first selected element as a Java element; otherwise the nearest parent
     * resource that adapts to one, up to the project; then the active editor's Java input; finally
     * the first project in the workspace. Null is returned only when all of these fail.
     */
    protected IJavaElement getInitialJavaElement(final IStructuredSelection selection) {
        IJavaElement jelem = null;
        if (selection != null && !selection.isEmpty()) {
            final Object selectedElement = selection.getFirstElement();
            if (selectedElement instanceof IAdaptable) {
                final IAdaptable adaptable = (IAdaptable) selectedElement;

                jelem = (IJavaElement) adaptable.getAdapter(IJavaElement.class);
                if (jelem == null) {
                    // try to find a resource
                    IResource res = (IResource) adaptable.getAdapter(IResource.class);
                    // The workspace root is skipped because the parent walk below stops at a
                    // project, and the root has no project above it.
                    if (res != null && res.getType() != IResource.ROOT) {
                        // walk up the parents until a java element or the project is reached
                        while (jelem == null && res.getType() != IResource.PROJECT) {
                            res = res.getParent();
                            jelem = (IJavaElement) res.getAdapter(IJavaElement.class);
                        }
                        if (jelem == null) {
                            // If the walk reaches the project without finding an adapter, the Java
                            // element is created straight from that project resource.
                            jelem = JavaCore.create(res);
                        }
                    }
                }
            }
        }
        if (jelem == null) {
            jelem = EditorUtility.getActiveEditorJavaInput();
        }
        if (jelem == null) {
            final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            final IProject projects[] = root.getProjects();
            if (projects.length > 0) {
                jelem = JavaCore.create(projects[0]);
            }
        }
        return jelem;

    }

    /**
     * <p>
     * This method checks that the file associated with the given IEditorInput doesn't exist. This is a utility method that is used to
     * determine appropriate processing of a 'save' state.
     * </p>
     * 
     * @param editorInput
     *            any file editor input
     * @param coreException
     *            <code>CoreException</code> that could be returned while attempting to access file in workbench. If an exception has occurred,
     *            the first element of the array will be an exception. If no exception occurred, then the array will be unchanged. Passing
     *            this as an array allows the caller to have it populated by this method.
     * @return <code>true</code> if the file represented by the <code>IEditorInput</code> does not exist
     * 
     */
    public static boolean fileDoesNotExist(final IFileEditorInput editorInput, final Throwable[] coreException) {
        // The file counts as missing when the input or its file does not exist, or when its
        // contents cannot be opened. The stream is opened only to test readability and is closed
        // in finally.
        boolean noFile = false;
        InputStream is = null;
        if (editorInput.exists() && editorInput.getFile().exists()) {
            try {
                is = editorInput.getFile().getContents(true);
            } catch (final CoreException c) {
                noFile = true;
                // Only this path writes to the array, so the caller must pass an array of length
                // one or more. On every other path the array is left unchanged.
                coreException[0] = c;
            } finally {
                try {
                    if (editorInput != null && is != null) {
                        is.close();
                    }
                } catch (final IOException e) {
                    CommonCore.getDefault().log(e);
                }
            }
        } else {
            noFile = true;
        }
        return noFile;
    }

    /**
     * Returns false on any IOException, including a zip entry whose target falls outside toDir.
     * Entries written before that failure stay on disk. The provider and the zip file are closed
     * in finally whether extraction succeeded or not.
     */
    public static boolean unZip(final File zipFile, final File toDir) {
        ZipFile zip = null;
        ZipLeveledStructureProvider provider = null;
        try {
            zip = new ZipFile(zipFile);
            // A provider of its own: the workbench's shared one would close another thread's
            // archive.
            provider = new ZipLeveledStructureProvider(zip);
            unZip(provider, provider.getRoot(), toDir);
        } catch (final IOException e) {
            CommonCore.getDefault().log("Could not unzip file", e);
            return false;
        } finally {
            if (provider != null) {
                provider.closeArchive();
            }
            if (zip != null) {
                try {
                    zip.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
        }
        return true;
    }

    /**
     * The walk is depth first. Files are copied as they are met, and directory entries are created
     * and then descended into. If the provider returns null children, that level is treated as
     * empty.
     */
    private static void unZip(final ZipLeveledStructureProvider provider, final Object element, final File toDir) throws IOException {
        final List children = provider.getChildren(element);
        if (children == null) {
            return;
        }
        final Iterator childrenIter = children.iterator();
        while (childrenIter.hasNext()) {
            final ZipEntry entry = (ZipEntry) childrenIter.next();
            // Entry names may contain ".." segments, so the resolved file is checked before any
            // directory is made or any byte is written.
            final File f = new File(toDir, entry.getName());
            if (!isWithinDirectory(toDir, f)) {
                throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
            }
            if (!entry.isDirectory()) {
                final InputStream entryIS = provider.getContents(entry);
                // The write buffer and the copy buffer share one size of 8192 bytes. Each entry
                // has its own buffer, so extractions on other threads cannot write into it.
                final byte buffer[] = new byte[8192];
                try {
                    final java.io.OutputStream entryOS = new BufferedOutputStream(new FileOutputStream(f), buffer.length);
                    try {
                        int read;
                        while ((read = entryIS.read(buffer)) != -1) {
                            entryOS.write(buffer, 0, read);
                        }
                        entryOS.flush();
                    } finally {
                        entryOS.close();
                    }
                } finally {
                    entryIS.close();
                }
            } else {
                if (!f.exists()) {
                    // The mkdir result is not checked. If the directory cannot be created, the
                    // writes into it fail later with an IOException.
                    f.mkdir();
                }
                unZip(provider, entry, toDir);
            }
        }
    }

    /**
     * Both paths are canonicalised, so ".." segments and symbolic links are resolved before the
     * comparison. The separator is added so that a target of "/tmp/outX/a" is not taken as inside
     * "/tmp/out": it is compared with "/tmp/out/" and fails.
     */
    private static boolean isWithinDirectory(final File dir, final File file) throws IOException {
        String base = dir.getCanonicalPath();
        final String target = file.getCanonicalPath();
        // The target directory itself counts as inside, for example an entry named "./".
        if (target.equals(base)) {
            return true;
        }
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.startsWith(base);
    }

}
