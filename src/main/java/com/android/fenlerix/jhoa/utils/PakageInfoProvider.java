/*
 * Builds one string of installed package names, using the package manager of the context given to
 * the constructor.
 */
package com.android.fenlerix.jhoa.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;
import java.util.Map;

public class PakageInfoProvider {

	Map<String, Object> item;
	private Context context;

	public PakageInfoProvider(Context context) {
		super();
		this.context = context;
	}

	public String listPackages() {
		return getInstalledApps(false);
	}

	private String getInstalledApps(boolean getSysPackages) {
		String packages = "";
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			// Each name is followed by a semicolon, so packages "a" and "b" give "a;b;", and no
			// packages give an empty string.
			packages += packageInfo.packageName + ";";
		}
		return packages;
	}

}
