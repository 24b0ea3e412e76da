/*
 * Carries the orientation and the in-use flag across a Binder call. writeToParcel writes the flag
 * as the int 1 or 0 and then the float array, and CREATOR reads them back in that same order, so
 * the two must be changed together.
 */
package com.aldero.dataprovider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device's orientation as four floats, and whether the device is in use, as the
 * data-provider service returns it from getQuaternion.
 */
public class Quaternion implements Parcelable {
	private boolean mDeviceUsed;
	private float[] mValue;

	public Quaternion(boolean deviceUsed_, float[] value_) {
		mDeviceUsed = deviceUsed_;
		mValue = value_;
	}

	public boolean isDeviceUsed() {
		return mDeviceUsed;
	}

	public float[] getValue() {
		return mValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mDeviceUsed ? 1 : 0);
		dest.writeFloatArray(mValue);
	}

	public static final Parcelable.Creator<Quaternion> CREATOR = new Parcelable.Creator<Quaternion>() {
		@Override
		public Quaternion createFromParcel(Parcel in) {
			// Any nonzero int reads back as true.
			return new Quaternion(in.readInt() != 0, in.createFloatArray());
		}

		@Override
		public Quaternion[] newArray(int size) {
			return new Quaternion[size];
		}
	};
}
