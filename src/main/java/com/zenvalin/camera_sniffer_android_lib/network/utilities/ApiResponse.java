package com.zenvalin.camera_sniffer_android_lib.network.utilities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class wrapping a parsed api response node, with its code, error and ok state.
 */
public class ApiResponse extends XmlNode implements Parcelable
{
	private String error;
	private final int code;
	private boolean ok = false;
	/**
	 * Reads in exactly the order writeToParcel writes: the XmlNode part, then error, code and the
	 * ok flag as 1 or 0. Changing one order without the other corrupts every read.
	 */
	public ApiResponse(Parcel in) {
		super(in);
		this.error = in.readString();
		this.code = in.readInt();
		this.ok = in.readInt() == 1;
	}

	public ApiResponse(XmlNode original) {
		super(original);
		// The root must carry a numeric code attribute. A missing or non-numeric value throws
		// NumberFormatException.
		this.code = Integer.parseInt(original.getAttribute("code"));
		XmlNode errorNode = original.findChild("Error");
		if(errorNode != null) {
			this.error = errorNode.getValue();
		}
		// ok only records that an Ok child is present. Its content is ignored.
		if(original.findChild("Ok") != null) {
			this.ok = true;
		}
	}
	
	public boolean isOk() {
		return this.ok;
	}
	
	/**
	 * Returns this object itself, not a copy.
	 */
	public XmlNode getNode() {
		return this;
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
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.error);
		dest.writeInt(this.code);
		dest.writeInt(this.ok ? 1 : 0);
	}

	/**
	 * Reads this object from Parcelable
	 */
	public static final Parcelable.Creator CREATOR = new ApiResponseCreator();
}
