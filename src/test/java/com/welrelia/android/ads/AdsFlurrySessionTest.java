/*
 * Launches the menu screen as the launcher would, stops it, and checks the "FlurryAgent" log lines
 * that Robolectric captured for that activity. It expects exactly one "start" line followed by one
 * "end" line.
 */
package com.welrelia.android.ads;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welrelia.android.template.MenuActivity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsFlurrySessionTest {

    @Test
    public void screenStartOpensAndStopClosesItsFlurrySession() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MenuActivity> screen = Robolectric.buildActivity(MenuActivity.class, launcher).setup();
        // The activity's toString is the suffix of its own log lines, so the filter below drops
        // lines that belong to other contexts.
        final String context = screen.get().toString();
        screen.stop();

        List<String> calls = ShadowLog.getLogsForTag("FlurryAgent").stream()
                .map(log -> log.msg)
                .filter(msg -> msg.endsWith(" " + context))
                .collect(Collectors.toList());
        // Comparing whole lists checks the order, that neither call is repeated, and that neither
        // call is missing.
        assertEquals(Arrays.asList("start " + context, "end " + context), calls);
    }
}
