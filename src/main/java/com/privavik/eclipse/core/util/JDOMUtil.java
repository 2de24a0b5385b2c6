/*
 * Writes JDOM documents to workspace files as pretty-printed XML, reads files into documents, and
 * searches child elements by their text. Every overload of createXMLFile and saveJDomDocument ends
 * in the five-argument saveJDomDocument, with UTF-8 as the default encoding. That method and
 * documentToOuputStream both take their outputter from the shared XMLOutputterFactory singleton.
 * I/O and parse failures are wrapped in PrivavikCoreException, while workspace CoreExceptions pass
 * through unchanged.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.jdom.XMLOutputController;
import com.privavik.eclipse.jdom.XMLOutputterFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;

public class JDOMUtil {
    public static void createXMLFile(final IFile file, final Document document, final boolean force, final String errorMessage)
            throws CoreException, PrivavikCoreException {
        saveJDomDocument(file, document, force, errorMessage, "UTF-8");
    }

    public static void createXMLFile(final IFile file, final Document document, final boolean force, final String errorMessage,
            final String encoding) throws CoreException, PrivavikCoreException {
        saveJDomDocument(file, document, force, errorMessage, encoding);
    }

    public static void saveJDomDocument(final IFile file, final Document document, final boolean force) throws CoreException,
            PrivavikCoreException {
        saveJDomDocument(file, document, force, null);
    }

    public static void saveJDomDocument(final IFile file, final Document document, final boolean force, final String errorMessage)
            throws CoreException, PrivavikCoreException {
        saveJDomDocument(file, document, force, errorMessage, "UTF-8");
    }

    public static void saveJDomDocument(final IFile file, final Document document, final boolean force, final String errorMessage,
            final String encoding) throws CoreException, PrivavikCoreException {
        try {
            final StringWriter docWriter = new StringWriter(1000);
            // The outputter comes from a shared singleton and gets its format set on each call.
            final XMLOutputController outputter = XMLOutputterFactory.getSingleton().getOutputter();
            final Format format = Format.getPrettyFormat();
            // One encoding is used for the format and for getBytes below, so the bytes written
            // match the encoding the format is set to.
            format.setEncoding(encoding);
            outputter.setFormat(format);
            outputter.output(document, docWriter);
            final byte[] fileData = docWriter.toString().getBytes(encoding);
            final ByteArrayInputStream is = new ByteArrayInputStream(fileData);
            if (!file.exists()) {
                file.create(is, force, null);
            } else {
                // The false argument means no local history entry is kept for the overwritten
                // contents.
                file.setContents(is, force, false, null);
            }
        } catch (final IOException e) {
            // A null or empty errorMessage makes the exception carry only the cause.
            if (PlatformUtil.isNullOrEmpty(errorMessage)) {
                throw new PrivavikCoreException(e);
            } else {
                throw new PrivavikCoreException(errorMessage, e);
            }
        }
    }

    public static Document parseFile(final IFile file, final boolean validate) throws PrivavikCoreException {
        final SAXBuilder builder = new SAXBuilder(validate);
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        if (file == null || !file.exists()) {
            // The message shows the file's full workspace path, or null when file is null.
            throw new PrivavikCoreException(MessageFormat.format(Messages.JDOMUtil_message_file_not_found, file == null ? null : file.getFullPath()));
        }
        try {
            // The file is read through its local filesystem location. Any parse or I/O failure is
            // rethrown wrapped in PrivavikCoreException.
            return builder.build(file.getLocation().toFile());
        } catch (final Exception e) {
            throw new PrivavikCoreException(e);
        }
    }

    /**
     * Only direct children with the given name in the parent's own namespace are searched. The
     * first one whose trimmed text equals value is returned, or null if none matches. value must
     * not be null.
     */
    public static Element findElementWithValue(final Element parentElement, final String childElementName, final String value) {
        Element result = null;
        final Iterator iterChildren = parentElement.getChildren(childElementName, parentElement.getNamespace()).iterator();
        while (result == null && iterChildren.hasNext()) {
            final Element next = (Element) iterChildren.next();
            if (value.equals(next.getTextTrim())) {
                result = next;
            }
        }
        return result;
    }

    public static Element findElementWithValue(final List /* <Element> */elements, final String childElementName, final String value) {
        Element result = null;
        for (final Iterator iter = elements.iterator(); iter.hasNext();) {
            final Element next = (Element) iter.next();
            // The element returned is the list member that contains the matching child, not the
            // child itself.
            if (findElementWithValue(next, childElementName, value) != null) {
                result = next;
                break;
            }
        }
        return result;
    }

    public static Element findElementWithValue(final Document document, final String childElementName, final String value) {
        return findElementWithValue(document.getRootElement(), childElementName, value);
    }

    /**
     * Uses the same pretty format as saveJDomDocument, but returns the serialised bytes in memory
     * instead of writing them to a workspace file.
     */
    public static ByteArrayOutputStream documentToOuputStream(final Document coreInputJDom, final String encoding) throws IOException {
        final XMLOutputController outputter = XMLOutputterFactory.getSingleton().getOutputter();
        final Format format = Format.getPrettyFormat();
        format.setEncoding(encoding);
        outputter.setFormat(format);
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        outputter.output(coreInputJDom, os);
        return os;
    }

}
