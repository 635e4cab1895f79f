/*
 * Carries an error code and a description across process boundaries as a Parcelable. Instances are
 * only built by reading a Parcel, and toString gives "401 - timeout" for code 401 with that
 * description.
 */
package com.ralsarex.mobile72.gs.im.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error information that goes with a connection state change.
 */
public class ImErrorInfo implements Parcelable {
	private int mCode;
	private String mDescription;

	public ImErrorInfo(Parcel source) {
		mCode = source.readInt();
		mDescription = source.readString();
	}

	@Override
	public String toString() {
		return mCode + " - " + mDescription;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, int then string, must match the read order in the Parcel constructor,
		// or the fields are read wrongly.
		dest.writeInt(mCode);
		dest.writeString(mDescription);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ImErrorInfo> CREATOR = new Parcelable.Creator<ImErrorInfo>() {
		public ImErrorInfo createFromParcel(Parcel source) {
			return new ImErrorInfo(source);
		}

		public ImErrorInfo[] newArray(int size) {
			return new ImErrorInfo[size];
		}
	};
}
