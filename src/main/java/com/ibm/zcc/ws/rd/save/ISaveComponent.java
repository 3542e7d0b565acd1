package com.ibm.zcc.ws.rd.save;

import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ISavedState;

/**
 * Extends ISaveParticipant so that WRDSaveParticipant can forward each workspace save callback to
 * it, and can also pass it the saved state through load.
 */
public interface ISaveComponent extends ISaveParticipant {

	/**
	 * Will be called with the {@link ISavedState} of the plugin for which we are
	 * saving resource state information.
	 * 
	 * @param state
	 *            The {@link ISavedState} for the state information we saved
	 *            previously
	 */
	public void load(ISavedState state);

	/**
	 * Get the id of this save component, which is used to relate it back to the
	 * underlying resource type it provides save information for.
	 */
	public String getID();

}
