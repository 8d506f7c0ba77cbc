// Replacement for the Cling UPnP library (org.teleal.cling), written for this app; not the library itself.
package org.teleal.cling.binding.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a UPnP 1.0 device description (root/device) into a RemoteDevice. Only the root device is
 * read; embedded devices and services are ignored. Elements are matched by local name, so the
 * usual default namespace is fine.
 */
public class DeviceDescriptorBinder {

	/**
	 * @param location the URL the description came from; relative URLs (presentationURL) are
	 *                 resolved against the root's URLBase if present, else against it
	 * @throws IOException if the XML is malformed or has no root/device
	 */
	public RemoteDevice describe(URL location, InputStream xml) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception unsupported) {
				// Not every parser knows it; the entity resolver still keeps external files out.
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			builder.setErrorHandler(null);
			doc = builder.parse(xml);
		} catch (Exception e) {
			throw new IOException("Unreadable device description from " + location + ": " + e.getMessage(), e);
		}
		Element root = doc.getDocumentElement();
		Element device = "root".equals(localName(root)) ? child(root, "device") : null;
		if (device == null) throw new IOException("No root/device in description from " + location);
		String urlBase = text(root, "URLBase");
		URL base = urlBase != null ? new URL(location, urlBase) : location;
		DeviceDetails details = new DeviceDetails(text(device, "friendlyName"),
				new ManufacturerDetails(text(device, "manufacturer")),
				new ModelDetails(text(device, "modelName"), text(device, "modelNumber")),
				text(device, "serialNumber"), resolve(base, text(device, "presentationURL")));
		return new RemoteDevice(text(device, "UDN"), location, details);
	}

	/** Resolves a possibly relative URL against base; null when absent or unusable. */
	private static URI resolve(URL base, String url) {
		if (url == null) return null;
		try {
			return URI.create(new URL(base, url).toExternalForm().replace(" ", "%20"));
		} catch (Exception e) {
			return null;
		}
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element e && name.equals(localName(e))) return e;
		}
		return null;
	}

	/** Trimmed text of a direct child element; null when missing or blank. */
	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		String s = e != null ? e.getTextContent() : null;
		return s != null && !s.trim().isEmpty() ? s.trim() : null;
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}
