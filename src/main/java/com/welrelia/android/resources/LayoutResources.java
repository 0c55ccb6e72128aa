/*
 * A final class with no members; it holds no state and defines no behavior.
 */
package com.welrelia.android.resources;

public final class LayoutResources {
}
