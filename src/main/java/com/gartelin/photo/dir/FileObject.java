package com.gartelin.photo.dir;

import com.gartelin.photo.webexport.ImageMagickExporter;

import java.io.File;

/**
 * Represents an image file object.
 * 
 */
public class FileObject extends AbstractFSObject {

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_IMAGE_PREVIEW = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_HTML_DOC = 3;
	public static final int TYPE_XML_DOC = 4;
	public static final int TYPE_PDF_DOC = 5;
	public static final int TYPE_MSWORD_DOC = 6;
	public static final int TYPE_MSVISIO_DOC = 7;
	public static final int TYPE_TEXT_DOC = 8;
	public static final int TYPE_CAD_DOC = 9;
	public static final int TYPE_ZIP_DOC = 10;

	/**
	 * File represents a reference instead of a file name.
	 */
	public static final int TYPE_REFERENCE = 11;

	/**
	 * File represents a reference whose href is an http or ftp link.
	 */
	public static final int TYPE_HTML_REF = 12;

	/**
	 * File represents a separator.
	 */
	public static final int TYPE_SEPARATOR = 13;

	public static final String SEPARATOR = "separator:";

	/**
	 * Constructor to create an image file object.
	 * 
	 * @param name
	 *            The image name.
	 * @param parentDir
	 *            The parent directory object.
	 */
	public FileObject( String name, DirectoryObject parentDir ) {
		super( parentDir );

		setFileName( name, false );
		// An empty file name marks the object as a reference, which getFileType then types by its
		// href.
		m_isReference = m_fileName.length() == 0;
	}

	/**
	 * Sets properties from the image metadata; does nothing for file objects.
	 */
	public void setPropertiesFromImageMetadata() {
		// Intentionally not implemented.
	}

	/**
	 * Separators may have no file name and also no href.
	 * 
	 * @see com.gartelin.photo.dir.AbstractFSObject#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		if ( isSeparator() ) {
			return false;
		} else {
			return super.isEmpty();
		}
	}

	/**
	 * Returns true if this file object is a separator.
	 * 
	 * @return True if this file object is a separator.
	 */
	public boolean isSeparator() {
		if ( m_fileNamePart.length() == 0 ) {
			return false;
		} else if ( m_fileNamePart.equalsIgnoreCase( SEPARATOR ) ) {
			return true;
		}
		return false;
	}

	/**
	 * Make this (descriptive) file object a separator.
	 */
	public void makeSeparator() {
		// A separator has no file name and an empty href; isEmpty is overridden so it still counts
		// as non-empty.
		setFileNamePart( SEPARATOR );
		m_properties.put( "href", "" );
		setFileName( "", false );
		m_isReference = true;
	}

	/**
	 * Returns the base file name, i.e. the part until the first '.' of the file
	 * name.
	 * 
	 * @return The base file name (possible empty).
	 */
	public String getBaseFileName() {
		String name = getFileName();
		// The name is cut at the first dot: "a.b.jpg" gives "a" and ".hidden" gives "".
		int i = name.indexOf( '.' );
		if ( i >= 0 ) {
			return name.substring( 0, i );
		} else {
			return name;
		}
	}

	/**
	 * Returns the file type of this file object. <br>
	 * <br>
	 * Separators return TYPE_SEPARATOR. References return TYPE_HTML_REF if their href is an http or ftp link, otherwise
	 * TYPE_REFERENCE. All other files are typed by the extension of their file name, or TYPE_UNKNOWN.
	 * 
	 * @return The file type of this file object.
	 */
	public int getFileType() {
		if ( isSeparator() ) {
			return TYPE_SEPARATOR;
		}

		// References are typed by their href
		if ( isReference() ) {
			// Only an href starting with "http:" or "ftp:", ignoring case and surrounding blanks,
			// counts as a link. Any other href, or none, gives TYPE_REFERENCE.
			String str = get( "href" );
			if ( str != null ) {
				str = str.toLowerCase().trim();
				if ( str.startsWith( "http:" ) || str.startsWith( "ftp:" ) ) {
					return TYPE_HTML_REF;
				}
			}
			return TYPE_REFERENCE;
		}

		// Check extension of the file
		String str = getFileName().toLowerCase();
		// Matching is by suffix only, with no dot required, and the first matching group wins. For
		// example, "a.tgz" is caught by the "gz" test.
		if ( str.endsWith( "gif" ) || str.endsWith( "jpg" ) || str.endsWith( "jpeg" ) || str.endsWith( "png" ) ) {
			return TYPE_IMAGE_PREVIEW;
		}
		// TIFF files can only be previewed with ImageMagick
		if ( str.endsWith( "tif" ) || str.endsWith( "tiff" ) ) {
			// This is decided on each call, so a TIFF's type follows ImageMagick availability at
			// that moment.
			return ImageMagickExporter.isImageMagickAvailable() ? TYPE_IMAGE_PREVIEW : TYPE_IMAGE;
		}
		if ( str.endsWith( "psd" ) || str.endsWith( "xcf" ) || str.endsWith( "bmp" ) || str.endsWith( "pcx" ) ) {
			return TYPE_IMAGE;
		}
		if ( str.endsWith( "htm" ) || str.endsWith( "html" ) ) {
			return TYPE_HTML_DOC;
		}
		if ( str.endsWith( "xml" ) || str.endsWith( "dtd" ) || str.endsWith( "xsd" ) ) {
			return TYPE_XML_DOC;
		}
		if ( str.endsWith( "pdf" ) ) {
			return TYPE_PDF_DOC;
		}
		if ( str.endsWith( "doc" ) ) {
			return TYPE_MSWORD_DOC;
		}
		if ( str.endsWith( "vsd" ) ) {
			return TYPE_MSVISIO_DOC;
		}
		if ( str.endsWith( "txt" ) || str.endsWith( "text" ) || str.endsWith( "tex" ) ) {
			return TYPE_TEXT_DOC;
		}
		if ( str.endsWith( "dxf" ) || str.endsWith( "dwg" ) ) {
			return TYPE_CAD_DOC;
		}
		if ( str.endsWith( "zip" ) || str.endsWith( "tar" ) || str.endsWith( "gz" ) || str.endsWith( "tgz" ) ) {
			return TYPE_ZIP_DOC;
		}
		return TYPE_UNKNOWN;
	}

	/**
	 * Returns true if the file is a TIF (or TIFF), which needs ImageMagick for display.
	 * 
	 * @return True if the file is a TIF (or TIFF).
	 */
	public boolean isImageMagickRequiredForDisplay() {
		String str = getFileName().toLowerCase();
		if ( str.endsWith( "tif" ) || str.endsWith( "tiff" ) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns human readable File size
	 * 
	 * @param bInKB : format in KB or MB if size >= 1024 bytes
	 * @return File size
	 */
	@Override
	public String getFileSizeStr( boolean bInKB ) {
		// Retrieve file size
		long sz = ( new File( getFullPath() ) ).length();

		// Sizes are cut off, not rounded: prec 2 keeps one decimal for KB and prec 3 keeps two for
		// MB. For example, 1600 bytes gives 1.5625, shown as "1.5 KB", and 3000000 bytes gives
		// 2.861 MB, shown as "2.86 MB".
		if ( bInKB && sz >= 1024 ) {
			double szInKB = sz / 1024.0;
			String suff = " KB";
			int prec = 2;
			if ( szInKB > 1024 ) {
				szInKB = szInKB / 1024.0;
				suff = " MB";
				prec = 3;
			}
			String s = Double.toString( szInKB );
			int i = s.indexOf( '.' );
			if ( i > 0 && i + prec < s.length() ) {
				s = s.substring( 0, i + prec );
			}
			// A zero fraction is dropped, so exactly 1048576 bytes shows "1024 KB"; the switch to
			// MB needs more than 1024 KB.
			if ( s.endsWith( ".0" ) || s.endsWith( ".00" ) ) {
				s = s.substring( 0, i );
			}
			return s + suff;
		}
		// Bytes are shown below 1024 or when bInKB is false; a missing file shows "0 Bytes", since
		// File.length returns 0.
		return Long.toString( sz ) + " Bytes";
	}

	/**
	 * @see com.gartelin.photo.dir.AbstractFSObject#toString()
	 */
	@Override
	public String toString() {
		if ( isSeparator() ) {
			return "-------";
		} else {
			return super.toString();
		}
	}
}
