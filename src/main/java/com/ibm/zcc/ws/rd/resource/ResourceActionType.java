/*
 * Defines three action kinds as constants, each holding a label; the private constructor stops
 * other code from creating more, and each check method tests that label.
 */
package com.ibm.zcc.ws.rd.resource;

public class ResourceActionType {
	public static final ResourceActionType MAPPING = new ResourceActionType(
			"mapping");
	public static final ResourceActionType MAPPING_JAR = new ResourceActionType(
			"mapping_jar");
	public static final ResourceActionType GENERATION = new ResourceActionType(
			"generation");
	private String actionType = null;

	private ResourceActionType(String actionType) {
		this.actionType = actionType;
	}

	public boolean isMappingType() {
		return actionType.equals("mapping");
	}

	public boolean isMappingToJarType() {
		return actionType.equals("mapping_jar");
	}

	public boolean isGenerationType() {
		return actionType.equals("generation");
	}

	/**
	 * Returns the same label the checks compare against, for example "mapping_jar" for
	 * MAPPING_JAR.
	 */
	public String toString() {
		return actionType;
	}
}
