package com.fenbetia;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads the child elements of a reply's element. */
public final class XmlUtils {
    /** The first child element of e with the name, null if none. */
    private static Element getChild(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The text of the child with the name, null if none. */
    public static String getString(Element e, String name) {
        Element child = getChild(e, name);
        return child == null ? null : child.getTextContent();
    }

    /** The number in the child with the name, NaN if none. */
    public static double getDouble(Element e, String name) {
        String s = getString(e, name);
        return s == null ? Double.NaN : Double.parseDouble(s.trim());
    }
}
