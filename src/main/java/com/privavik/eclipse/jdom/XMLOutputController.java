/*
 * Writes JDOM documents pretty-printed, laying out comments and attributes by their element's
 * nesting depth. Depth is found by walking parent elements, and indent writes the indent string
 * that many times. Elements with at least numberAttributesForNewLine attributes get one attribute
 * per indented line; fewer stay on the tag's line, separated by spaces.
 */
package com.privavik.eclipse.jdom;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLOutputController extends XMLOutputter {
	/**
	 * Attribute count at which attributes wrap: with 4, three attributes stay on one line and four
	 * are split.
	 */
	protected int numberAttributesForNewLine = 4;
	
	public XMLOutputController () {
		super(Format.getPrettyFormat());
		
	}
	
	public String getIndent() {
		return getFormat().getIndent();
	}

	public void setIndent(String indent) {
		// getFormat returns a copy, so the changed copy is set back.
		Format format = getFormat();
		format.setIndent(indent);
		setFormat(format);
	}

	/**
	 * A null indent writes nothing; a failed write is printed and the loop goes on.
	 */
	public void indent(Writer out, int amount) {
		   if (getIndent() == null) return;
		        int i;
		        for (i = 0; i < amount; i++) {
		            try {
		                out.write(getIndent());
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
	}

	protected void printComment(Comment comment, Writer out) throws IOException {
		// Counts ancestor elements: a comment directly inside the root has depth 1 and gets one
		// indent after its newline.
		int depth = 0;
		Element parentElement = comment.getParentElement();
		while (parentElement != null) {
			parentElement = parentElement.getParentElement();
			depth++;
		}
		out.write("\n");
		indent(out, depth);
		super.printComment(out, comment);
	}

	/**
	 * Delegates to the overload below, which takes the same arguments in another order.
	 */
	protected void printAttributes(Writer out, List attributes, Element parent,
			    XMLOutputter.NamespaceStack namespaces) 
			    throws IOException {
		printAttributes(attributes, parent, out, namespaces);
	}
	
	protected void printAttributes(List attributes, Element parent,
	    Writer out,  XMLOutputter.NamespaceStack namespaces)
	            throws IOException {

		// Depth counts the parent itself, so root attributes are indented once and a child's
		// twice.
		int depth = 0;
		Element parentElement = parent;
		while (parentElement != null) {
			parentElement = parentElement.getParentElement();
			depth++;
		}

	        Attribute attribute;
	        int i;
	        int size = attributes.size();
	        for (i = 0; i < attributes.size(); i++) {
	            attribute = (Attribute) attributes.get(i);
	            // A prefixed attribute whose namespace is not yet in scope is preceded by its
	            // declaration, laid out like an attribute.
	            Namespace ns = attribute.getNamespace();
	            if (ns != Namespace.NO_NAMESPACE && ns != Namespace.XML_NAMESPACE
	            		&& !ns.getURI().equals(namespaces.getURI(ns.getPrefix()))) {
	            	out.write(size >= numberAttributesForNewLine ? "\n" : " ");
	            	if (size >= numberAttributesForNewLine) indent(out, depth);
	            	out.write("xmlns:" + ns.getPrefix() + "=\"" + escapeAttributeEntities(ns.getURI()) + "\"");
	            	// Pushing the namespace puts it in scope, so later attributes with the same
	            	// prefix and URI are not declared again.
	            	namespaces.push(ns);
	            }
	            if (size >= numberAttributesForNewLine) {
	            	out.write("\n");
	            	indent(out, depth);
	            } else {
	            	out.write(" ");
	            
	            }
		        out.write(attribute.getQualifiedName());
		        out.write("=");
		        out.write("\"");
		        out.write(escapeAttributeEntities(attribute.getValue()));	            
		        out.write("\"");
	        }
	}
	public int getNumberAttributesForNewLine() {
		return numberAttributesForNewLine;
	}

	public void setNumberAttributesForNewLine(int numberAttributesForNewLine) {
		this.numberAttributesForNewLine = numberAttributesForNewLine;
	}
	

}
