/*
 * Turns SAX events into a tree of XmlElement objects. A start tag with a registered name
 * instantiates its class, pushes it on a stack and adds it to the element below it. Attributes,
 * and the text of a tag with no nested tags, go to whichever registered element is on top, so
 * unregistered tags act as attribute holders for their enclosing element. When a loop element
 * closes, it is replaced in its parent by copies of its body, one per selected row of a CSV asset,
 * with that row's values as variables.
 */
package com.welrelia.android.template.xml;

import android.content.Context;
import android.util.Log;

import com.welrelia.android.template.CsvReader;
import com.welrelia.android.template.FallbackStringResolver;
import com.welrelia.android.template.TrackLists;
import com.welrelia.android.template.menu.xml.model.Item;
import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

@SuppressWarnings("rawtypes")
public final class XmlHandler extends DefaultHandler2 {
	private Context context;
	private HashMap elementClasses;
	private Stack elementStack;
    private VariableProvider variableProvider;
    /**
     * Non-null only from a start tag to the next end tag.
     */
    private StringBuffer textBuffer;
    /**
     * After a full parse, this is the root element when the root tag is registered.
     */
    private XmlElement lastElement;
    
	public XmlHandler(Context context, VariableProvider variableProvider) {
		this.context = context;
        this.variableProvider = variableProvider;
		elementClasses = new HashMap();
		elementStack = new Stack();
		new TrackLists(); // instantiated only for its constructor's side effects
		registerElement("loop", LoopElement.class);
		
	}
	
    /**
     * Appends one copy of the loop body to parent for a single CSV row. Values map to names by
     * position: variables [name, price] and fields [Tea, 3] give name=Tea and price=3. Each child
     * is cloned, and its subtree gets a resolver that combines the child's own provider with this
     * map; children with the same provider share one resolver.
     */
    private static void expandRows(LoopElement loop, String[] variables, String[] fields, XmlElement parent) {
        HashMap map = new HashMap();
        for (int i = 0; i < variables.length; i++) {
            map.put(variables[i], fields[i]);
        }
        HashMap stringResolvers = new HashMap();
        List children = loop.getAllChildren();
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            XmlElement child = (XmlElement) iterator.next();
            FallbackStringResolver resolver = (FallbackStringResolver) stringResolvers.get(child.getVariableProvider());
            if (resolver == null) {
                resolver = new FallbackStringResolver(child.getVariableProvider(), map);
                stringResolvers.put(child.getVariableProvider(), resolver);
            }
            XmlElement c = child.clone();
            c.setVariableProviderToSubTree(resolver);
            parent.addChild(c);
        }
    }	

    /**
     * Values from unregistered tags land here on the enclosing registered element:
     * <item><name>Tea</name></item> sets name=Tea on the item. With no open element, the value is
     * logged and dropped.
     */
    private void setTopAttribute(String name, String value) {
    	XmlElement top = topElement();
    	if (top != null)
    	    top.setAttribute(name, value);
    	else
    		Log.e("XMLHandler", "No top object for attribute: "+name+" "+value);
    }
    
    private XmlElement topElement() {
        return elementStack.size() == 0 ? null : (XmlElement) elementStack.peek();
    }

	public final XmlElement getLastElement() {
		return lastElement;
	}
	
	/**
	 * A later registration of the same name replaces the earlier one.
	 */
	@SuppressWarnings("unchecked")
	public final void registerElement(String name, Class class_) {
		elementClasses.put(name, class_);
	}
	
	// DefaultHandler --------------------------------------------------	

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (textBuffer != null)
			textBuffer.append(new String(ch, start, length));
	}
	
	@Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The text is stored under the closing tag's name. A nested start tag restarts the buffer
        // and its end tag clears it, so an element's own text is kept only when it has no nested
        // tags.
        if (textBuffer != null)
            setTopAttribute(qName, textBuffer.toString());
        textBuffer = null;
    	if (elementClasses.containsKey(qName)) {
    		XmlElement top = (XmlElement) elementStack.pop();
    		lastElement = top;
    		if (top instanceof LoopElement) {
                LoopElement loop = (LoopElement) top;
                String[] variables = loop.getVariables();
                String file = loop.getFile();
                XmlElement parent = loop.getParent();
                // The loop must have a parent element, so it cannot be the root.
                parent.removeChild(loop);
                InputStream stream = null;
                InputStreamReader reader = null;
                BufferedReader bufReader = null;
                try {
                    stream = context.getAssets().open(file + ".csv");
                    reader = new InputStreamReader(stream, "UTF-8");
                    bufReader = new BufferedReader(reader);
                    CsvReader csvReader = new CsvReader(bufReader);
                    String[] fields = null;
                    int row = 0;
                    while ((fields = csvReader.readFields()) != null) {
                        // Row numbers start at 0 and include skipped rows. For example, offset 2
                        // and length 3 expand rows 2, 3 and 4, and the default length of -1 runs
                        // to the end.
                        if (fields.length != variables.length) {
                            Log.e("VP", "Number of variable does not match: " + fields.length + " instead of " + variables.length + " " + file + "@" + (row + 1));
                        } else if (row >= loop.getOffset() && (loop.getLength() == -1 || row < loop.getOffset() + loop.getLength())) {
                            expandRows(loop, variables, fields, parent);
                        }
                        row++;
                    }
                } catch (IOException e) {
                    Log.e("VP", "expandLoop CSV file " + file, e);
                } finally {
                    // Closing the outermost open reader closes the ones beneath it.
                    try {
                        if (bufReader != null) bufReader.close();
                        else if (reader != null) reader.close();
                        else if (stream != null) stream.close();
                    } catch (IOException e) {
                        Log.e("VP", "expandLoop CSV file " + file, e);
                    }
                }
            } else if (top instanceof Item) {
                Item item = (Item) top;
                // Runs once the item's attributes and children are all set.
                item.initPayment(context);
            }
        }
    }
	
    @SuppressWarnings("unchecked")
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (elementClasses.containsKey(qName)) {
			Class class_ = (Class) elementClasses.get(qName);
			XmlElement top = topElement();
			try {
				// The class needs a (Context, VariableProvider) constructor. Access and
				// instantiation failures abort the parse; other reflection failures are only
				// logged, and nothing is pushed.
				XmlElement element = (XmlElement) class_.getDeclaredConstructor(Context.class, VariableProvider.class).newInstance(context, variableProvider);
				elementStack.push(element);
				if (top != null) {
					top.addChild(element);
				}
			} catch (IllegalAccessException e) {
	    		Log.e("XH", qName+" "+class_.toString(), e);
				throw new SAXException(e.getLocalizedMessage());
			} catch (InstantiationException e) {
	    		Log.e("XH", qName+" "+class_.toString(), e); 
				throw new SAXException(e.getLocalizedMessage());
			} catch (IllegalArgumentException e) {
	    		Log.e("XH", qName+" "+class_.toString(), e); 
			} catch (SecurityException e) {
	    		Log.e("XH", qName+" "+class_.toString(), e); 
			} catch (InvocationTargetException e) {
	    		Log.e("XH", qName+" "+class_.toString(), e); 
			} catch (NoSuchMethodException e) {
	    		Log.e("XH", qName+" "+class_.toString(), e); 
			}
		}
		// Set attributes
		int count = attributes.getLength();
		// These are applied after the push, so they reach the new element when this tag is
		// registered and the enclosing element otherwise.
		for (int i = 0; i < count; i++) {
			setTopAttribute(attributes.getQName(i), attributes.getValue(i));
		}
		textBuffer = new StringBuffer();
	}
}
