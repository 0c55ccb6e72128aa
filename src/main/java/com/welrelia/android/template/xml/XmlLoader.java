/*
 * Parses XML from an asset or a URL into an XmlElement tree, using a fresh XmlHandler for each
 * parse with the tag classes and variable provider set beforehand. Each parse that completes
 * passes its result to every listener; loadAsset also returns it, while loadUrl relies on
 * listeners alone. Parse failures are logged and yield null, and listeners are not notified.
 */
package com.welrelia.android.template.xml;

import android.content.Context;
import android.util.Log;

import com.welrelia.android.template.TrackLists;
import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlLoader {
    protected Context context;
    private List listeners;
	private Map tagClasses;
	private VariableProvider variableProvider;
	
    public XmlLoader(Context context) {
    	this.context = context;
    	listeners = new ArrayList();
    	tagClasses = new HashMap();
    }
    
    @SuppressWarnings("unchecked")
    private XmlElement parseStream(InputStream stream) {
        XmlElement element = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xr = parser.getXMLReader();
            try {
                // Turns off external entities where the parser supports the feature.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not support switching off external entities
            }
            XmlHandler handler = new XmlHandler(context, variableProvider);
        	xr.setContentHandler(handler);
        	// Register
    		// Registered after loop, so a tag named "loop" here replaces LoopElement.
    		for (Iterator i = tagClasses.entrySet().iterator(); i.hasNext(); ) {
    			Map.Entry entry = (Map.Entry) i.next();
    			String tag = (String) entry.getKey();
    			Class class_ = (Class) entry.getValue();
                new TrackLists(); // instantiated only for its constructor's side effects
    			handler.registerElement(tag, class_);
    		}        	
            xr.parse(new InputSource(stream));
        	// This is the last registered element to close, so it is the root when the root tag is
        	// registered and may be null otherwise.
        	element = handler.getLastElement();
        	notifyListeners(element);
        } catch (Exception e) {
            Log.e("Welrelia", "Error while parsing xml", e);
        }
        return element;
    }
    
    private void notifyListeners(XmlElement element) {
    	for (Iterator i = listeners.iterator(); i.hasNext(); ) {
    		XmlListener listener = (XmlListener) i.next();
    		// Null listeners can be added but are skipped here.
    		if (listener != null)
    			listener.onParsed(element);
    	}
    }
    
    public final void setVariableProvider(VariableProvider variableProvider) {
   		this.variableProvider = variableProvider;
    }

    @SuppressWarnings("unchecked")
    public final void addListener(XmlListener listener) {
    	listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public final void registerTagClass(String tag, Class class_) {
    	tagClasses.put(tag, class_);
    }
    
    public final void loadUrl(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Both timeouts are 15 seconds, given in milliseconds.
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);
        InputStream in = connection.getInputStream();
        try {
            // The result is discarded; only listeners see it.
            parseStream(in);
        } finally {
            in.close();
        }
    }
    
	public final XmlElement loadAsset(String path) throws IOException {
		Log.d("Welrelia", "Parsing xml asset: "+path);
		InputStream in = context.getAssets().open(path);
		try {
			return parseStream(in);
		} finally {
			in.close();
		}
	}
}
