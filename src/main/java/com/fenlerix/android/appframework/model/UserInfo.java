/*
 * Holds a user's identifier and display name, plus an optional map of extra data that is created
 * on the first AddExtraUserData call. Because the class is Serializable, any values stored in that
 * map must also be serializable for the whole object to serialize.
 */
package com.fenlerix.android.appframework.model;

import java.io.Serializable;
import java.util.HashMap;

public class UserInfo implements Serializable{
	public UserInfo(String userGuid, String displayName){
		mDisplayName = displayName;
		mUserGuid = userGuid;
	}
	private String mUserGuid;
	private String mDisplayName;
	private HashMap<String, Object> mUserData;
	
	public void AddExtraUserData(String key, Object value){
		if(mUserData == null){
			mUserData = new HashMap<String, Object>();
		}
		mUserData.put(key, value);
	}
	public void RemoveExtraUserData(String key){
		if(mUserData != null){
			mUserData.remove(key);
		}
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	public String getUserGuid(){
		return mUserGuid;
	}
}
