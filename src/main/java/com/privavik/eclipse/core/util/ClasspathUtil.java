/*
 * Joins and splits delimiter-separated path lists, and can replace a leading prefix on each entry.
 * Joining and the single-argument parse use the shared DELIMITTER_CHAR. The other parse overload
 * takes the delimiter as a parameter.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;

public class ClasspathUtil {
    /**
     * A mutable public static, so changing it changes every overload that relies on the default
     * delimiter.
     */
    public static char DELIMITTER_CHAR = ';';

    /**
     * An empty array yields an empty string, and no delimiter trails the last entry. For example,
     * {"a", "b"} gives "a;b".
     */
    public static String createPathString(String[] paths) {
        StringBuffer sb = new StringBuffer(255);
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            sb.append(path);
            if (i < paths.length - 1) {
                sb.append(DELIMITTER_CHAR);
            }
        }
        return sb.toString();
    }

    /**
     * Rewrites the caller's array in place before joining, and prefixToCut must be non-null.
     * Entries that start with the cut prefix lose it and gain prefixToInsert when that is
     * non-null. For example, "C:/x" with cut "C:" and insert "D:" becomes "D:/x".
     */
    public static String createPathString(String[] paths, String prefixToCut,
            String prefixToInsert) {
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            if (path.startsWith(prefixToCut)) {
                String newPath = path.substring(prefixToCut.length());
                if (prefixToInsert != null) {
                    newPath = new StringBuffer(prefixToInsert)
                            .append(newPath).toString();
                }
                paths[i] = newPath;
            }
        }

        return createPathString(paths);
    }

    /**
     * Parses a classpath String into its component paths.
     * 
     * @param javacCommandlineString
     *            string containing the class path
     */
    public static String[] parseClasspathString(String javacCommandlineString) {
        return parseClasspathString(javacCommandlineString, DELIMITTER_CHAR);
    }

    public static String[] parseClasspathString(String javacCommandlineString,
            char delimitterchar) {
        // Splitting is delegated to Util.parseString with the given delimiter.
        return Util.parseString(javacCommandlineString, delimitterchar);
    }

    public static String[] parseClasspathString(String javacCommandlineString,
            String prefixToCut, String prefixToInsert, char delimitterchar) {
        String[] paths = parseClasspathString(javacCommandlineString,
                delimitterchar);
        // Unlike the joining overload, a cut prefix reported as null or empty skips the rewrite,
        // so the split entries come back unchanged.
        if (PlatformUtil.isNullOrEmpty(prefixToCut)) {
            return paths;
        }

        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            if (path.startsWith(prefixToCut)) {
                String newPath = path.substring(prefixToCut.length());
                if (prefixToInsert != null) {
                    newPath = new StringBuffer(prefixToInsert)
                            .append(newPath).toString();
                }
                paths[i] = newPath;
            }

        }

        return paths;
    }

    public static IPath getClasspathVariableValue(String variableName) {
        // Returns the named classpath variable's value from JavaCore, which is null when the
        // variable is not defined.
        return JavaCore.getClasspathVariable(variableName);
    }
}
