package com.wiyun.game.model.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Makes UserProfiles from parcels.
 */
public class ProfileCreator implements Parcelable.Creator<UserProfile> {
	public UserProfile createFromParcel(Parcel in) {
		// Each call builds a new UserProfile from the parcel.
		return new UserProfile(in);
	}

	public UserProfile[] newArray(int size) {
		// The array holds only nulls until the caller fills it.
		return new UserProfile[size];
	}
}
