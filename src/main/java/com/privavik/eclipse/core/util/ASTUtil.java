/*
 * Finds the writable JavaBean-style properties of a JDT type, and the parameter types of its
 * public constructors. findProperties runs a PropertyWorker under a busy cursor on the workbench
 * display. The worker walks every class in the type's supertype hierarchy and fills one shared
 * map. getTypeProperties uses isPropertySetter to pick the setters, and decodeType turns each
 * parameter signature into a qualified name where it can be resolved. Any JavaModelException
 * raised inside the worker is saved and rethrown by the caller after the run.
 */
package com.privavik.eclipse.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.PlatformUI;

public final class ASTUtil {
    private static final class PropertyWorker implements Runnable {

        private final IType type;

        /**
         * Maps each property name to its decoded type name. It is shared by all classes in the
         * hierarchy, so a name declared in more than one class keeps whichever value was put last.
         */
        private final Map properties = new HashMap();

        /**
         * Runnable.run cannot throw a checked exception, so the failure is stored here for
         * findProperties to rethrow.
         */
        private JavaModelException exception;

        public PropertyWorker(IType type) {
            this.type = type;
        }

        public JavaModelException getException() {
            return exception;
        }

        public Map getProperties() {
            return properties;
        }

        public void run() {
            try {
                // A null or non-existent type leaves the map empty rather than failing.
                if (type == null || !type.exists()) {
                    return;
                }

                ITypeHierarchy hierarchy = type
                        .newSupertypeHierarchy(null);
                // getAllClasses covers the focus type and its superclasses, not interfaces, so
                // setters declared only on interfaces are not collected.
                IType[] types = hierarchy.getAllClasses();

                for (int i = 0; i < types.length; i++) {
                    getTypeProperties(types[i], properties);
                }

            } catch (JavaModelException e) {
                exception = e;
            }
        }

    }

    public static Map findProperties(IType type) throws JavaModelException {
        PropertyWorker worker = new PropertyWorker(type);

        // showWhile runs the worker synchronously on the calling thread, so the worker's fields
        // are complete when it returns. The call needs a running workbench to supply the display.
        BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), worker);

        if (worker.getException() != null)
            throw worker.getException();

        return worker.getProperties();
    }

    private static void getTypeProperties(IType type, Map properties)
            throws JavaModelException {
        IMethod[] methods = type.getMethods();
        IMethod method;
        String name;
        for (int i = 0; i < methods.length; i++) {
            method = methods[i];
            if (!isPropertySetter(method))
                continue;
            // Drops the three-letter "set" prefix. For example, "setFooBar" gives "FooBar", which
            // becomes the key "fooBar".
            name = method.getElementName().substring(3);
            // Rejects a bare "set" and names such as "settle", where the text after the prefix
            // does not start with an upper-case letter.
            if (name.length() <= 0 || !Character.isUpperCase(name.charAt(0)))
                continue;
            // Index 0 is always present because isPropertySetter only accepts methods with exactly
            // one parameter.
            String typeName = decodeType(method.getParameterTypes()[0], type);
            properties.put(new StringBuffer().append(Character.toLowerCase(name
                    .charAt(0))).append(name.substring(1)).toString(), typeName);
        }
    }

    public static String decodeType(String signature, IType sourceContext)
            throws JavaModelException {
        // resolveType resolves the readable simple name in the context of sourceContext and
        // returns package/type name pairs. Only the first pair is used. When nothing resolves, as
        // for a primitive such as "int", the readable form is returned as is.
        String typeSignature = Signature.toString(signature);
        String[][] fullNames = sourceContext.resolveType(typeSignature);
        if (fullNames != null && fullNames.length > 0) {
            return Signature.toQualifiedName(fullNames[0]);
        } else {
            return typeSignature;
        }
    }

    private static boolean isPropertySetter(IMethod method)
            throws JavaModelException {
        boolean startsWithSet = method.getElementName().startsWith("set");
        if (!startsWithSet)
            return false;
        boolean singleArgumentFound = method.getNumberOfParameters() == 1;
        // "V" is the JDT signature for void, so only setters that return nothing qualify.
        boolean returnsVoid = method.getReturnType().equals("V");
        int modifiers = method.getFlags();
        boolean isPublicInstanceMember = Flags.isPublic(modifiers)
                && !Flags.isStatic(modifiers) && !Flags.isAbstract(modifiers);
        return returnsVoid && singleArgumentFound
                && isPublicInstanceMember;
    }

    /**
     * Returns one list of decoded parameter type names per public constructor, in the order the
     * type's children are listed. A type with no public constructor among its children gives an
     * empty collection.
     */
    public static Collection findConstructorArguments(IType type)
            throws JavaModelException {
        Collection results = new LinkedList();
        IJavaElement[] children = type.getChildren();
        for (int i = 0; i < children.length; i++) {
            IJavaElement element = children[i];
            if (element.getElementType() != IJavaElement.METHOD)
                continue;
            IMethod method = (IMethod) element;
            if (method.isConstructor() && Flags.isPublic(method.getFlags())) {
                List arguments = new ArrayList(method.getNumberOfParameters());
                String[] typeSignatures = method.getParameterTypes();
                for (int j = 0; j < typeSignatures.length; j++)
                    arguments.add(decodeType(typeSignatures[j], type));

                results.add(arguments);
            }
        }

        return results;
    }
}
