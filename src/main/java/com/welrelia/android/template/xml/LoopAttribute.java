package com.welrelia.android.template.xml;

// Constant names match the attribute names of a loop element
public enum LoopAttribute {
	/**
	 * Counts CSV records from 0, including skipped ones.
	 */
	offset,
	length,
	file,
	variables
}
