/*
 * Reads an XML file into an XmlElement wrapping its root element; convert turns read or parse
 * failures into null, and load lets them propagate.
 */
package app.measure;

import storage.xml.tree.node.XmlElement;
import util.xml.XmlParser;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlDocumentLoader implements FileConverter {
	
	@Override
	public XmlElement convert ( File file ) {
		
		try {
			
			return load( file );
				
		} catch (SAXException | IOException ex) {
			
			return null;
			
		}
		
	}
	
	/**
	 * Like convert, but passes read and parse errors on to the caller.
	 */
	public XmlElement load ( File file ) throws SAXException, IOException {
		
		XmlElement e = null;
		
		Document doc = XmlParser.parse( file );
		
		final Element root = doc.getDocumentElement();
		// Without a root element the result stays null, so null is not always an error.
		if ( root != null ) {
			
			e = new XmlElement( root );
			
		}
		
		return e;
		
	}

}
