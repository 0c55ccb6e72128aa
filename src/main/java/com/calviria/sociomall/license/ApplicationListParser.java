/*
 * Turns a JSON response text into a list of LicenseInfo records, each holding a package name and a
 * version code. parseApplications reads the top-level object and passes each entry of its
 * "applications" field to parseApplication, which copies only the fields that are present.
 */
package com.calviria.sociomall.license;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.license.LicenseInfo;

final class ApplicationListParser {
	private static LicenseInfo parseApplication(final JSONObject jObject)
			throws JSONException {
		// Fields missing from an entry keep whatever defaults LicenseInfo gives them.
		final LicenseInfo ai = new LicenseInfo();

		if (jObject.has("releaseId")) {
			jObject.getLong("releaseId");
		}

		if (jObject.has("packageName")) {
			ai.value = jObject.getString("packageName");
		}

		if (jObject.has("versionCode")) {
			ai.code = jObject.getInt("versionCode");
		}

		return ai;
	}

	static List<LicenseInfo> parseApplications(final String inputString)
			throws JSONException {
		final List<LicenseInfo> result = new LinkedList<LicenseInfo>();
		final JSONObject listObject = new JSONObject(inputString);

		if (listObject.has("applications")) {
			// optJSONArray returns null when the field holds a single object rather than an array,
			// so that case gives a one-element list. A missing "applications" field gives an empty
			// list.
			if (listObject.optJSONArray("applications") != null) {
				final JSONArray appsArray = listObject.getJSONArray("applications");
				final int size = appsArray.length();
				for (int idx = 0; idx < size; idx++) {
					result.add(parseApplication(appsArray.getJSONObject(idx)));
				}
			} else {
				result.add(parseApplication(listObject.getJSONObject("applications")));
			}
		}

		return result;
	}
}
