/*
 * Appends a held button to the activity's cover flow when run, so the add can be handed to
 * whichever thread runs it.
 */
package com.welrelia.android.template;

import android.widget.Button;

final class AddButtonRunnable implements Runnable
{
    @Override
    final public void run()
    {
        // Adds the same Button instance each time run is called.
        activity.coverFlow.addView(button);
    }

    final MenuActivity activity;
    final Button button;

    AddButtonRunnable(final MenuActivity activity, final Button button)
    {
        super();
        this.activity = activity;
        this.button = button;
    }
}
