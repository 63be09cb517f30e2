/*
 * Carries a file picker result across an Android Parcel: a directory path, a list of names and a
 * count. writeToParcel writes the fields in the order path, names, count. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together.
 */
package com.fenlerix.android.appframework.activities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExFilePickerParcelObject implements Parcelable {
	public String path = "";
	public ArrayList<String> names = new ArrayList<String>();
	public int count = 0;

	public static final Parcelable.Creator<ExFilePickerParcelObject> CREATOR =
		    new Parcelable.Creator<ExFilePickerParcelObject>() {
		        public ExFilePickerParcelObject createFromParcel(Parcel in) {
		            return new ExFilePickerParcelObject(in);
		        }
	
		        public ExFilePickerParcelObject[] newArray(int size) {
		            return new ExFilePickerParcelObject[size];
		        }
		    };

	/**
	 * Reads the names into the list that the field initializer created.
	 */
	private ExFilePickerParcelObject(Parcel in) {
	    path = in.readString();
	    in.readStringList(names);
	    count = in.readInt();
	}
	
	/**
	 * Keeps the caller's list object itself, not a copy, so later changes to that list show
	 * through names.
	 */
	public ExFilePickerParcelObject(String dirPath, ArrayList<String> names, int count) {
		path = dirPath;
		this.names = names;
		this.count = count;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeStringList(names);
		dest.writeInt(count);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
}
