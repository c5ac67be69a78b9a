/*
 * Parcelable pair of an image byte array and an integer ID. writeToParcel writes the bytes first,
 * then the int, and CREATOR reads them back in that same order. A change to one side must be made
 * in the other.
 */
package com.dorvilia.glitterwallpapers;

import android.os.Parcel;
import android.os.Parcelable;

public class Thumnail implements Parcelable{
	public byte[] getbytesArray() {
		return bytesArray;
	}

	public void setbytesArray(byte[] bytesArray) {
		this.bytesArray = bytesArray;
	}

	public int getimageID() {
		return imageID;
	}

	public void setimageID(int imageID) {
		this.imageID = imageID;
	}

	private byte[] bytesArray;
	private int imageID;
	
	public Thumnail(byte[] bytesArray, int imageID) {
		 super();
		 this.bytesArray = bytesArray;
		 this.imageID = imageID;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(getbytesArray());
		dest.writeInt(getimageID());		
	}

	public static final Parcelable.Creator<Thumnail> CREATOR = new Parcelable.Creator<Thumnail>() {
		@Override
		public Thumnail createFromParcel(Parcel source) {
			// The arguments are evaluated left to right, so the byte array is read before the int,
			// matching the write order.
			return new Thumnail(source.createByteArray(), source.readInt());
		}

		@Override
		public Thumnail[] newArray(int size) {
			return new Thumnail[size];
		}
	};
}
