package com.gartelin.photo.dir;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Abstract superclass for FileObject and DirectoryObject.
 */
public abstract class AbstractFSObject
{
	/** name of the title property */
	public static final String TITLE = "title";
	/** name of the subtitle property */
	public static final String SUBTITLE = "subtitle";
	/** name of the href property */
	public static final String HREF = "href";
	/** name of the date property */
	public static final String DATE = "date";
	/** name of the date-begin property */
	public static final String DATE_BEGIN = "date-begin";
	/** name of the date-end property */
	public static final String DATE_END = "date-end";
	/** name of the location property */
	public static final String LOCATION = "location";
	/** name of the description property */
	public static final String DESCRIPTION = "description";
	/** name of the remark property */
	public static final String REMARK = "remark";
	/** prefix for the name of references*/
	public static final String REFERENCE = "reference:";
	
	/** parent object of this object; may be null */
	protected AbstractFSObject m_parent;
	/** list of user data (title, description, date, location, etc.) */
	protected HashMap<String, String> m_properties;
	/** file name of this object; the root object holds its full path */
	protected String m_fileName;
	/** only the name part of the file name of this object */
	protected String m_fileNamePart;
	/** this object is only a pseudo-file */
	protected boolean m_isReference;
	/** cached modification date of the file */
	protected Calendar m_lastModified;
	/** false if object should not be exported */
	protected boolean m_bToExport;
	/** JPEG conversion quality of this object */
	protected int m_jpegQuality;    	
	
	/**
	 * Creates an empty abstract file system object.
	 * @param parentObj		Abstract directory object parent to this file system object.
	 */ 
	public AbstractFSObject(AbstractFSObject parentObj) 
	{
		// A quality of 0 means inherit from the parent. A null modification date means it has not
		// been read yet.
		m_parent = parentObj;
		m_properties = new HashMap<>(10);
		m_fileNamePart = "";
		m_fileName = "";
		m_isReference = false;
		m_lastModified = null;
		m_bToExport = true;
		m_jpegQuality = 0;
	}

	/**
	 * Returns the parent abstract file system object of this abstract file system object.
	 */
	public AbstractFSObject getParent()
	{
		return m_parent;
	}

	/**
	 * Returns true if this object is a reference and its title, description,
	 * subtitle and href are empty.
	 */
	public boolean isEmpty()
    {
		// Only references can be empty. The title is read without guessing.
		if (!isReference()) return false;
		if (getTitle(false).length() == 0 
		        && get(DESCRIPTION).length() == 0 
		        && get(SUBTITLE).length() == 0
                && get(HREF).length() == 0)
			return true;
		return false;
    }

	/**
	 * Returns true, if this object doesn't represent a real file.
	 */
	public boolean isReference()
	{
		return m_isReference;
	}

	/**
	 * Sets whether this object is only a reference.
	 * A reference has no file name.
	 */
	public void setReference(boolean bIsRef)
	{
		m_isReference = bIsRef;
		if (m_isReference)
		{
			// A reference's name part is the REFERENCE prefix, and its file name is cleared
			// without any disk rename.
			setFileNamePart(REFERENCE);
			setFileName("", false);
		}
		else setFileNamePart("");
	}

	/**
	 * Returns the full path of this object on the local filesystem.
	 */
	public String getFullPath()
	{
		// An empty file name yields "" even below a parent. The root holds its full path, which
		// ends the recursion.
		String name = m_fileName;
		if (name.length() == 0) return "";
		if (getParent() != null) return getParent().getFullPath() + File.separator + name;
		return name;
	}	
	
	/**
	 * Returns the path of this object relative to the root directory.
	 * @param bIncludeSeriesName <i>true</i>, if the file name in the current series directory should be returned.
	 */
	public String getPath(boolean bIncludeSeriesName)
	{
		// The root contributes its own name only with bIncludeSeriesName. It does so through
		// getFileName, which a DirectoryObject root shortens to its last segment. Example: root
		// "/photos/2020_Trip" with child "a.jpg" gives "2020_Trip/a.jpg" with the flag and "a.jpg"
		// without.
		if (m_fileName.equals("") && getParent() == null)
			return "";
		
		if (getParent() != null) {
			String path = getParent().getPath(bIncludeSeriesName);
			if (path != null && path.length() > 0)
				path += File.separator;
			return path + m_fileName;
		}
		else if (bIncludeSeriesName) return getFileName();
		else return "";
	}

	/**
	 * Returns the file name of this file system object.
	 */
	public String getFileName()
	{
		return m_fileName;
	}
	
	/**
	 * Die Methode liefert das Modifikationsdatum einer Datei oder null zurück.
	 */
	public Calendar getModDateTime()
	{
	    // The date is cached after the first successful read. Null results (empty path, missing
	    // file, lastModified of 0) are not cached and are retried on the next call.
	    if (m_lastModified != null)
	        return m_lastModified; 
	    
	    if (getFullPath().length() == 0)
	    	return null;
	    File f = new File(getFullPath());
	    if (!f.exists())
	    	return null;
	    
	    long modTime = f.lastModified();
	    if (modTime == 0)
	    	return null;
	    m_lastModified = Calendar.getInstance();
	    m_lastModified.setTimeInMillis(modTime);
	    return m_lastModified;
	}

    /**
     * Indexed by month - 1, so months must be 1 to 12.
     */
    private static final String[] monthNames = { "January", "February", "March", 
        "April", "May", "June", "July", "August", "September", "October", "November", "December" };
    
	/**
	 * Liefert das Änderungsdatum der Datei als formatierten Text.
	 */
    public String getModDateTimeString(boolean bShort)
    {
		Calendar cal = getModDateTime(); 
		if (cal == null)
			return "";

        // Calendar.MONTH is zero-based, hence the +1. Short form example: "05.03.2021 (09:07)".
        int min = cal.get(Calendar.MINUTE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        String str = " (" + (hour <= 9 ? "0" : "") + hour + ":" 
    	 	+ (min <= 9 ? "0" : "") + min + ")";
        if (bShort) {
        	str = (day <= 9 ? "0" : "") + day + "."
        		+ (month <= 9 ? "0" : "") + month + "." + year + str;
        	return str;
        }
        return day + " " + " " + monthNames[month - 1] + ", " + year + str;
    }

    /**
     * Returns the formatted date, an empty string for an empty date,
     * or the unchanged string if it can't be parsed.
     * @param dateString date in the form year-month-day-hour-min-sec
     */
    public String expandDate(String dateString, boolean bShort)
    {
    	// Fields are separated by "-". Missing fields stay 0, and zero fields are left out.
    	// Example: "2021-03-05-14-30" gives "05.03.2021" in short form and "5 March, 2021 (14:30)"
    	// in long form. A time appears only when the hour is above 0, and seconds only when above
    	// 0.
    	if (dateString.length() == 0)
    		return "";
		int year = 0, month = 0, day = 0, hour = 0, min = 0, sec = 0;
		StringTokenizer tokens = new StringTokenizer(dateString, "-");
		try {
			if (tokens.hasMoreTokens())
				year = Integer.parseInt(tokens.nextToken());
			if (tokens.hasMoreTokens())
				month = Integer.parseInt(tokens.nextToken());
			if (tokens.hasMoreTokens())
				day = Integer.parseInt(tokens.nextToken());
			if (tokens.hasMoreTokens())
				hour = Integer.parseInt(tokens.nextToken());
			if (tokens.hasMoreTokens())
				min = Integer.parseInt(tokens.nextToken());
			if (tokens.hasMoreTokens())
				sec = Integer.parseInt(tokens.nextToken());
		} catch (Exception e) {
			// Any non-numeric field returns the input unchanged.
			return dateString;
		}
		String str = "";
		if (bShort) {
			if (day > 0)
				str += (day <= 9 ? "0" : "") + day + ".";
			if (month > 0)
				str += (month <= 9 ? "0" : "") + month + ".";
			if (year > 0)
				str += year;
			return str;
		}
		// A month above twelve has no name, so the long form returns such a date unchanged.
		if (month > 12)
			return dateString;
		if (day > 0) str += day + " ";
		if (month > 0) str += monthNames[month-1];
		if (day > 0) str += ", ";
		else str += " ";
		if (year > 0) str += year;
		if (hour > 0) {
			str += " (" + (hour <= 9 ? "0" : "") + hour + ":" + (min <= 9 ? "0" : "") + min;
			if (sec > 0)
				str += ":" + (sec <= 9 ? "0" : "") + sec;
			str += ")";
		}
		return str; 
    }
    
    /**
     * Returns a formatted file size string.
     * @return always <i>null</i> in this implementation
     */
    public String getFileSizeStr(boolean bInKB) 
    {
    	// This base implementation always returns null.
    	return null;
    }

	/**
	 * Returns the begin date.
	 * For directories without a begin date, a leading four-digit year in the
	 * directory name is used.
	 */
	public String getBeginDate(boolean bExpanded)
    {
		// Only directories derive a begin date from their name: "2019_Holiday" yields "2019". This
		// is stored as DATE_BEGIN, so this getter can add a property.
		String dateString = get(DATE_BEGIN);
		if ((dateString == null || dateString.length() == 0) && this instanceof DirectoryObject
			&& getFileName() != null && getFileName().matches("^[0-9]{4}[-_ ].*")) {
			dateString = getFileName().substring(0, 4);
			set(DATE_BEGIN, dateString);
		}
		if (!bExpanded)
			return dateString;
		return expandDate(dateString, false);
    }

	/**
	 * Returns the year of the begin date, or the parent's year if none is set.
	 * May return null.
	 */
    public Integer getYear()
    {
		Integer val = null;
		String str = getBeginDate(false);
		if (str != null && str.length() > 0) {
			// The first "-"-separated field is taken, e.g. "2019-07" gives 2019. A non-numeric
			// first field throws NumberFormatException here. Without a begin date the parent's
			// year is used, up to the root, then null.
			StringTokenizer tok = new StringTokenizer(str, "-");
			if (tok.hasMoreTokens())
				val = new Integer(tok.nextToken().trim());
		}
		if (val == null && getParent() != null)
			return getParent().getYear();
		return val;
    }

	/**
	 * Returns the end date
	 */
	public String getEndDate(boolean bExpanded)
    {
		String dateString = get(DATE_END);
		if (!bExpanded)
			return dateString;
		return expandDate(dateString, false);
    }

	/**
	 * Method sets the local file name of this abstract file system object.
	 * <br>Important: user properties are <b>not</b> automatically transferred from one
	 * object to the other!
	 * @param bRenameFile <i>true</i>, if the existing file should be renamed on disk
	 */
	public boolean setFileName(String name, boolean bRenameFile)
	{	
		// Null becomes "" and the name is trimmed. A disk rename is tried only for a non-empty
		// name that differs ignoring case, so a change of case alone is not renamed on disk.
		File oldFile = null;
		
		if (name == null)
			name = "";
		name = name.trim();
		if (bRenameFile && name.length() > 0 && !m_fileName.equalsIgnoreCase(name)) {
			// Captured before m_fileName changes, because getFullPath is built from it.
			oldFile = new File(getFullPath());
			if (!oldFile.exists())
				oldFile = null;
		}
		if (m_parent != null) 
			m_fileName = name;
		else {
			// The root holds a full path, so only its last segment is replaced: "C:\photos\old"
			// with name "new" gives "C:\photos\new". On Windows '/' is turned into the separator
			// first.
			String path = m_fileName;
			if (File.separatorChar != '/')	// Windows
				path = path.replace('/', File.separatorChar);
			int index = path.lastIndexOf(File.separatorChar);
			if (index >= 0)
				path = path.substring(0, index);
			if (path.length() > 0)
				path += File.separator;
			m_fileName = path + name;
		}
		// The cached date belonged to the old path.
		m_lastModified = null;
		if (oldFile != null)
			return oldFile.renameTo(new File(getFullPath()));
		return true;
	}

	/**
	 * Returns the file name part of this file system object name.
	 */
	public String getFileNamePart()
	{
		return m_fileNamePart;
	}	
	
	/**
	 * Sets the file name part of this file system object name.
	 */
	public void setFileNamePart(String name)
	{
		m_fileNamePart = name;
	}	

	/**
	  * Returns the title of this abstract file system object.
	  * If no title is set for this abstract file system object, this method will try 
	  * to guess the title according to the object's file name.
	  * This method does not return null. 
	  */
	public String getTitle(boolean bGuess)
	{
		// An explicit title always wins, and guessing runs only when bGuess is set. Example:
		// "12B_beach-day.JPG" loses "12B_", gets spaces for '_' and '-', and loses ".JPG". It
		// becomes "Beach day", because only the first word and words longer than three letters are
		// capitalized.
		String title = get(TITLE);
		if (title.length() > 0)
			return title;
		if (!bGuess)
		    return "";
		
		title = getFileName();
		if (title.length() == 0)
			return "";
		// Both prefix patterns need a '_', '-' or ' ' after the digits, so they must run before
		// those characters are replaced below.
		title = title.replaceFirst("^[0-9]+[A-Z][-_ ]", ""); // leading number with key letter
		title = title.replaceFirst("^[0-9]+[-_ ]", ""); // leading number (year)
		title = title.replace('_', ' ');
		title = title.replace('-', ' ');
		try {
			if (!(this instanceof DirectoryObject))
				title = title.replaceFirst("\\.[A-Za-z0-9_]+$", "");
			// Percent escapes become a space; they are not decoded.
			title = title.replaceAll("%[0-9a-fA-F]{2}", " ");
			title = title.replaceAll("([a-z]{3,})([A-Z][a-z])", "$1 $2"); // split lowerMixedCase
	        StringTokenizer tokens = new StringTokenizer(title, " ");
	        title = "";
	        while (tokens.hasMoreTokens()) {
	            String str = tokens.nextToken();
				if (title.length() == 0 && str.equalsIgnoreCase("x"))
					continue; // skip a leading "x"
				if (title.length() == 0 || str.length() > 3) // short words stay as they are
					str = str.substring(0, 1).toUpperCase() + str.substring(1);
	            if (title.length() > 0)
	            	title += " ";
	            title += str;
	        }
    	} catch (Exception e) {
    	    // If a regex fails, the partly processed title is returned.
    	    System.err.println("E: GetTitle - Regular expression exception:\n" + e.toString());;
    	} 
		return title;
	}	
	
    /**
     * Returns the title, but without HTML tags, accents and new lines.
     */
    public String getTitlePlain()
    {
		// The order below matters. Named entities are decoded first, then accented entities are
		// turned back into characters, and only then is any other entity cut to its first letter.
		// Otherwise "&auml;" would end up as "a".
		String str = getTitle(true);
        // remove HTML tags
        str = str.replaceAll("</?[A-Za-z][A-Za-z0-9_:-]* *[^>]*>", "");
        str = str.replaceAll("&quot;", "\"");
        str = str.replaceAll("&lt;", "<");
        str = str.replaceAll("&gt;", ">");
        str = str.replaceAll("&nbsp;", " ");
        str = str.replaceAll("&#15.;", "-"); // dash entities
        // remove accents
        str = transformAccents(str, false);
        // transform remaining entities
        str = str.replaceAll("&([A-Za-z])[A-Za-z0-9]*;", "$1");
        // new lines
        str = str.replaceAll("\n+", " ");
        // double spaces
        str = str.replaceAll("  +", " ");
        // leading and trailing spaces
        str = str.trim();
        return str;
    }
    
    /**
     * Pairs of character and HTML entity: an even index holds the character, the next odd index
     * its entity, so the length must stay even. Each entry is used as a regex pattern by
     * replaceAll, so entries with regex metacharacters would need quoting.
     */
    private static final String[] CHAR_TAB = {
    	"Ä", "&Auml;", "Ö", "&Ouml;", "Ü", "&Uuml;", "ä", "&auml;", "ï", "&iuml;", 
    	"ö", "&ouml;", "ü", "&uuml;", "ÿ", "&yuml;", "ß", "&szlig;",
    	"Á", "&Aacute;", "É", "&Eacute;", "Í", "&Iacute;", "Ó", "&Oacute;", "Ú", "&Uacute;", 
    	"á", "&aacute;", "é", "&eacute;", "í", "&iacute;", "ó", "&oacute;", "ú", "&uacute;",
    	"À", "&Agrave;", "È", "&Egrave;", "Ì", "&Igrave;", "Ò", "&Ograve;", "Ù", "&Ugrave;", 
    	"à", "&agrave;", "è", "&egrave;", "ì", "&igrave;", "ò", "&ograve;", "ù", "&ugrave;",
    	"Â", "&Acirc;", "Ê", "&Ecirc;", "Î", "&Icirc;", "Ô", "&Ocirc;", "Û", "&Ucirc;", 
    	"â", "&acirc;", "ê", "&ecirc;", "î", "&icirc;", "ô", "&ocirc;", "û", "&ucirc;",
    	"Ã", "&Atilde;", "Ñ", "&Ntilde;", "Õ", "&Otilde;", "ã", "&atilde;", 
    	"ñ", "&ntilde;", "õ", "&otilde;",
    	"Ç", "&Ccedil;", "ç", "&ccedil;"};
                
    /**
     * Converts accented characters into HTML entities and back.
     * @param str text to convert
     * @param bToHTML <i>true</i> for character to HTML entity conversion. Otherwise <i>false</i>
     */
    public static String transformAccents(String str, boolean bToHTML)
    {
		if (str == null)
			return "";
		// Replacement runs pair by pair. Null input gives "".
		for (int i = 0; i < CHAR_TAB.length; i += 2) {
			if (bToHTML)
				str = str.replaceAll(CHAR_TAB[i], CHAR_TAB[i + 1]);
			else str = str.replaceAll(CHAR_TAB[i + 1], CHAR_TAB[i]);
		}
	    return str;
    }

	/**
	 * Liefert die Export-Eigenschaft eines Titels.
	 */
	public boolean isToExport()
	{
		// Auf Verzeichnis delegieren
		if (getParent() != null && !getParent().isToExport())
			return false;
		// An object exports only if every ancestor exports as well.
		return m_bToExport;
	}	
	
	/**
	 * Setzt die Export-Eigenschaft eines Titels.
	 */
	public void setToExport(boolean bToExport)
	{
		m_bToExport = bToExport;
	}

	/**
	 * Returns the conversion quality of this object.
	 * The conversion quality can be set individually and is set to 0 by default.
	 * Should the quality be 0, then the conversion quality of the next upper directory object
	 * is returned.
	 */
	public int getConversionQuality()
	{
		// 0 means inherit. A child with 0 under a parent with 85 returns 85; a child with 90
		// returns 90. The parent chain is evaluated on every call.
		int parentCQ = 0;
		
		if (getParent() != null)
			parentCQ = getParent().getConversionQuality(); 
		if (parentCQ != 0 && m_jpegQuality == 0)
			return parentCQ;
		return m_jpegQuality;
	}
	
	/**
	 * Sets the conversion quality of this object.
	 */
	public void setConversionQuality(int quality)
	{
		m_jpegQuality = quality;
	}
	
	/**
	 * Setzt Eigenschaften eines Objektes.
	 * Die Methode erkennt das Schlüsselwort date und zerlegt es automatisch.
	 */
	public void set(String name, String value)
	{
		// Names are lowercased when stored, but get and remove use the name as given, so lookups
		// need lowercase names. "date" itself is never stored. "2019-07-01/2019-07-14" sets both
		// begin and end dates. A value without "/" sets only the begin date and leaves the end
		// date as it was.
		name = name.toLowerCase();
		// Behandlung von date-begin und date-end
		if (name.equals(DATE)) {
			StringTokenizer tokens = new StringTokenizer(value, "/");
			if (tokens.hasMoreTokens())
				set(DATE_BEGIN, tokens.nextToken());
			if (tokens.hasMoreTokens())
				set(DATE_END, tokens.nextToken());
		}
		else m_properties.put(name, value);
	}
	
	/**
	 * Returns an array of the property names currently in use.
	 */
	public String[] getUsedPropertyNames()
	{
		// Returns a new array. "date" never appears in it, only its begin and end parts.
		return m_properties.keySet().toArray(new String[0]);
	}
	
	/**
	 * Liefert die Eigenschaften eines Objektes.
	 * Die Methode erkennt das Schlüsselwort date und setzt es automatisch zusammen.
	 */
	public String get(String name)
	{
		// "date" is rebuilt as "begin/end", with missing parts left empty, e.g. "2019/". Other
		// values come back trimmed. An absent name gives "", never null.
		if (DATE.equals(name))
			return getBeginDate(false) + "/" + getEndDate(false);
		String val = m_properties.get(name);
		return val != null ? val.trim() : "";
	}
	
	/**
	 * Liefert die Eigenschaften eines Objektes in transformierter Form.
	 */
	public String getTransformed(String name, boolean bToHTML)
	{
		return transformAccents(get(name), bToHTML);
	}
	
	/**
	 * Löscht ein Attribut des Objektes.
	 */
	public void remove(String name)
	{
		m_properties.remove(name);
	}
	
	/**
	 * Liefert den Dateinamen, ersatzweise den Titel oder den Namensteil
	 * des Objektes.
	 */
	public String toString() 
	{
		// Tried in this order: the file name, the explicit title with accents decoded (no
		// guessing), then the name part. For references the name part is the REFERENCE prefix.
		String fileName = getFileName();
		if (fileName.length() > 0)
			return fileName;

		String s = getTransformed(TITLE, false);
		if (s.length() > 0)
			return s;
		if (m_fileNamePart.length() > 0)
			return m_fileNamePart;
		return "";
	}
}
