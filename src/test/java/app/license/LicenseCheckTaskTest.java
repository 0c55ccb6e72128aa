/*
 * Robolectric tests of the license check and its dialogs. Each test prepares a device state, runs
 * the check through the helper check, and asserts on the AlertDialog that replaces the progress
 * dialog, then on what its buttons do. setUp starts a MallLicenseServer and points the
 * sociomall.server property at it; tearDown clears the property, logs out the user and stops the
 * server, so no state leaks between tests. The cases cover a missing Mall app, no logged-in user,
 * no network, a refusal, a duplicate license receiver and the licensed dialog.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calviria.sociomall.MallProvider;
import com.calviria.sociomall.MallTestDevice;
import com.calviria.sociomall.license.MallLicenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LicenseCheckTaskTest {
    private Activity activity;
    private MallLicenseServer server;

    @Before
    public void setUp() throws Exception {
        // setup drives the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new MallLicenseServer();
        // The tests expect the check to contact this server; aRefusalByTheMallServerClosesTheApp
        // asserts the path it received.
        System.setProperty("sociomall.server", server.url());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("sociomall.server");
        // Logging out with nulls resets the user that installMall logs in for some tests.
        MallProvider.logIn(null, null);
        server.stop();
    }

    /** Runs the check as the app does and returns the dialog that replaces its progress dialog. */
    private AlertDialog check(String message, String positive, String negative) throws Exception {
        // The check finishes asynchronously, so the loop below polls until the latest dialog is no
        // longer the progress dialog.
        new LicenseCheckTask(activity).execute();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Runs at most 200 rounds of 50 ms, about 10 s. Each round sleeps and then runs queued
        // main-looper work, so results posted to the main thread are delivered. If no new dialog
        // appears in time, assertNotSame fails.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The progress dialog must be replaced and dismissed, not merely covered by the new one.
        assertNotSame(progress, dialog);
        assertFalse(progress.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // An expected empty string matches a button that was given no label, as in the refusal and
        // runtime-error cases.
        assertEquals(positive, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(negative, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    @Test
    public void withoutTheMallItOffersItsDownload() throws Exception {
        // Without installMall, neither the Mall package nor its providers exist. Pressing Download
        // must finish the activity and start an ACTION_VIEW intent for the download page.
        AlertDialog dialog = check("Soc.io Mall is required for application authentication.\nClick here to download the Soc.io Mall Application.", "Download", "Cancel");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://mall.soc.io/download/SocioMall", started.getDataString());
    }

    @Test
    public void withoutAMallUserItAsksForLogin() throws Exception {
        // A null user installs the Mall but leaves it logged out.
        MallTestDevice.installMall(activity, null);
        check("You need to be logged in to Soc.io Mall to use this application. Please login.", "Start", "Cancel");
    }

    @Test
    public void withoutNetworkItAsksToConnect() throws Exception {
        MallTestDevice.installMall(activity, "mall.user");
        // Marks every network that the shadow ConnectivityManager reports as disconnected, while
        // Mall and user are present, so only the connectivity step fails.
        for (NetworkInfo network : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        check("No Internet connection found.\nPlease connect to internet.", "Connect", "Cancel");
    }

    @Test
    public void aRefusalByTheMallServerClosesTheApp() throws Exception {
        MallTestDevice.installMall(activity, "mall.user");
        // With a user and a network present, the check reaches the server's myapps path. The
        // refusal dialog has only a Close button, and Close must finish the activity.
        AlertDialog dialog = check("You cannot use this application since it is not bought through your Soc.io Mall account!", "", "Close");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("/services/myapps", server.lastPath);
    }

    @Test
    public void aSecondLicenceReceiverIsARuntimeError() throws Exception {
        // A second resolver entry for the package's LICENSE_CONTROL action gives the check two
        // license receivers, and only the OK runtime-error dialog may follow.
        ResolveInfo second = new ResolveInfo();
        second.activityInfo = new ActivityInfo();
        second.activityInfo.packageName = activity.getPackageName();
        second.activityInfo.name = "SecondController";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(activity.getPackageName() + ".LICENSE_CONTROL"), second);
        check("A RuntimeException has occured. Please consult the Android log file under the tag: Soc.io Mall Licensing API", "OK", "");
    }

    @Test
    public void licensedDialogOnlyDismisses() {
        // Builds the LICENSE_OK dialog directly, without running the check. Its positive button
        // must close the dialog without finishing the activity.
        AlertDialog dialog = DialogFactory.createDialog(LicenseStatus.LICENSE_OK, activity);
        dialog.show();
        assertEquals("Application licensed successfully!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
