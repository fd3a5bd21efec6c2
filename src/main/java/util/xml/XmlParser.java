/*
 * Parses an XML file into a DOM Document with the JDK's default parser settings. A parser
 * configuration failure is reported as a SAXException.
 */
package util.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlParser
{
    public static Document parse (File file) throws SAXException, IOException
    {
        try
        {
            // Uses a new factory on each call, with the defaults: not namespace-aware and not
            // validating.
            return DocumentBuilderFactory.newInstance ().newDocumentBuilder ().parse (file);
        }
        catch (ParserConfigurationException e)
        {
            // Callers therefore handle only SAXException and IOException.
            throw new SAXException (e);
        }
    }
}
