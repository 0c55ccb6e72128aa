/*
 * Resolves variable keys from an override map first and asks the fallback provider only when the
 * map yields null.
 */
package com.welrelia.android.template;

import com.welrelia.android.template.xml.element.VariableProvider;

import java.util.HashMap;

public final class FallbackStringResolver implements VariableProvider
{
    @Override
    public final String substitute(final String key)
    {
        // A non-String value in the map throws ClassCastException here.
        String value = (String)overrides.get(key);
        // A key that maps to null is treated the same as a missing key, so it also goes to the
        // fallback.
        if(value == null)
            value = fallback.substitute(key);
        return value;
    }

    VariableProvider fallback;
    HashMap overrides;

    public FallbackStringResolver(final VariableProvider fallback, final HashMap overrides)
    {
        super();
        this.fallback = fallback;
        this.overrides = overrides;
    }
}
