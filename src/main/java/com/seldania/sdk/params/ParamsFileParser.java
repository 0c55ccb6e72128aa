/*
 * Reads an XML stream into a ParamsFile. The stream is buffered to bytes and parsed into a DOM,
 * then each known tag is looked up by name below the root element. Text values are trimmed, and
 * missing tags become null, or 0 for the interval. Any failure is logged and the original
 * exception is rethrown unwrapped.
 */
package com.seldania.sdk.params;

import android.util.Log;

import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
    Parser for the params file, an XML document whose root element contains:

    <file-expiry-interval>86400</file-expiry-interval>
    <base-server-url>node-server.example</base-server-url>
    <appwall-url>appwall-server.example/discover</appwall-url>
    <launch-beacon-auid>LAUNCH_BEACON_AUID</launch-beacon-auid>
    <cvid>14,15,7</cvid>
    <custom-request-arg>1</custom-request-arg>
*/
public class ParamsFileParser
{
    private static final String FILE_EXPIRY_INTERVAL_TAG = "file-expiry-interval";
    private static final String BASE_SERVER_URL_TAG = "base-server-url";
    private static final String APP_WALL_URL_TAG = "appwall-url";
    private static final String LAUNCH_BEACON_AUID_TAG = "launch-beacon-auid";
    private static final String CONVERSION_IDS_TAG = "cvid";
    private static final String CUSTOM_REQUEST_ARGS_TAG = "custom-request-arg";

    public ParamsFile parse(InputStream inputStream)
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references are left unexpanded and, where the parser supports it, any DOCTYPE
        // declaration makes parsing fail, so the document cannot declare entities to be resolved.
        factory.setExpandEntityReferences(false);
        try
        {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException ignored)
        {
            // Not every parser implementation supports this feature
        }

        try
        {

            // Buffering the whole stream lets the same bytes be parsed here and stored as
            // xmlString below.
            byte[] fileBytes = Util.toByteArray(inputStream);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(fileBytes));
            Element element = document.getDocumentElement();

            ParamsFile retVal = new ParamsFile();
            // A missing interval tag yields 0, which makes validUntil the current time.
            retVal.setFileExpiryInterval(getLong(element, FILE_EXPIRY_INTERVAL_TAG));
            retVal.baseServerUrl = getString(element, BASE_SERVER_URL_TAG);
            retVal.appWallUrl = getString(element, APP_WALL_URL_TAG);
            retVal.launchBeaconAuid = getString(element, LAUNCH_BEACON_AUID_TAG);
            // Splitting "14,15,7" gives ["14", "15", "7"]; pieces are not trimmed, so "14, 15"
            // keeps a leading space on the second id.
            retVal.conversionIds = Arrays.asList(getString(element, CONVERSION_IDS_TAG).split(","));
            retVal.customRequestArgs = getString(element, CUSTOM_REQUEST_ARGS_TAG);
            retVal.xmlString = new String(fileBytes);

            return retVal;

        }
        catch (Exception e)
        {
            BtLog.log(Log.ERROR, "Error parsing params.xml");
            BtLog.log(Log.ERROR, Log.getStackTraceString(e));
            // Callers receive the original checked exception, such as an IOException or
            // SAXException, rather than a wrapper.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the given exception without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    private String getString(Element element, String tag)
    {

        // Matches descendants at any depth in document order, so a nested element with the same
        // tag name can be the one read.
        NodeList nodeList = element.getElementsByTagName(tag);

        if (nodeList.getLength() == 0)
        {
            return null;
        }

        Node firstChild = nodeList.item(0).getFirstChild();
        // Only the first child node is read; an empty element gives "" rather than null.
        return firstChild == null ? "" : firstChild.getNodeValue().trim();

    }

    private long getLong(Element element, String tag)
    {
        String str = getString(element, tag);
        return (str == null) ? 0L : Long.parseLong(str, 10);
    }
}
