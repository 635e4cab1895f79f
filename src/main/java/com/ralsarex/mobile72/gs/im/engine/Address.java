/*
 * Abstract address of a user or chat; equality and hashing use only the numeric id.
 */
package com.ralsarex.mobile72.gs.im.engine;

import android.os.Parcel;

/**
 * The address of a user/chat.
 */
public abstract class Address {
	public abstract String getScreenName();
	
	public abstract long getId();
	public abstract void writeToParcel(Parcel out);

	public abstract void readFromParcel(Parcel in);
	
	@Override
	public boolean equals(Object o) {
		return o instanceof Address && getId() == ((Address)o).getId();
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XORing its upper and lower halves.
		return (int) (getId() ^ (getId() >>> 32));
	}
	
}
