/*
 * Saves the mapped-location, generated-part and jar-mapping links of all resource adapters into
 * three properties files in the plugin state location on each full save, and rebuilds those links
 * on load. Each file name joins a fixed base with a save number, so saving, load and doneSaving
 * must use the same base and numbering. Loaded links go back through WRDResourceUtil, which
 * refills the adapters and registry.
 */
package com.ibm.zcc.ws.rd.resource;

import com.ibm.zcc.ccl.annotations.resource.Messages;
import com.ibm.zcc.ccl.annotations.resource.ResourcePlugin;
import com.ibm.zcc.ws.rd.save.ISaveComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISavedState;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Saves and restores the links held by WRDResourceAdapters, so that adapters for
 * files that have not "Changed" can be restored.  This class gets notified of
 * saves and it is able to restore this adapter state if required.
 * 
 */
public class WRDResourceAdapterSaveParticipant implements ISaveComponent {

	/**
	 * File name bases; the save number is appended directly, so save 5 gives "resource.maps5".
	 */
	private static final String MAPFILE_BASE = "resource.maps"; //$NON-NLS-1$
	
	private static final String GENFILE_BASE = "resource.gens"; //$NON-NLS-1$

	private static final String JARFILE_BASE = "resource.jar.loc"; //$NON-NLS-1$

	/**
	 * Load types passed to retrieveFromFile to choose how doLoad rebuilds each link.
	 */
	private static final int ADD_MAP_LINK = 0;

	private static final int ADD_GEN_LINK = 1;

	private static final int ADD_JAR_LINK = 2;

	/**
	 * Identifier returned by getID for this save component.
	 */
	private static final String id = "resourceadapter"; //$NON-NLS-1$
	
	public String getID() {
		return id;
	}

	/**
	 * The most recent save state is loaded into memory.
	 */
	public void load(ISavedState state) {
		// A null state means there is no earlier save to restore from, so nothing is loaded.
		if (state == null) return;
		
		// Uses the save number from the restored state, so these names match the ones written by
		// saving under that number.
		String mapsFileName = MAPFILE_BASE+Integer.toString(state.getSaveNumber());
		File mapsFile = ResourcePlugin.getDefault().getStateLocation().append(mapsFileName).toFile();		
		String genFileName = GENFILE_BASE+Integer.toString(state.getSaveNumber());
		File genFile = ResourcePlugin.getDefault().getStateLocation().append(genFileName).toFile();				
		String jarsFileName = JARFILE_BASE+Integer.toString(state.getSaveNumber());
		File jarsFile = ResourcePlugin.getDefault().getStateLocation().append(jarsFileName).toFile();			
		// Each kind of link is read from its own file; a missing file just skips that kind.
		retrieveFromFile(mapsFile,ADD_MAP_LINK);
		retrieveFromFile(genFile,ADD_GEN_LINK);
		retrieveFromFile(jarsFile,ADD_JAR_LINK);
	}

	
	/**
	 * A missing file loads nothing; read errors are printed and the links from that file are
	 * skipped.
	 */
	public void retrieveFromFile(File file,int loadType) {
		Properties properties = new Properties();
		try {
			if (file.exists()) {
				try (FileInputStream in = new FileInputStream(file)) {
					properties.load(in);
					doLoad(properties, loadType);
				}
			}			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
	}

	/**
	 * Each key is a workspace file path and its value is a ";"-joined list of link targets;
	 * entries whose key file does not exist are skipped.
	 */
	private static void doLoad(Properties maps, int type) {
		Set keySet = maps.keySet();
		Iterator i = keySet.iterator();
		while (i.hasNext()) {
			String aKey = (String)i.next();
			String aValue = maps.getProperty(aKey);
			// Splits the stored value, so "A;B" yields tokens A and B.
			StringTokenizer tokenizer = new StringTokenizer(aValue, ";"); //$NON-NLS-1$
			IFile fileKey = getFile(new Path(aKey));
			if (fileKey != null && fileKey.exists()) {
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					IPath path = new Path(token);
					// An IllegalArgumentException from one token is dropped so the remaining
					// tokens and keys still load.
					try {
						switch (type) {
							case ADD_MAP_LINK :
								regenerateMapLinks(fileKey, path);
								break;
							case ADD_GEN_LINK :
								regenerateGenLinks(fileKey, path);
								break;
							case ADD_JAR_LINK :
								// The jar case reads a second token from the same tokenizer, so
								// each jar entry uses a pair of tokens: jar path, then
								// destination.
								regenerateJarLinks(tokenizer, fileKey, path);
								break;
						}
					} catch(IllegalArgumentException e) {					
					}
				}
			}
		}
	}

	/**
	 * Reads the destination that follows the jar path; if the value ends after the jar path, no
	 * link is made.
	 */
	private static void regenerateJarLinks(StringTokenizer tokenizer, IFile resource, IPath token) {
		IFile jarFile = getFile(token);
		if (jarFile != null && tokenizer.hasMoreTokens()) {
			String jarPath = tokenizer.nextToken();
			WRDResourceUtil.linkMappedLocationToJar(resource, jarPath, jarFile); 
		}
	}

	/**
	 * A generated part may be a file or, if no file exists at that path, an extensionless folder.
	 */
	private static void regenerateGenLinks(IFile fileKey, IPath token) {
		IFile fileValue = getFile(token);
		if (fileValue != null && fileValue.exists()) {			
			WRDResourceUtil.linkGeneratedPart(fileKey, fileValue);
		}
		else {
			IContainer container = getContainer(token);
			if (container != null && container.exists())
				WRDResourceUtil.linkGeneratedPart(fileKey, container);			
		}
	}

	/**
	 * Mapped locations are restored only when the target file still exists.
	 */
	private static void regenerateMapLinks(IFile fileKey, IPath token) {
		IFile fileValue = getFile(token);
		if (fileValue != null && fileValue.exists()) {	
			WRDResourceUtil.linkMappedLocation(fileKey, fileValue);
		}
	}

	/**
	 * Paths with one segment name a project rather than a file, so no file handle is built for
	 * them.
	 */
	private static IFile getFile(IPath path) {
		if (path.segmentCount() > 1) {
			return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		}
		return null;
	}

	/**
	 * Only extensionless paths are treated as folders, so "/P/out" gives a folder and "/P/a.jar"
	 * gives null.
	 */
	private static IContainer getContainer(IPath path) {
		if (path.getFileExtension() == null) {
			return ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.ISaveParticipant#doneSaving(org.eclipse.core.resources.ISaveContext)
	 */
	public void doneSaving(ISaveContext context) {
		// Once a full save has finished, the files of the previous save number are deleted and the
		// current ones are kept for the next load. Other save kinds wrote no files, and their
		// previous save number names the current ones, so they delete nothing. Deleting a file that
		// does not exist has no effect.
		if (context.getKind() != ISaveContext.FULL_SAVE) {
			return;
		}
		String mapsFileName = MAPFILE_BASE+Integer.toString(context.getPreviousSaveNumber());
		File mapsFile = ResourcePlugin.getDefault().getStateLocation().append(mapsFileName).toFile();
		mapsFile.delete();
		String gensFileName = GENFILE_BASE+Integer.toString(context.getPreviousSaveNumber());
		File gensFile = ResourcePlugin.getDefault().getStateLocation().append(gensFileName).toFile();
		gensFile.delete();
		String jarsFileName = JARFILE_BASE+Integer.toString(context.getPreviousSaveNumber());
		File jarsFile = ResourcePlugin.getDefault().getStateLocation().append(jarsFileName).toFile();
		jarsFile.delete();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.ISaveParticipant#prepareToSave(org.eclipse.core.resources.ISaveContext)
	 */
	public void prepareToSave(ISaveContext context) throws CoreException {
		// nothing to do in this method
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.ISaveParticipant#rollback(org.eclipse.core.resources.ISaveContext)
	 */
	public void rollback(ISaveContext context) {
		// nothing to do in this method
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.ISaveParticipant#saving(org.eclipse.core.resources.ISaveContext)
	 */
	public void saving(ISaveContext context) throws CoreException {
		// Other save kinds write nothing, so load keeps using the last full save's files.
		if (context.getKind() != ISaveContext.FULL_SAVE) {
			return;
		}
				
		// Names use this save's number, which load will see again as the restored state's save
		// number.
		String mapsFileName = MAPFILE_BASE+Integer.toString(context.getSaveNumber());
		File mapsFile = ResourcePlugin.getDefault().getStateLocation().append(mapsFileName).toFile();
		String genFileName = GENFILE_BASE+Integer.toString(context.getSaveNumber());
		File genFile = ResourcePlugin.getDefault().getStateLocation().append(genFileName).toFile();
		String jarLocFileName = JARFILE_BASE+Integer.toString(context.getSaveNumber());
		File jarLocFile = ResourcePlugin.getDefault().getStateLocation().append(jarLocFileName).toFile();		
		
		// Kept outside the try so the finally block can close whichever streams were opened.
		FileOutputStream osMaps = null;
		FileOutputStream osGens = null;
		FileOutputStream osJars = null;
		try {
			osMaps = new FileOutputStream(mapsFile);
			osGens = new FileOutputStream(genFile);	
			osJars = new FileOutputStream(jarLocFile);			
			// Writes all three files in one pass over the adapters.
			traverseAdapters(osMaps,osGens,osJars);				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Tells the platform this component took part, so this save number is kept and given
			// back to load.
			context.needSaveNumber();
			try {
				if (osMaps != null)
				{
					osMaps.flush();
					osMaps.close();						
				}
				if (osGens != null)
				{
					osGens.flush();
					osGens.close();
				}
				if (osJars != null)
				{
					osJars.flush();
					osJars.close();
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one properties table per link kind and stores each to its stream; an adapter with no
	 * links of a kind adds no entry to that table.
	 */
	private void traverseAdapters(FileOutputStream osMaps, FileOutputStream osGens, FileOutputStream osJars) {	
		Collection adapters = WRDResourceAdapter.getAdapters();
		Iterator i = adapters.iterator();
		Properties mapProps = new Properties();
		Properties genProps = new Properties();
		Properties jarProps = new Properties();
		while (i.hasNext()) {
			WRDResourceAdapter adapter = (WRDResourceAdapter)i.next();		
			
			// The key is the adapter's resource full path in OS form, which doLoad turns back into
			// a workspace file.
			String key = adapter.getResource().getFullPath().toOSString();
			
			IResource[] mappedParts = adapter.getMappedLocations();
			String mapValue = new String();
			for (int j = 0; j < mappedParts.length; j++) {
				String resourcePath = mappedParts[j].getFullPath().toOSString();
				mapValue += resourcePath;
				// A separator goes between entries only, so two parts give "P1;P2" with no
				// trailing ";".
				if ( ((j+1) != mappedParts.length))
				{
					mapValue += ";"; //$NON-NLS-1$
				}
			}
			
			// Empty lists are left out, so load sees no key for them.
			if (adapter.getMappedLocations().length > 0) {
				mapProps.put(key, mapValue);
			}
			
			IResource[] generatedParts = adapter.getGeneratedParts();
			String genValue = new String();
			for (int j = 0; j < generatedParts.length; j++) {
				String resourcePath = generatedParts[j].getFullPath().toOSString();
				genValue += resourcePath;
				if ( ((j+1) != generatedParts.length))
				{
					genValue += ";"; //$NON-NLS-1$
				}
			}
			
			if (adapter.getGeneratedParts().length > 0) {
				genProps.put(key, genValue);
			}
			
			// Each row holds a destination in column 0 and a jar path in column 1.
			String[][] jarMaps = adapter.getJarMappedLocations();
			if (jarMaps != null)
			{
				String jarValue = new String();
				for (int j = 0; j < jarMaps.length; j++) {
					String jarFilePath = jarMaps[j][1];
					String destinationPath = jarMaps[j][0];
					// The jar path comes first so that regenerateJarLinks reads the destination as
					// the token that follows it. All rows go into one value.
					jarValue += jarFilePath+";"+destinationPath; //$NON-NLS-1$
					if ( ((j+1) != jarMaps.length))
					{
						jarValue += ";"; //$NON-NLS-1$
					}
				}
				// Unlike the other two kinds, a non-null jar array is stored even when it has no
				// rows, giving an empty value.
				jarProps.put(key, jarValue);
			}			
		}
					
		// Each table is written with a header comment; an error is printed and the files stay as
		// far as they got.
		try {
			mapProps.store(osMaps,Messages.WRDResourceAdapterSaveParticipant_Resource_Mappings);
			genProps.store(osGens,Messages.WRDResourceAdapterSaveParticipant_Resource_Generations);		
			jarProps.store(osJars,Messages.WRDResourceAdapterSaveParticipant_Jar_Mappings);				
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
