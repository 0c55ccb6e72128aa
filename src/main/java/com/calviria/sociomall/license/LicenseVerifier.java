/*
 * Checks whether the current user is licensed to run this app and reports failures as
 * LicenseException subtypes. verify is the entry point. It first requires exactly one receiver for
 * the package's LICENSE_CONTROL action. Unless the stored user already matches the current
 * credentials, it then looks for the store package and a network before checkCredentials reads
 * credentials and queryLicense asks the server. After a successful server check, the user's
 * parentId is recorded in per-package preferences that later calls and LicenseController read. One
 * HttpClient, built once in the singleton constructor, serves every request.
 */
package com.calviria.sociomall.license;

import app.license.Credentials;
import app.license.CredentialProvider;
import app.license.LicenseInfo;
import app.license.LicenseSetup;
import app.license.LicenseUri;
import app.license.NetworkUtil;

import com.calviria.sociomall.license.exception.LicenseConnectionException;
import com.calviria.sociomall.license.exception.LicenseException;
import com.calviria.sociomall.license.exception.LicenseUserException;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseVerifier {

	/**
	 * Created on the first getInstance call and reused afterwards, together with its HttpClient
	 * and cached user agent.
	 */
	private static LicenseVerifier instance;
	private HttpClient httpClient;
	private String userAgent;

	/**
	 * Connect and read timeouts are both 20 seconds (20000 ms). The thread-safe connection manager
	 * lets the one shared client serve requests from several threads.
	 */
	private LicenseVerifier() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		httpClient = new DefaultHttpClient(manager, params);
	}

	public static LicenseVerifier getInstance() {
		if (instance == null) {
			instance = new LicenseVerifier();
		}

		return instance;
	}

	/**
	 * Sends the username and token as form fields u and p, then the fixed d and dt fields, then
	 * any extra pairs, all UTF-8 form-encoded. It returns the whole response body as one string.
	 * Line breaks are lost because readLine strips them and the lines are joined with nothing
	 * between them. IOExceptions from sending or reading pass up to queryLicense.
	 */
	private String postRequest(final Context context, final HttpPost post,
			final String username, final String token, List<NameValuePair> nameValuePairs) throws IOException {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("u", username));
		values.add(new BasicNameValuePair("p", token));
		values.add(new BasicNameValuePair("d", ""));
		values.add(new BasicNameValuePair("dt", "0"));
		if (nameValuePairs != null) {
			values.addAll(nameValuePairs);
		}
		post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
		post.setHeader("User-Agent", getUserAgent(context));

		HttpResponse httpResponse = httpClient.execute(post);
		BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
		StringBuilder builder = new StringBuilder();
		String line = new String();

		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}

		reader.close();
		return builder.toString();
	}

	/**
	 * Always throws. NO_INTERNET, NO_SERVER and CONNECTIVITY_ERROR become
	 * LicenseConnectionException, USER_ERROR becomes LicenseUserException, and everything else
	 * becomes a plain LicenseException.
	 */
	private static void throwError(LicenseError error) throws LicenseException {
		switch (error) {
		case NO_INTERNET:
			throw new LicenseConnectionException("No Internet connection!");
		case NO_SERVER:
			throw new LicenseConnectionException(
					"Soc.io Mall server seems to be down at the moment, please try again later!");
		case NO_SOCIO_MALL:
			throw new LicenseException(
					"Soc.io Mall is not installed on this device. Please visit http://store.example to install the Android client.");
		case CONNECTIVITY_ERROR:
			throw new LicenseConnectionException("General connection error.");
		case USER_ERROR:
			throw new LicenseUserException("Soc.io Mall user is not specified. Please login to the Soc.io Mall Android client.");
		case APP_PACKAGENAME_ERROR:
			throw new LicenseException("Unable to retrieve current application package name.");
		default:
			throw new LicenseException("General Soc.io Mall Exception.");
		}
	}

	/**
	 * Chooses one of two server checks depending on whether the content provider at
	 * LicenseUri.getLicenseUri() returns a release_id in its first row.
	 */
	private boolean queryLicense(Context context, String username, String token) throws LicenseException {
		try {
			LicenseSetup.init();
			String serverUrl = LicenseSetup.getServerUrl();

			String releaseId = null;
			Cursor cursor = context.getContentResolver().query(
					Uri.parse(LicenseUri.getLicenseUri()), null, null, null,
					null);
			// A null or empty cursor leaves releaseId null, which selects the applications-list
			// check.
			if ((cursor != null) && (cursor.moveToFirst())) {
				releaseId = cursor.getString(cursor
						.getColumnIndex("release_id"));
			}
			if (cursor != null) {
				cursor.close();
			}

			// Without a release ID, the application information comes from the applications endpoint.
			if (releaseId == null) {
				HttpPost post = new HttpPost(serverUrl + "/services/myapps");
				String response = postRequest(context, post, username, token, null);

				List<LicenseInfo> licenseInfo = ApplicationListParser.parseApplications(response);
				String packageName = context.getPackageName();
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				// Only the first entry whose package name matches decides the result. For example,
				// a listed version code of 5 against an installed versionCode of 6 returns false,
				// and later entries are never checked. If no entry matches, the result is false.
				for (LicenseInfo info : licenseInfo) {
					if (info.value != null && info.value.equals(packageName)) {
						if (info.code == pInfo.versionCode) {
							return true;
						} else {
							return false;
						}
					}
				}

				return false;
			}
			// With a release ID, the license endpoint is asked about that content ID. Only a
			// "status" value equal to the string LICENSED counts as licensed, and a missing status
			// gives false.
			HttpPost post = new HttpPost(serverUrl + "/services/license");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("contentId", releaseId));
			nameValuePairs.add(new BasicNameValuePair("apiVersion", "1.1"));
			nameValuePairs.add(new BasicNameValuePair("authType", "BASIC"));

			String response = postRequest(context, post, username, token, nameValuePairs);
			JSONObject jObject = new JSONObject(response);
			if (jObject.has("status")) {
				return jObject.get("status").equals("LICENSED");
			}
			return false;
		} catch (InterruptedIOException e) {
			throwError(LicenseError.CONNECTIVITY_ERROR);
		} catch (SocketException e) {
			throwError(LicenseError.CONNECTIVITY_ERROR);
		} catch (IllegalArgumentException e) {
			throwError(LicenseError.CONNECTIVITY_ERROR);
		} catch (ClientProtocolException e) {
			throwError(LicenseError.CONNECTIVITY_ERROR);
		} catch (IOException e) {
			throwError(LicenseError.CONNECTIVITY_ERROR);
		} catch (JSONException e) {
			throwError(LicenseError.CONNECTIVITY_ERROR);
		} catch (NameNotFoundException e) {
			throwError(LicenseError.APP_PACKAGENAME_ERROR);
		}

		// Never reached, because every catch branch ends in throwError, which always throws. Java
		// still requires a return statement here.
		return false;
	}

	/**
	 * Reads the stored credentials and asks the server about them. A read failure or missing
	 * credentials throws USER_ERROR.
	 */
	private boolean checkCredentials(Context context) throws LicenseException {
		Credentials credentials = null;
		try {
			credentials = CredentialProvider.readCredentials(context);
		} catch (UnsupportedEncodingException e) {
			throwError(LicenseError.USER_ERROR);
		} catch (GeneralSecurityException e) {
			throwError(LicenseError.USER_ERROR);
		}

		if (credentials == null) {
			throwError(LicenseError.USER_ERROR);
		}

		// credentials is never null here, because the null case above has already thrown.
		String username = credentials.parentId;
		String token = credentials.token;

		// Both values must be non-empty. For example, an empty token returns false without sending
		// any request.
		if (!(username.equals("") || token.equals(""))) {
			return queryLicense(context, username, token);
		}

		return false;
	}

	// True when the user stored for this package is the current Mall user
	private static boolean hasPreviousLicenseFailure(final Context context) {
		try {
			LicenseSetup.init();
			String prefsName = "soc.io_mall_auth_prefs".concat(context.getPackageName());
			final SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			Credentials credentials = CredentialProvider.readCredentials(context);
			if (credentials != null) {
				// When nothing is stored for the package, the placeholder default is compared
				// instead. A real parentId therefore matches only after verify or an earlier run
				// has stored it. Credential read errors are logged and count as no match.
				String previousAuthname = sharedPreferences.getString(context.getPackageName(), "sample.user");
				return previousAuthname.equals(credentials.parentId);
			}
		} catch (GeneralSecurityException e) {
			Logger.getLogger(LicenseVerifier.class.getName()).log(Level.SEVERE, null, e);
		} catch (UnsupportedEncodingException e) {
			Logger.getLogger(LicenseVerifier.class.getName()).log(Level.SEVERE, null, e);
		}

		return false;
	}

	/**
	 * Takes the first installed package whose name starts with the fixed prefix and passes it to
	 * LicenseUri.setPackagePrefix before returning true. verify calls this before
	 * checkCredentials, so the prefix is set before queryLicense builds its content URI.
	 */
	private static boolean isMallInstalled(final Context context) {
		List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(
				PackageManager.GET_META_DATA);
		List<String> packageNamesList = new ArrayList<String>();
		for (ApplicationInfo info : installedApps) {
			packageNamesList.add(info.packageName);
			if (info.packageName.startsWith("com.calviria")) {
				// Mall is installed on the device
				LicenseUri.setPackagePrefix(info.packageName);
				return true;
			}
		}
		return false;
	}

	/**
	 * Built on first use and then cached. The result looks like "AndAppStore/1.2 (Linux; U;
	 * Android 4.4; en-US; product)", and "Unknown" replaces the version name when the package
	 * lookup fails.
	 */
	private String getUserAgent(Context ctx) {
		if (userAgent != null)
			return userAgent;
		StringBuffer buf = new StringBuffer();
		buf.append("AndAppStore/");
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			buf.append(pi == null ? "Unknown" : pi.versionName);
		} catch (NameNotFoundException nnfe) {
			buf.append("Unknown");
		}
		buf.append(" (Linux; U; Android ").append(Build.VERSION.RELEASE)
		.append("; ");
		Locale defaultLocale = java.util.Locale.getDefault();
		if (null != defaultLocale) {
			buf.append(defaultLocale.getLanguage()).append('-')
			.append(defaultLocale.getCountry());
		}
		buf.append("; ").append(Build.PRODUCT).append(')');
		userAgent = buf.toString();
		return userAgent;
	}

	public final boolean verify(final Context context)
			throws LicenseException {
		if (context == null) {
			throw new LicenseException(
					"Soc.IO Mall - The context passed to the verify method should not be null!");
		}

		// Stays false unless the server check runs and reports no license. Verify therefore
		// returns true on the stored-user path and on the offline path with a non-default stored
		// user.
		boolean licenseFailure = false;
		// The intent is used only to look up registered receivers and is never sent, so its extra
		// does not trigger LicenseController here.
		final Intent intent = new Intent(
				context.getPackageName() + ".LICENSE_CONTROL");
		intent.putExtra("licenseVoids", "sample.user@mail.example");
		List<ResolveInfo> resolveInfos = context.getPackageManager()
				.queryBroadcastReceivers(intent, 0);
		// Zero receivers, or more than one, is a setup error. It is thrown unchecked instead of as
		// a LicenseException.
		if (!(resolveInfos.size() == 1)) {
			throw new RuntimeException("Licensing API setup not complete! "
					+ "Please register the com.calviria.sociomall.license."
					+ "LicenseController broadcast receiver, in your application's"
					+ " AndroidManifest.xml file, on the following action: "
					+ context.getPackageName() + ".LICENSE_CONTROL");
		}

		// If the stored user already equals the current parentId, the store, network and server
		// checks are all skipped and verify returns true.
		if (!hasPreviousLicenseFailure(context)) {
			if (!isMallInstalled(context)) {
				LicenseSetup.init();
				String prefsName = "soc.io_mall_auth_prefs".concat(context.getPackageName());
				final SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				String defaultValue = "sample.user";
				String previousAuthname = sharedPreferences.getString(context.getPackageName(), defaultValue);
				// Without the store package, a user stored by an earlier successful check still
				// passes offline. Only the placeholder default, meaning nothing is stored, throws
				// NO_SOCIO_MALL.
				final boolean invalidAuthName = previousAuthname.equals(defaultValue);
				if (invalidAuthName) {
					throwError(LicenseError.NO_SOCIO_MALL);
				}
			} else if (NetworkUtil.isNetworkAvailable(context)) {
				// This is the only path that contacts the server. A false result becomes the
				// failure that verify returns.
				final boolean validLicense = checkCredentials(context);
				licenseFailure = !validLicense;
				// Storing the parentId lets later calls take the stored-user shortcut. If the
				// credentials cannot be read here, nothing is stored and the call still returns
				// true.
				if (!licenseFailure) {
					try {
						LicenseSetup.init();
						String prefsName = "soc.io_mall_auth_prefs".concat(context.getPackageName());
						final SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
						final SharedPreferences.Editor editor = sharedPreferences.edit();
						final Credentials credentials = CredentialProvider.readCredentials(context);
						if (credentials != null) {
							editor.putString(context.getPackageName(), credentials
									.parentId);
							editor.commit();
						}
					} catch (GeneralSecurityException e) {
					} catch (UnsupportedEncodingException e) {
					}
				}
			} else {
				// The store package is present but no network is available, so the license cannot
				// be checked.
				throwError(LicenseError.NO_INTERNET);
			}
		}

		return !licenseFailure;
	}
}
