/*
 * Lets an object fill its fields from one wrapped XML element.
 */
package storage.xml.tree.node;

/**
 * Fills an object from an XML element.
 */
public interface ElementReader
{
    void read (XmlElement element);
}
