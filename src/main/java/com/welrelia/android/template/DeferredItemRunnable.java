/*
 * Shows one XML node in the activity when run; a null node makes run do nothing.
 */
package com.welrelia.android.template;

import com.welrelia.android.template.xml.element.XmlElement;

final class DeferredItemRunnable implements Runnable
{
    @Override
    final public void run()
    {
        // A null item is skipped here, so a null can be posted without any further check.
        if(item!=null)
            activity.displayNode(item);
    }

    final MenuActivity activity;
    final XmlElement item;

    DeferredItemRunnable(final MenuActivity activity, final XmlElement item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }
}
