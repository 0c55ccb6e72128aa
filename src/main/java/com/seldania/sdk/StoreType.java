/*
 * Each constant carries the fixed lowercase string the ad server receives. For example,
 * AMAZON_APPSTORE sends "amazon_appstore", so callers send parameterValue rather than name().
 */
package com.seldania.sdk;

/**
 * The app store the host app was installed from. Its parameter value is sent to the
 * ad server as c.store_type.
 */
public enum StoreType
{
    GOOGLE_PLAY("google_play"),
    AMAZON_APPSTORE("amazon_appstore");

    public final String parameterValue;

    private StoreType(String parameterValue)
    {
        this.parameterValue = parameterValue;
    }
}
