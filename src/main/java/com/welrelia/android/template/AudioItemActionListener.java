/*
 * Connects one audio item in the carousel to the activity: centering the item plays it, and
 * clicking it inserts it.
 */
package com.welrelia.android.template;

import com.welrelia.android.template.carousel.ItemListener;
import com.welrelia.android.template.menu.xml.model.AudioItem;

final class AudioItemActionListener implements ItemListener
{

    @Override
    public final void onCentered()
    {
        // Centering only triggers playback; insertion happens only on an explicit click.
        activity.playAudioItem(item);
    }

    @Override
    public final void onClick()
    {
        activity.insertAudioItem(item);
    }

    final MenuActivity activity;
    final AudioItem item;

    AudioItemActionListener(final MenuActivity activity, final AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }
}
