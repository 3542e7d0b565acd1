package com.ibm.zcc.ccl.annotations.resource;

import com.ibm.zcc.ws.rd.save.WRDSaveParticipant;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * The plug-in's activator. It holds the plug-in's one save participant, which is made and added to
 * the workspace on first use.
 */
public class ResourcePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.zcc.ccl.annotations.resource"; //$NON-NLS-1$

	private static ResourcePlugin plugin;

	private WRDSaveParticipant saveParticipant = null;

	public ResourcePlugin() {
		plugin = this;
	}

	public static ResourcePlugin getDefault() {
		return plugin;
	}

	public synchronized WRDSaveParticipant getSaveParticipant() {
		if (saveParticipant == null)
			saveParticipant = new WRDSaveParticipant(this);
		return saveParticipant;
	}

	public static IStatus createStatus(int severity, int code, String message, Throwable exception) {
		return new Status(severity, PLUGIN_ID, code, message, exception);
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}
}
