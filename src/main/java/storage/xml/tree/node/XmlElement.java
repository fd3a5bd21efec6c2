/*
 * Gives access to one DOM element's attributes and its direct child elements by tag name. Each
 * child is wrapped in a new XmlElement, so callers can walk the tree without touching DOM node
 * types.
 */
package storage.xml.tree.node;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a DOM element.
 */
public class XmlElement
{
    private final Element element;

    public XmlElement (Element element)
    {
        this.element = element;
    }

    /**
     * Returns "" when the attribute is missing.
     */
    public String getAttribute (String name)
    {
        return element.getAttribute (name);
    }

    /**
     * First child element with this tag, or null if there is none.
     */
    public XmlElement getChild (String name)
    {
        List<XmlElement> children = getChildren (name);
        // Builds the full list of matches and takes the first.
        return children.isEmpty () ? null : children.get (0);
    }

    /**
     * Direct child elements with this tag, in document order.
     */
    public List<XmlElement> getChildren (String name)
    {
        List<XmlElement> children = new LinkedList<XmlElement> ();
        // Only direct children are visited. Text and comment nodes are skipped by the node-type
        // test. Names must match exactly, case included.
        for (Node n = element.getFirstChild (); n != null; n = n.getNextSibling ())
        {
            if (n.getNodeType () == Node.ELEMENT_NODE && n.getNodeName ().equals (name))
                children.add (new XmlElement ((Element) n));
        }
        // A new list on every call, so callers may change it.
        return children;
    }
}
