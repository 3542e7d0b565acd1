/*
 * Holds the plug-in's message texts as public static fields that NLS fills when the class is first
 * loaded, each from the key in the BUNDLE_NAME properties whose name equals the field's name.
 */
package com.ibm.zcc.ccl.annotations.resource;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's messages, read from messages.properties beside this class.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.zcc.ccl.annotations.resource.messages"; //$NON-NLS-1$

	public static String Blank;
	public static String Null_Qualified_Name;
	public static String Null_Name;
	public static String Char_Not_Allowed;
	public static String Jar_Current;
	public static String Temp_Jar_File;
	public static String Jar_Force_Discard;
	public static String WRDResourceAdapterSaveParticipant_Resource_Mappings;
	public static String WRDResourceAdapterSaveParticipant_Resource_Generations;
	public static String WRDResourceAdapterSaveParticipant_Jar_Mappings;
	public static String Problem_getting_disabled_tag_set;
	public static String Problem_while_disabling_annotation;

	static {
		// Runs once in the static initializer, so every field is set before any caller can read
		// it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {

	}
}
