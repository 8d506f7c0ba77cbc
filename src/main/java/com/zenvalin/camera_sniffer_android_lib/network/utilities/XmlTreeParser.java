/*
 * Builds a tree of XmlNode objects from an XML string by acting as its own SAX handler.
 * startElement pushes a new node onto the stack. characters gathers text. endElement stores that
 * text as the node's value, pops the node and adds it to the parent, which becomes current again.
 * When the last end tag closes, the stack is empty and node still points at the root, which parse
 * returns.
 */
package com.zenvalin.camera_sniffer_android_lib.network.utilities;

import android.util.Xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTreeParser extends DefaultHandler {
  
    //************************************************** instance variables 
    
    private XmlNode node = null;
    /**
     * Holds the open elements. The last entry is the innermost one, whose end tag comes next.
     */
    private Stack stack = new Stack();
    /**
     * Text gathered since the previous end tag. It is cleared after each element closes.
     */
    private String text;
    
    //************************************************* methods
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        // SAX may deliver one text run in several chunks, so chunks are joined rather than
        // replaced.
        if (text == null)   {
            text = new String(ch, start, length);
        }
        else    {
            text += new String(ch, start, length);
        }
        super.characters(ch, start, length);        
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        
        super.endElement(uri, localName, name);
        node.setValue(text);
        // Drops the element that just ended, which is always the top of the stack.
        stack.remove(stack.size() - 1);
        // An empty stack means the root just closed, so node is left pointing at it for parse to
        // return.
        if (!stack.isEmpty()) {
            XmlNode prev = (XmlNode) stack.lastElement();
            prev.add(node);
            node = prev;
        }
        text = null;
     }
    
    public XmlNode parse(String xmlData) throws SAXException   {
        
        // Xml.parse runs every callback on this thread before returning, so node is complete here.
        Xml.parse(xmlData, this);
        return node;
    }
    
    @Override
    public void startElement(String uri, String localName, 
                             String name, Attributes attributes) throws SAXException {
        
        super.startElement(uri, localName, name, attributes);       
        // Parsers that report names only through localName give an empty qualified name, so the
        // local name is used instead.
        if (name.equals("")) {
            name = localName;
        }
        node = new XmlNode(name);
        node.readAttributes(attributes);
        stack.add(node);
    }    
    
}
