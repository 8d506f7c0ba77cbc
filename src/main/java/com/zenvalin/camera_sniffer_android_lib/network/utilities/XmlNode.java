package com.zenvalin.camera_sniffer_android_lib.network.utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * Class holding parsed XML data in an easily interpretable structure.
 * A node has the following attributes:
 * <ul>
 * 	<li>name</li>
 * 	<li>attributes</li>
 * 	<li>value</li>
 * 	<li>children</li>
 * </ul>
 */
public class XmlNode extends ArrayList<XmlNode> implements Parcelable, Serializable
{
	/**
	 * The node is itself the list of its children. Name, value and attributes are held alongside
	 * it.
	 */
	private String name;
	private String value = null;
	private HashMap<String, String> attributes = new HashMap<String, String>();

	/**
	 * Reads in exactly the order writeToParcel writes: name, value, the attribute bundle, then the
	 * children recursively through CREATOR.
	 */
	public XmlNode(Parcel in)
	{
		this.name = in.readString();
		this.value = in.readString();
		Bundle attrs = in.readBundle(XmlNode.class.getClassLoader());
		for (final String key : attrs.keySet())
		{
			this.attributes.put(key, attrs.getString(key));
		}
		in.readTypedList(this, XmlNode.CREATOR);
	}

	public XmlNode(String name) 
	{
		this.name = name;
	}

	public XmlNode(XmlNode original) 
	{
		// A null original yields an empty node with a null name.
		if(original != null) 
		{
			this.name = original.getName();
			this.attributes.putAll(original.getAttributes());
			this.value = original.getValue();
			for(XmlNode child : original) 
			{
				// Children are copied recursively and the attribute map is copied, so the copy
				// shares no nodes or map with the original.
				this.add(child.copy());
			}
		}
	}

	/* 
	 * Returns a deep copy of this node and all its sub-children.
	 */
	public XmlNode copy() 
	{
		return new XmlNode(this);
	}

	/* 
	 * Clones this node and all its sub-children.
	 */
	public Object clone() 
	{
		// Overrides ArrayList.clone, which would copy only the list, to return a deep copy.
		return this.copy();
	}

	public String getName() 
	{
		return this.name;
	}

	public HashMap getAttributes() 
	{
		// Returns the live map, so changes made through it alter this node.
		return this.attributes;
	}

	/**
	 * Finds a direct child node by name, 
	 * or null if nothing suitable is found.
	 * @param childName name of the child to find.
	 * @return Child with given name or null.
	 */
	public XmlNode findChild(String childName) 
	{
		// Only direct children are searched. When names repeat, the first match wins.
		XmlNode found = null;
		for(Iterator<XmlNode> it = this.iterator(); it.hasNext(); ) 
		{
			XmlNode child =  it.next();
			// A child whose name is null makes this throw NullPointerException.
			if(child.getName().equals(childName)) 
			{
				found = child;
				break;
			}
		}
		return found;
	}

	/**
	 * Find all direct child nodes by name.
	 * @param childName name of nodes to find
	 * @return An array list of children with same name. Might be empty, never null.
	 */
	public ArrayList findChildren(String childName) 
	{
		ArrayList found = new ArrayList();
		for(Iterator<XmlNode> it = this.iterator(); it.hasNext(); ) 
		{
			XmlNode child =  it.next();
			if(child.getName().equals(childName)) 
			{
				found.add(child);
			}
		}
		return found;
	}

	public String getAttribute(String key) 
	{
		// attributes is never null here. An empty map returns null, just as a missing key does.
		return (this.attributes == null || this.attributes.isEmpty()) ? 
				null : this.attributes.get(key);
	}

	public String getValue() 
	{
		return this.value;
	}

	public void setValue(String value) 
	{
		this.value = value;
	}

	public String getChildValue(String key) 
	{
		return getChildValueOrDefault(key, null);
	}

	public String getChildValueOrDefault(String key, String fallback) 
	{
		XmlNode tmp = this.findChild(key);
		// A missing child and a child with a null value both fall back. Example: a missing "Port"
		// child with fallback "80" returns "80".
		String result = tmp==null?null:tmp.getValue();
		return result!=null?result:fallback;
	}

	public void readAttributes(Attributes xMLAttributes) 
	{
		for(int i = 0, size = xMLAttributes.getLength(); i < size; i++) 
		{
			String name = xMLAttributes.getQName(i);
			// When a SAX parser reports an empty qualified name, the local name is used. A later
			// attribute with the same name overwrites an earlier one.
			if(name.equals("")) 
			{
				name = xMLAttributes.getLocalName(i);
			}
			this.attributes.put(name, xMLAttributes.getValue(i));
		}
	}

	/**
	 * Create a JSON representation (without attributes) of this node.
	 */
	@Override
	public String toString() 
	{
		StringBuilder builder =  new StringBuilder();
		builder.append("{\"");
		builder.append(name);
		builder.append("\" : {");
		// A leaf with a value gives {"Port" : {"value" : "80"}}. Any other node lists its
		// children, e.g. {"A" : {"children" : []}}.
		if(this.value!=null && this.isEmpty())
		{
			builder.append("\"value\" : ").append(JSONObject.quote(this.value));
		}
		else
		{
			if(this.value!=null)
			{
				builder.append("\"value\" : ").append(JSONObject.quote(this.value)).append(", ");
			}
			builder.append("\"children\" : [");

			for(int i = 0, size = this.size(); i < size; i++) {
				builder.append(get(i).toString());
				if(i < (size - 1)) {
					builder.append(", ");
				}
			}

			builder.append("]");
		} 
		builder.append("}");
		return builder.toString();
	}

	/**
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes this object to the parcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(this.name);
		dest.writeString(this.value);
		// Attributes travel as a Bundle of strings, from which the Parcel constructor rebuilds the
		// map.
		Bundle attrs = new Bundle();
		for (final Map.Entry<String, String> attr : attributes.entrySet())
		{
			attrs.putString(attr.getKey(), attr.getValue());
		}
		dest.writeBundle(attrs);
		// Children are written recursively and read back through XmlNode.CREATOR, so they come
		// back as plain XmlNode instances.
		dest.writeTypedList(this);
	}

	/**
	 * Reads this object from Parcelable
	 */
	public static final Parcelable.Creator CREATOR = new XmlNodeCreator();
}
