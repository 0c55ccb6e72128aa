/*
 * Maps a variable name, without its @ delimiters, to its value.
 */
package com.welrelia.android.template.xml.element;

public interface VariableProvider {
    String substitute(String variable);
}
