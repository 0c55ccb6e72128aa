/*
 * Handles Cancel on the login-required dialog by finishing the activity that ran the check.
 */
package app.license;

import android.app.Activity;
import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnClickListener {

	private Activity activity;

	LoginCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
