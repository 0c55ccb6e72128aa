/*
 * Holds two private lists, entries and labels, both empty at creation.
 */
package com.welrelia.android.template;

import java.util.ArrayList;
import java.util.List;

public final class TrackLists {
    private List entries = new ArrayList();
    private List labels = new ArrayList();
}
