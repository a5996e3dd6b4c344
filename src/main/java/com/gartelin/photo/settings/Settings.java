/*
 * Keeps application settings as string properties read from a file, with typed accessors for ints,
 * booleans and rectangles, plus a separate ordered list of series container directories. The
 * constructor resolves the file path, seeds a default, loads the file and moves the numbered
 * series container entries out of the properties into that list. save() writes them back as
 * numbered keys into a copy of the properties, drops empty values and stores the copy to the same
 * file. A failed load is silent and leaves only the defaults.
 */
package com.gartelin.photo.settings;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class Settings
{
    public static final int EXPDEFAULT_MAINIMG_LENGTH        = 600;
    public static final int EXPDEFAULT_MAINIMG_MAX_WIDTH     = 700;
    public static final int EXPDEFAULT_MAINIMG_MAX_HEIGHT    = 450;
    public static final int EXPDEFAULT_MAINIMG_QUALITY       = 85;

    public static final int EXPDEFAULT_INDEXIMG_LENGTH       = 200;
    public static final int EXPDEFAULT_INDEXIMG_QUALITY      = 75;
    public static final String DEFAULT_COPYRIGHT_STRING      = "\u00A9 ${year}";

    public static final String METADEFAULT_XML_ENCODING      = "ISO-8859-1";

    public static final String GALLERY_TITLE                 = "gallery.title";
    public static final String GALLERY_DESCRIPTION           = "gallery.description";
    public static final String GALLERY_COPYRIGHT             = "gallery.copyright";

    /**
     * Prefix for the numbered keys series.container.1, series.container.2 and so on; these keys
     * exist only on disk, because in memory the directories live in m_seriesContainerNames.
     */
    public static final String SERIES_CONTAINER_PREFIX       = "series.container.";

    public static final String EXPORT_DIRECTORY              = "export.dir";

    public static final String EXPORT_MAINIMG_LENGTH         = "export.mainimg.length";
    public static final String EXPORT_MAINIMG_MAX_WIDTH      = "export.mainimg.max_width";
    public static final String EXPORT_MAINIMG_MAX_HEIGHT     = "export.mainimg.max_height";
    public static final String EXPORT_MAINIMG_QUALITY        = "export.mainimg.quality";

    public static final String EXPORT_INDEXIMG_LENGTH        = "export.indeximg.length";
    public static final String EXPORT_INDEXIMG_QUALITY       = "export.indeximg.quality";

    public static final String EXPORT_USE_IMAGE_MAGICK       = "export.use_magick";

    public static final String METADATA_SAVE_XML             = "metadata.save.xml";
    public static final String METADATA_SAVE_ENCODING        = "metadata.save.xml.encoding";
    public static final String METADATA_EXPORT_XML           = "metadata.export.xml";
    public static final String METADATA_EXPORT_ENCODING      = "metadata.export.xml.encoding";

    private File                m_settingsFile;
    private Properties          m_properties;
    /**
     * Ordered list of container directories without duplicates, kept outside m_properties so that
     * save() can renumber it.
     */
    private ArrayList<String>   m_seriesContainerNames;

    public Settings(String settingsFileName)
    {
        m_settingsFile = new File(settingsFileName);
        // A relative name that does not exist in the working directory is resolved against
        // user.home, so a missing "photo.ini" becomes photo.ini in the home directory; an absolute
        // path is kept even when the file is missing.
        if( !( m_settingsFile.exists() ) && !( m_settingsFile.isAbsolute() ) )
        {
            m_settingsFile = new File(System.getProperty("user.home"), settingsFileName);
        }
        m_properties = new Properties();
        m_seriesContainerNames = new ArrayList<String>();

        // Set before loading so that a value in the file overrides it; if the file cannot be read,
        // this default remains.
        setInt(EXPORT_USE_IMAGE_MAGICK, 1);

        try (FileInputStream in = new FileInputStream(m_settingsFile))
        {
            m_properties.load(in);
            // Scans keys 1, 2, 3 and so on until the first missing or empty one, so if keys 1 and
            // 3 exist but 2 does not, the scan stops after 1 and key 3 stays a plain property.
            for( int i = 1; true; ++i )
            {
                String name = SERIES_CONTAINER_PREFIX + i;
                String dir = get(name);
                if( dir == null || dir.length() == 0 )
                {
                    break;
                }
                // Removed so that save() can rebuild the numbered keys from the list without stale
                // leftovers.
                m_properties.remove(name);
                addSeriesContainer(dir); // add it separately to the list
            }
        }
        catch( Exception exc )
        {
        }
    }

    public Iterator<String> getSeriesContainerNameIterator()
    {
        // The iterator runs over the live list, so calling its remove() changes the stored
        // containers.
        return m_seriesContainerNames.iterator();
    }

    public void addSeriesContainer(String containerDirName)
    {
        // A name equal to one already listed is ignored, so the first position wins.
        if( !( m_seriesContainerNames.contains(containerDirName) ) )
        {
            m_seriesContainerNames.add(containerDirName);
        }
    }

    public String get(String name)
    {
        final String val = m_properties.getProperty(name);
        // A missing key yields "" rather than null, so callers cannot tell a missing key from an
        // empty one.
        return ( val != null ) ? val : "";
    }

    public String get(String name, String defaultValue)
    {
        String val = get(name);
        // An empty stored value falls back to defaultValue just as a missing one does.
        return (val.length() > 0) ? val : defaultValue;
    }

    public void set(String name, String val)
    {
        // Null is stored as "" and other values are trimmed, so " a " becomes "a"; save() drops
        // empty values.
        m_properties.setProperty(name, (val != null) ? val.trim() : "");
    }

    public void remove(String name)
    {
        m_properties.remove(name);
    }

    public int getInt(String name, int defaultValue)
    {
        try
        {
            String val = m_properties.getProperty(name);
            if( val == null )
            {
                return defaultValue;
            }
            // Parses the raw stored text, so a non-numeric value such as "12px" falls through to
            // the catch and returns defaultValue.
            return Integer.parseInt(val);
        }
        catch( Exception exc )
        {
            return defaultValue;
        }
    }

    public void setInt(String name, int val)
    {
        m_properties.setProperty(name, Integer.toString(val));
    }

    public boolean getBoolean(String name, boolean defaultValue)
    {
        try
        {
            String val = m_properties.getProperty(name);
            if( val != null && val.length() > 0 )
            {
                // Only the first character is checked, case-insensitively: "Yes", "True" and "1"
                // give true, while "no", "0" and "x" give false.
                char ch = Character.toLowerCase(val.charAt(0));
                if( ch == 't' || ch == 'y' || ch == '1' )
                {
                    return true;
                }
                return false;
            }
            return defaultValue;
        }
        catch( Exception exc )
        {
            return defaultValue;
        }
    }

    public void setBoolean(String name, boolean val)
    {
        m_properties.setProperty(name, val ? "true" : "false");
    }

    public Rectangle getRect(String name)
    {
        String valStr = m_properties.getProperty(name);
        if( valStr == null )
        {
            return null;
        }
        // Expects "x,y,width,height", so "10,20,300,200" gives x 10, y 20, width 300 and height
        // 200; fewer than four tokens gives null, and tokens past the fourth are ignored.
        StringTokenizer tok = new StringTokenizer(valStr, ",");
        if( tok.countTokens() < 4 )
        {
            return null;
        }
        try
        {
            Rectangle rect = new Rectangle();
            rect.x = Integer.parseInt(tok.nextToken());
            rect.y = Integer.parseInt(tok.nextToken());
            rect.width = Integer.parseInt(tok.nextToken());
            rect.height = Integer.parseInt(tok.nextToken());
            return rect;
        }
        catch( Exception exc )
        {
            return null;
        }
    }

    public void setRect(String name, Rectangle rect)
    {
        // Writes the comma-separated form that getRect parses back.
        m_properties.setProperty(name, Integer.toString(rect.x) + "," + rect.y + "," +
                                 rect.width + "," + rect.height);
    }

    public String[] getUsedPropertyNames()
    {
        // Series container names are not included, because the constructor removed their keys
        // during loading.
        return m_properties.keySet().toArray(new String[0]);
    }

    public void save()
    {
    	try {
	        Properties props = new Properties();
	        // Works on a copy so that adding numbered keys and pruning empty values leave the
	        // in-memory state unchanged.
	        props.putAll(m_properties);
	
	        if( !( m_seriesContainerNames.isEmpty() ) )
	        {
	            int count = m_seriesContainerNames.size();
	            // Renumbers from 1 in list order, so the stored keys never have gaps.
	            for( int i = 1; i <= count; ++i )
	            {
	                props.setProperty(SERIES_CONTAINER_PREFIX + i, m_seriesContainerNames.get(i - 1));
	            }
	        }
	
	        // Drop properties with empty values before storing.
	        try
	        {
	            Iterator<Object> iter = props.keySet().iterator();
	            while( iter.hasNext() )
	            {
	                String name = iter.next().toString();
	                String val = props.getProperty(name);
	                if( val == null || val.length() == 0 )
	                {
	                    // Removing through the key-set iterator deletes the entry from props
	                    // itself.
	                    iter.remove();
	                }
	            }
	        }
	        catch( Exception exc )
	        {
	        }
	
	        try (FileOutputStream out = new FileOutputStream(m_settingsFile))
	        {
	            // Overwrites the whole file, and the second argument becomes the header comment;
	            // any failure in save is printed rather than thrown.
	            props.store(out, "J Photo-Explorer Settings");
	        }
    	} catch (Exception exc) {
    		exc.printStackTrace();
    	}

    }

}
