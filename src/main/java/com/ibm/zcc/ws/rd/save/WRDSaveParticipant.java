/*
 * Registers with the Eclipse workspace as a save participant for one plugin and forwards each
 * workspace save phase to every save component it holds. Components are created from extensions of
 * a fixed extension point and stored by id. The saved state returned at construction is handed to
 * components on the load calls, so an id must be registered before its state is loaded.
 */
package com.ibm.zcc.ws.rd.save;

import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ISavedState;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public class WRDSaveParticipant implements ISaveParticipant {

	/**
	 * Maps component id strings to ISaveComponent instances.
	 */
	private Hashtable saveComponents = new Hashtable();
	/**
	 * Stays null if addSaveParticipant threw, and components then receive null on load.
	 */
	private ISavedState state = null;
	private Plugin plugin = null;

	public WRDSaveParticipant(Plugin plugin) {
		this.plugin = plugin;
		try {
			state = ResourcesPlugin.getWorkspace().addSaveParticipant(plugin,
					this);
		} catch (CoreException e) {
			e.printStackTrace();
		}

	}

	public void registerSaveComponent(String saveComponentID) {
		// Already-registered ids are skipped, so repeat calls do not create a second instance.
		if (!saveComponents.containsKey(saveComponentID)) {
			IExtensionPoint xp = Platform.getExtensionRegistry()
					.getExtensionPoint(
							"com.ibm.zcc.ccl.annotations.resource",
							"SaveParticipant");
			// The extension id is the bundle symbolic name, a dot, then the component id; bundle
			// "a.b" with id "x" looks up "a.b.x".
			IExtension extension = xp.getExtension(plugin.getBundle()
					.getSymbolicName().concat(".").concat(saveComponentID));
			if (extension != null) {
				IConfigurationElement[] elements = extension
						.getConfigurationElements();
				for (int i = 0; i < elements.length; i++) {
					// If several elements match, each is instantiated and the last one replaces
					// earlier ones under the same id.
					if (elements[i].getName().equals("SaveParticipant")) {
						try {
							ISaveComponent comp = (ISaveComponent) elements[i]
									.createExecutableExtension("class");
							saveComponents.put(saveComponentID, comp);
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public void loadSaveComponentState(String saveComponentID) {
		ISaveComponent comp = (ISaveComponent) saveComponents
				.get(saveComponentID);
		// Ids that were never registered are ignored.
		if (comp != null)
			comp.load(state);
	}

	public void loadAllSaveComponentsState() {
		Iterator i = saveComponents.values().iterator();
		while (i.hasNext()) {
			ISaveComponent comp = (ISaveComponent) i.next();
			comp.load(state);
		}
	}

	public void doneSaving(ISaveContext context) {
			Iterator i = saveComponents.values().iterator();
			while (i.hasNext()) {
				ISaveComponent comp = (ISaveComponent) i.next();
				comp.doneSaving(context);
			}
	}

	/**
	 * A CoreException from one component ends the loop, so later components are not prepared.
	 */
	public void prepareToSave(ISaveContext context) throws CoreException {
			Iterator i = saveComponents.values().iterator();
			while (i.hasNext()) {
				ISaveComponent comp = (ISaveComponent) i.next();
				comp.prepareToSave(context);
			}
	}

	public void rollback(ISaveContext context) {
			Iterator i = saveComponents.values().iterator();
			while (i.hasNext()) {
				ISaveComponent comp = (ISaveComponent) i.next();
				comp.rollback(context);
			}
	}

	public void saving(ISaveContext context) throws CoreException {
			Iterator i = saveComponents.values().iterator();
			while (i.hasNext()) {
				ISaveComponent comp = (ISaveComponent) i.next();
				comp.saving(context);
			}
	}

}
