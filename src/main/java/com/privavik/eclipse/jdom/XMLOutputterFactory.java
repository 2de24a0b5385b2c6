/*
 * Shares one XMLOutputController and applies fixed formatting defaults to it in getOutputter: a
 * three-space indent, attributes one per line from three up, a "\n" line separator and collapsed
 * empty elements. Property change events mark the settings stale.
 */
package com.privavik.eclipse.jdom;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.jdom.output.Format;

public class XMLOutputterFactory implements IPropertyChangeListener {

    private boolean spacesForTabs;
    private int tabWidth;
    private String indentString;
    private boolean isStale;
    private XMLOutputController outputter;
    private static XMLOutputterFactory singleton;

    /**
     * Created on first call; later calls return the same factory and so the same outputter.
     */
    public static XMLOutputterFactory getSingleton() {
        if (singleton == null) {
            singleton = new XMLOutputterFactory();
        }
        return singleton;
    }

    public XMLOutputController getOutputter() {
        // isStale() returns true regardless of the field, so each call reapplies the defaults.
        if (isStale()) {
            this.initialize(outputter);
        }
        return outputter;
    }

    public XMLOutputterFactory() {
        outputter = new XMLOutputController();
        this.setIsStale(true);
    }

    private boolean isStale() {
        return true;
    }

    private void setIsStale(boolean bool) {
        isStale = bool;
    }

    /*
     * Initializes all the default properties
     */
    private void initialize(XMLOutputController outputter) {
        spacesForTabs = true;
        tabWidth = 3;
        if (tabWidth < 0) {
            tabWidth = 0;
        }
        // With spacesForTabs, the indent is tabWidth spaces, three here; otherwise one tab.
        if (spacesForTabs) {
            StringBuffer temp = new StringBuffer();
            for (int i = 0; i < tabWidth; i++) {
                temp.append(" ");
            }
            indentString = temp.toString();
        } else {
            indentString = "\t";
        }
        this.setIsStale(false);
        outputter.setNumberAttributesForNewLine(3);
        outputter.setIndent(indentString);
        // getFormat returns a copy, so the changed copy is set back.
        Format format = outputter.getFormat();
        format.setLineSeparator("\n");
        // Empty elements are written in short form, such as <a/>.
        format.setExpandEmptyElements(false);
        outputter.setFormat(format);
    }

    public void propertyChange(PropertyChangeEvent event) {
        this.setIsStale(true);
    }

}
