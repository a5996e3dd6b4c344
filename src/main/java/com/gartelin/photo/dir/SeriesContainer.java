package com.gartelin.photo.dir;

import com.gartelin.photo.dir.persist.PersistException;
import com.gartelin.photo.dir.persist.PersistFactory;
import com.gartelin.photo.settings.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Manages the series containers, i.e. directories whose sub-directories are the series, and the series found in them.
 * 
 */
public class SeriesContainer {

	private Settings m_settings;
	private List<String> m_seriesContainerNames;
	private List<DirectoryObject> m_seriesDirectories;
	private List<DirectoryObject> m_loadedSeriesDirectories;

	/**
	 * Creates the container and adds the series containers named in the settings.
	 * 
	 * @param settings The settings to be used.
	 */
	public SeriesContainer( Settings settings ) {
		m_settings = settings;

		m_seriesContainerNames = new ArrayList<String>( 25 );
		m_seriesDirectories = new ArrayList<DirectoryObject>( 25 );
		m_loadedSeriesDirectories = new ArrayList<DirectoryObject>( 25 );

		// Load preferences
		Iterator<String> iter = m_settings.getSeriesContainerNameIterator();
		while ( iter.hasNext() ) {
			try {
				addSeriesContainer( iter.next() );
			} catch ( PersistException exc ) {
				// A container that is not a directory is left out; the later ones are still added.
				exc.log();
			}
		}
	}

	/**
	 * Removes all series containers, thus after this method there are no series anymore.
	 */
	public void clearSeriesContainers() {
		m_seriesContainerNames.clear();
		m_seriesDirectories.clear();
		m_loadedSeriesDirectories.clear();
	}

	/**
	 * Returns true if there are any series directories.
	 * 
	 * @return Returns true if there are any series directories.
	 */
	public boolean hasSeriesDirectories() {
		return m_seriesDirectories.size() > 0;
	}

	/**
	 * Returns true if the passed directory object is a series, i.e. one of the known sub-directories of the series
	 * containers.
	 * 
	 * @param dirObj The directory to be checked.
	 * @return True if the directory is a series, false otherwise.
	 */
	public boolean isSeriesDirectory( DirectoryObject dirObj ) {
		return ( m_seriesDirectories.contains( dirObj ) );
	}

	/**
	 * Retrieves local series from the passed container. Sub-directories starting with ".", "_", "x_" or "x-" are skipped.
	 * 
	 * @param containerDirName The container directory to scan.
	 */
	private void getSeriesFromContainer( String containerDirName ) throws PersistException {
		File dir = new File( containerDirName );

		// list() returns null when the path is not a readable directory, and the container then
		// adds no series.
		String[] dirNames = dir.list();
		if ( dirNames == null ) {
			return;
		}

		for ( int i = 0; i < dirNames.length; i++ ) {
			String str = dirNames[i].toLowerCase();
			// The prefixes are tested on the lower-cased name, so "X_" and "X-" are skipped too.
			if ( str.startsWith( "." ) || str.startsWith( "_" ) || str.startsWith( "x_" ) || str.startsWith( "x-" ) ) {
				continue;
			}
			File f = new File( dir, dirNames[i] );
			if ( f.isDirectory() ) {
				// Series are created without a parent, so they are the top-level objects that
				// loadSeries, saveSeries and saveSeriesForWeb walk up to.
				DirectoryObject de = new DirectoryObject( f.getAbsolutePath(), null );
				m_seriesDirectories.add( de );
			}
		}
	}

	/**
	 * Merges the passed series containers into the existing series container list. Container names not in the passed list
	 * are removed, names not yet known are added.
	 * 
	 * @param seriesContainerNames The series container to be merged.
	 */
	public void mergeSeriesContainers( List<String> seriesContainerNames ) throws PersistException {
		// Remove old
		List<String> toDelete = new ArrayList<String>( m_seriesContainerNames.size() );
		Iterator<String> iter = m_seriesContainerNames.iterator();
		while ( iter.hasNext() ) {
			String name = iter.next();
			if ( !seriesContainerNames.contains( name ) ) {
				toDelete.add( name );
			}
		}
		// Series of removed containers stay in the series list until refresh() rescans.
		m_seriesContainerNames.removeAll( toDelete );

		// Add new
		iter = seriesContainerNames.iterator();
		while ( iter.hasNext() ) {
			String name = iter.next();
			if ( !m_seriesContainerNames.contains( name ) ) {
				// A name that is not a directory throws here; the removals are already applied and
				// later names are not added.
				addSeriesContainer( name );
			}
		}
	}

	/**
	 * Scans the passed containerDirName for series, which are then added to the valid and known series.
	 * 
	 * @param containerDirName The container directory to scan.
	 * @throws PersistException If the container is not a directory.
	 */
	public void addSeriesContainer( String containerDirName ) throws PersistException {
		File dir = new File( containerDirName );
		if ( !dir.isDirectory() ) {
			throw new PersistException( 5, containerDirName, null, "Not a directory" );
		}

		// The name is recorded only after the directory check passes.
		m_seriesContainerNames.add( containerDirName );

		getSeriesFromContainer( containerDirName );
	}

	/**
	 * Load series if not already loaded.
	 * 
	 * @param seriesDir The series directory.
	 */
	public void ensureLoaded( DirectoryObject seriesDir ) {
		if ( m_loadedSeriesDirectories.contains( seriesDir ) ) {
			return;
		}

		try {
			loadSeries( seriesDir );
		} catch ( Exception e ) {
			// The series stays marked as not loaded, and its error flag keeps saveSeries from
			// overwriting the metadata that could not be read with what little was loaded.
			seriesDir.setError();
			return;
		}

		// A series is marked only after a successful load, so a failed series is tried again on
		// the next call.
		m_loadedSeriesDirectories.add( seriesDir );
	}

	/**
	 * Scans all containers again for new or deleted series.
	 */
	public void refresh() throws PersistException {
		// Loaded marks are dropped as well, so every series loads again on its next ensureLoaded.
		m_seriesDirectories.clear();
		m_loadedSeriesDirectories.clear();

		Iterator<String> iter = m_seriesContainerNames.iterator();
		while ( iter.hasNext() ) {
			getSeriesFromContainer( iter.next() );
		}
	}

	/**
	 * Returns the relative path from "from" to "to". This function expects that both paths are relative to a common root.
	 * 
	 * @param from The base path the "to" path is relative to.
	 * @param to The target path.
	 * @return The relative path from "from" to "to", or null if there is no common directory.
	 */
	public String getRelativePath( String from, String to ) {
		// Accept both separators at first, and harmonize them later
		if ( File.separatorChar != '\\' ) {
			from = from.replace( '\\', File.separatorChar );
			to = to.replace( '\\', File.separatorChar );
		}
		if ( File.separatorChar != '/' ) {
			from = from.replace( '/', File.separatorChar );
			to = to.replace( '/', File.separatorChar );
		}

		// Search for first different character from start
		int i = 0;
		// The comparison ignores case. With '/' as separator, "p/a/b" and "p/c/d.jpg" first differ
		// at index 2. The result is "../../c/d.jpg" if from is an existing directory, else
		// "../c/d.jpg".
		for ( ; i < from.length() && i < to.length(); i++ ) {
			if ( Character.toLowerCase( from.charAt( i ) ) != Character.toLowerCase( to.charAt( i ) ) ) {
				break;
			}
		}

		// No difference?
		if ( i >= from.length() ) {
			if ( i >= to.length() ) {
				return "";
			} else {
				// Here from is a whole directory prefix of to: "p/a" and "p/a/x.jpg" give "x.jpg".
				if ( to.charAt( i ) == File.separatorChar ) {
					// Also a directory separator -> ignore up to here
					return to.substring( i + 1 );
				}
				// i is behind equal portion of to, go one back where from and to diff
				i--;
			}
		}

		// Go back to the last separator within the common part; if there is none
		// (or only at the first char), no relative path can be built
		for ( ; i >= 0 && from.charAt( i ) != File.separatorChar; i-- ) {
		}
		// If the common part has no separator, or has one only at index 0 as in "/a" versus "/b",
		// the result is null.
		if ( i <= 0 ) {
			return null;
		}
		// Count the directories of from below the common part
		i++; // Point to char after separator
		StringTokenizer st = new StringTokenizer( from.substring( i ), File.separator );
		int numDiffFrom = st.countTokens();
		// If from does exist, and it's a directory, use it, otherwise count only up to previous
		File fromFile = new File( from );
		// The last component of from is counted only if from exists as a directory; otherwise it
		// is treated as a file.
		if ( !fromFile.isDirectory() ) {
			numDiffFrom--;
		}

		// Build relative path progressively
		String retPath = "";
		for ( ; numDiffFrom > 0; numDiffFrom-- ) {
			retPath += ".." + File.separatorChar;
		}

		// Check if anything of to is left after the common part
		if ( i >= to.length() ) {
			// No more -> drop the trailing separator
			if ( retPath.length() > 0 && retPath.endsWith( File.separator ) ) {
				return retPath.substring( 0, retPath.length() - 1 );
			} else {
				return retPath;
			}
		} else {
			return retPath + to.substring( i );
		}
	}

	public String getTitle() {
		return m_settings.get( "gallery.title" );
	}

	public String getDescription( boolean bAsHTML, String pClass ) {
		String desc = m_settings.get( "gallery.description" );
		if ( desc.length() == 0 ) {
			return "";
		}

		// This creates an html <p> out of two or more \n
		if ( bAsHTML ) {
			if ( pClass != null && pClass.length() > 0 ) {
				pClass = " class=\"" + pClass + "\"";
			} else {
				pClass = "";
			}

			// Runs of two or more line feeds become an opening <p> tag with the optional class,
			// while single line feeds stay. For example, "A\n\nB" with class "x" gives A<p
			// class="x">B.
			desc = desc.replaceAll( "\\n\\n+", "<p" + pClass + ">" );
		}
		return desc;
	}

	/**
	 * Returns the series directories as an array, after dropping those that no longer exist.
	 * 
	 * @return All directory objects as an array.
	 */
	public DirectoryObject[] getSeriesDirectories() {
		if ( m_seriesDirectories.size() == 0 ) {
			return new DirectoryObject[0];
		}

		// Remove all which don't exist locally anymore
		List<DirectoryObject> inv;
		inv = new ArrayList<DirectoryObject>( 10 );
		Iterator<DirectoryObject> dirIter = m_seriesDirectories.iterator();
		// Missing series are collected first and removed afterwards, so the list is not changed
		// while it is being iterated. They stay removed until refresh().
		while ( dirIter.hasNext() ) {
			DirectoryObject series = dirIter.next();

			File f = new File( series.getFullPath() );
			if ( !f.isDirectory() ) {
				inv.add( series );
			}
		}
		dirIter = inv.iterator();
		while ( dirIter.hasNext() ) {
			m_seriesDirectories.remove( dirIter.next() );
		}

		// Return as array
		DirectoryObject[] entries = new DirectoryObject[m_seriesDirectories.size()];

		int i = 0;
		dirIter = m_seriesDirectories.iterator();
		while ( dirIter.hasNext() ) {
			entries[i++] = dirIter.next();
		}

		return entries;
	}

	/**
	 * Loads the meta data from the provided directory object. If the directory object is not the top-level directory, then the parents are traversed up to the top-level, from where the full series is then loaded.
	 * 
	 * @param dirObj The direcotry to be loaded.
	 */
	public void loadSeries( DirectoryObject dirObj ) throws PersistException {
		// This walks up to the top-level object; only a known series passes the following check.
		for ( ; dirObj.getParent() != null; ) {
			dirObj = (DirectoryObject) dirObj.getParent();
		}

		if ( !isSeriesDirectory( dirObj ) ) {
			throw new PersistException( 1, dirObj, null, "Not a series directory" );
		}

		// The top-level series is cleared and then loaded as a whole.
		dirObj.clear();
		PersistFactory.getPersist( m_settings ).load( dirObj );
	}

	/**
	 * Save the meta data to the passed directory object.
	 * 
	 * @param dirObj The directory where to save the metadata to.
	 * @param bForce Force saving.
	 */
	public void saveSeries( DirectoryObject dirObj, boolean bForce ) throws PersistException {
		// Saving always starts from the top-level series, as loading does.
		for ( ; dirObj.getParent() != null; ) {
			dirObj = (DirectoryObject) dirObj.getParent();
		}

		if ( !isSeriesDirectory( dirObj ) ) {
			throw new PersistException( 3, dirObj, null, "Not a series directory" );
		}
		if ( dirObj.isError() ) {
			throw new PersistException( 3, dirObj, null, "Its metadata could not be loaded" );
		}
		PersistFactory.getPersist( m_settings ).save( dirObj, bForce );
	}

	/**
	 * Save the meta data of the series for the web.
	 * 
	 * @param dirObj The directory where to save the metadata to.
	 */
	public void saveSeriesForWeb( DirectoryObject dirObj ) throws PersistException {
		for ( ; dirObj.getParent() != null; ) {
			dirObj = (DirectoryObject) dirObj.getParent();
		}

		if ( !isSeriesDirectory( dirObj ) ) {
			throw new PersistException( 3, dirObj, null, "Not a series directory" );
		}
		PersistFactory.getPersist( m_settings ).saveForWeb( dirObj );
	}
}
