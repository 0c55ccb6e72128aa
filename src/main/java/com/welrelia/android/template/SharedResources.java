/*
 * Holds one shared instance of each of eight resource classes, so every reader of these fields
 * sees the same objects.
 */
package com.welrelia.android.template;

import com.welrelia.android.resources.AnimResources;
import com.welrelia.android.resources.DimenResources;
import com.welrelia.android.resources.DrawableResources;
import com.welrelia.android.resources.IdResources;
import com.welrelia.android.resources.LayoutResources;
import com.welrelia.android.resources.MenuResources;
import com.welrelia.android.resources.StringResources;
import com.welrelia.android.resources.StyleResources;

public final class SharedResources {
    /**
     * All eight are created during class initialisation, on first use of the class. The references
     * are final and cannot be replaced.
     */
    public static final StringResources appSettings = new StringResources();
    public static final LayoutResources defaultTheme = new LayoutResources();
    public static final AnimResources mainAudio = new AnimResources();
    public static final DimenResources fileStore = new DimenResources();
    public static final DrawableResources networkState = new DrawableResources();
    public static final IdResources uiStrings = new IdResources();
    public static final StyleResources clock = new StyleResources();
    public static final MenuResources notifier = new MenuResources();
}
