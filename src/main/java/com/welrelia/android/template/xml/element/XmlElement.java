/*
 * Base node of the parsed tree. It holds string attributes, an ordered child list and a parent
 * link, and reads attributes through a variable provider that replaces @name@ markers. Subclasses
 * list their attribute names and read typed values through the protected getters, which fall back
 * to defaults for absent or unparseable values. Cloning copies a whole subtree, so loop expansion
 * can attach independent copies that each have their own provider.
 */
package com.welrelia.android.template.xml.element;

import android.content.Context;
import android.text.Html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Represents an XML element, and stores all attribute and element data
// Allows cloning of entire objects
// Override to control what attributes are allowed and how the object is created

public abstract class XmlElement implements Cloneable {
	private static final Pattern VARPATTERN = Pattern.compile("@(\\w*)@");

    private List children;
    private HashMap attributes;
    private VariableProvider variableProvider;
    private XmlElement parent;
    
    @SuppressWarnings("unchecked")
	public XmlElement(Context context, VariableProvider variableProvider) {
    	children = new ArrayList();
    	attributes = new HashMap();
    	this.variableProvider = variableProvider;
	}
    
    /**
     * For example, com.a.LoopElement gives "loopelement".
     */
    private static String getClassName(XmlElement item) {
        String className = item.getClass().getName().toLowerCase();
        int at = className.lastIndexOf(".");
        if (at != -1)
                className = className.substring(at + 1);
        return className;
    }
    
    // Methods ------------------------------------------------------------

    @SuppressWarnings("unchecked")
	public void addChild(XmlElement child) {
    	children.add(child);
    	// The child is not detached from any previous parent.
    	child.setParent(this);
    }
    
    @Override
    public XmlElement clone() {
        XmlElement copy = null;
        try {
            // The attributes map, provider and parent reference are shared with the original; only
            // the children are copied, each recursively, and re-parented to the copy.
            copy = (XmlElement) super.clone();
            copy.children = new ArrayList(children.size());
            for (Iterator it = children.iterator(); it.hasNext();) {
                XmlElement child = (XmlElement) it.next();
                XmlElement childCopy = child.clone();
                copy.addChild(childCopy);
            }
        } catch (CloneNotSupportedException e) {
            // copy stays null
        }
        return copy;
    }
    
    protected String get(Enum name) {
        return get(name.toString());
    }
    
	protected String get(String name) {
    	String result = (String) attributes.get(name);
    	VariableProvider vp = variableProvider;
    	if (result != null && vp != null) {
    		StringBuffer sb = new StringBuffer(result.length());
    		Matcher matcher = VARPATTERN.matcher(result);
    		boolean replaced = false;
    		while (matcher.find()) {
    			String var = matcher.group(1);
    			// A provider's null counts as an empty value; the value is taken literally.
    			String value = var.length() == 0 ? "@" : vp.substitute(var);
    			matcher.appendReplacement(sb, value == null ? "" : Matcher.quoteReplacement(value));
    			replaced = true;
    		}
    		// sb holds output only after a match; with no match, result is already the stored
    		// value.
    		if (replaced) {
    			matcher.appendTail(sb);
    			result = sb.toString();
    		}
    	}
        return (result == null) ? getDefault(name) : result;
    }

    public List<XmlElement> getAllChildren() {
    	// This is the live list, so changing it changes this element.
    	return children;
    }
    
    
    protected abstract Enum[] getAttributeNames();

    @SuppressWarnings("unchecked")
    public List getChildren(String className) {
    	ArrayList list = new ArrayList();
    	for (Iterator i = children.iterator(); i.hasNext(); ) {
    		XmlElement element = (XmlElement) i.next();
    		if (className.equals(getClassName(element)))
    			list.add(element);
    	}
        return list;
    }
    
    protected String getDefault(String attribute) {
    	return "";
    }
    
    protected double getDouble(Enum name, double defaultValue) {
        return getDouble(name.toString(), defaultValue);
    }

    protected double getDouble(String name, double defaultValue) {
        try {
            return Double.parseDouble(get(name));
        } catch (NumberFormatException ex_nf) {
            return defaultValue;
        }
    }

    protected String getFromHtml(Enum name) {
    	return getFromHtml(name.toString());
    }
    
    protected String getFromHtml(String name) {
		// Parses the substituted value as HTML and keeps only its text, dropping the markup.
		return Html.fromHtml(get(name)).toString();
    }
    
	protected int getInteger(Enum name, int defaultValue) {
        return getInteger(name.toString(), defaultValue);
    }

    /**
     * An absent attribute reads as the default "", which fails to parse and so yields
     * defaultValue; this is how getLength returns -1.
     */
    protected int getInteger(String name, int defaultValue) {
        try {
            return Integer.parseInt(get(name));
        } catch (NumberFormatException ex_nf) {
            return defaultValue;
        }
    }
    
    public XmlElement getParent() {
		return parent;
	}

	public VariableProvider getVariableProvider() {
		return variableProvider;
	}
	
	public void removeChild(XmlElement xmlElement) {
		// The removed child keeps its parent reference.
		children.remove(xmlElement);
	}
    
    @SuppressWarnings("unchecked")
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }
    
    protected void setParent(XmlElement parent) {
		this.parent = parent;
	}

	@SuppressWarnings("unchecked")
	public void setVariableProviderToSubTree(VariableProvider resolver) {
		variableProvider = resolver;
		for (Iterator<XmlElement> i = children.iterator(); i.hasNext(); ) {
			XmlElement element = i.next();
			element.setVariableProviderToSubTree(resolver);
		}
    }    
}
