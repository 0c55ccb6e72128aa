/*
 * Handles a click on one menu button: it logs an analytics event named after the button's position
 * attribute, then passes the button model to the activity.
 */
package com.welrelia.android.template;

import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;

final class ButtonClickListener implements android.view.View.OnClickListener {

    final MenuActivity activity;
    final com.welrelia.android.template.menu.xml.model.Button button;

    ButtonClickListener(final MenuActivity activity, final com.welrelia.android.template.menu.xml.model.Button button)
    {
        super();
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(final View v)
    {
        Log.v("CF", "button clicked");
        // The event name is "button_" followed by the position attribute, so a button at position
        // 3 logs "button_3".
        FlurryAgent.logEvent("button_" + button.get(com.welrelia.android.template.menu.xml.model.ButtonAttribute.position));
        activity.onMenuButtonClicked(button);
    }
}
