/*
 * Stands in for Android's native Expat parser behind android.util.Xml.parse(String, ContentHandler),
 * which Robolectric cannot load (UnsatisfiedLinkError in ExpatParser). Parses with the JDK's SAX
 * parser, namespace-aware as Android's is. Registered for all tests in robolectric.properties.
 */
package standins;

import android.util.Xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	public static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (SAXException e) {
			throw e;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}
}
