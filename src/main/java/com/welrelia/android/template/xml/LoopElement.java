/*
 * Reads a loop element's attributes with their defaults: offset 0, and length -1 when absent or
 * not a number; file and variables are returned as substituted strings.
 */
package com.welrelia.android.template.xml;

import android.content.Context;

import com.welrelia.android.template.xml.element.VariableProvider;
import com.welrelia.android.template.xml.element.XmlElement;

class LoopElement extends XmlElement {
	public LoopElement(Context context, VariableProvider variableProvider) {
		super(context, variableProvider);
	}

	@Override
	protected Enum[] getAttributeNames() {
		return LoopAttribute.values();
	}
	
	public String getFile() {
		return get(LoopAttribute.file);
	}
	
	public int getLength() {
		return getInteger(LoopAttribute.length, -1);
	}

	public int getOffset() {
		return getInteger(LoopAttribute.offset, 0);
	}

	public String[] getVariables() {
		// Names are not trimmed, so "a, b" gives "a" and " b".
		return get(LoopAttribute.variables).split(",");
	}
	
}
