/*
 * Serializable record of the values parsed from a params XML document, together with the raw
 * document text. Setting the expiry interval through the method also stamps validUntil from the
 * current clock.
 */
package com.seldania.sdk.params;

import java.io.Serializable;
import java.util.List;

public class ParamsFile implements Serializable
{
    private static final long serialVersionUID = -3303224300247033233L;

    // Next date in UTC milliseconds from epoch when this file should be downloaded again.
    public long validUntil;

    // Interval in seconds that this file should be considered valid.
    public long fileExpiryInterval;

    // The base server URL.
    public String baseServerUrl;

    // The URL for the App Wall server.
    public String appWallUrl;

    // The auid to use for the launch beacon
    public String launchBeaconAuid;

    // The conversion ids
    public List<String> conversionIds;

    // A string to be appended to the server request urls. 
    public String customRequestArgs;

    // The contents of the xml file as a string
    public String xmlString;


    public void setFileExpiryInterval(long interval)
    {
        fileExpiryInterval = interval;
        // Seconds become milliseconds: an interval of 86400 puts validUntil 86,400,000 ms, one
        // day, after now.
        validUntil = System.currentTimeMillis() + (interval * 1000);
    }
}
