package com.gartelin.photo.ui;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.webexport.ImageMagickExporter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import magick.MagickImage;

/**
 * Class ImageHolder - store pictures and icons needed to display an object kind
 */
public class ImageHolder
		implements Runnable
{

	public static final String SC_PROPERTIES = "prop";

	private static final String TN_DIR_NAME = "_JP_Preview";

	private boolean m_bImgLoaded;
	private ImageIcon m_imgImg;
	private ImageIcon m_imgHTML;
	private ImageIcon m_imgXML;
	private ImageIcon m_imgPDF;
	private ImageIcon m_imgMsWord = null;
	private ImageIcon m_imgMsVisio;
	private ImageIcon m_imgText;
	private ImageIcon m_imgCAD;
	private ImageIcon m_imgZIP;
	private ImageIcon m_imgRef;
	private ImageIcon m_imgHTMLRef;
	private ImageIcon m_imgDir;
	private ImageIcon m_imgSep;
	private ImageIcon m_imgImgPrev;
	private ImageIcon m_imgOther;

	/**
	 * Messagee of last error
	 */
	private String m_lastError;

	/**
	 * Map of category Map's of path -&gt; image data
	 */
	private Map<String, Map<String, ImageIcon>> m_imageCats;

	/**
	 * Transient image categories
	 */
	private List<String> m_transientCats;

	/**
	 * List of ToLoadItem objects to load - for background load thread
	 */
	private List<ToLoadItem> m_toLoad;

	/**
	 * Load thread reference
	 */
	private volatile Thread m_loadThread;

	/**
	 * Flag indicating new images have been loaded during previous
	 * tree rendering
	 */
	private volatile Boolean m_bHasNewImages;

	/**
	 * Thumnail operation type rename
	 */
	private static final int THOP_RENAME = 1;

	/**
	 * Thumbnail operation type delete
	 */
	private static final int THOP_DELETE = 2;

	/**
	 * Class constructor
	 */
	public ImageHolder()
	{
		m_imgPDF = null;
		m_imgXML = null;
		m_imgHTML = null;
		m_imgImg = null;
		m_imgRef = null;
		m_imgZIP = null;
		m_imgCAD = null;
		m_imgText = null;
		m_imgMsVisio = null;
		m_imgOther = null;
		m_imgImgPrev = null;
		m_imgSep = null;
		m_imgDir = null;
		m_imgHTMLRef = null;

		m_bImgLoaded = false;

		m_imageCats = new ConcurrentHashMap<String, Map<String, ImageIcon>>(5);
		m_transientCats = new ArrayList<String>();
		m_lastError = "";

		m_toLoad = new ArrayList<ToLoadItem>(10);
		m_loadThread = null;

		m_bHasNewImages = new Boolean(false);
	}

	/**
	 * Get last error message
	 * 
	 * @return	return error message
	 */
	public String getLastError()
	{
		// Reading the error clears it, so each message is returned only once.
		String retStr = m_lastError;
		m_lastError = "";
		return retStr;
	}

	/**
	 * Load image specified by resource name and return ImageIcon object
	 * 
	 * @param name	the resource name
	 * @param parent	the parent component to wait for load completion
	 * @return	return ImageIcon object with image
	 */
	public static ImageIcon loadStandardImage(String name, Component parent)
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		// Returns null when the resource is not on the classpath.
		URL imgURL = ClassLoader.getSystemResource(name);
		if (imgURL == null) return null;
		MediaTracker track = new MediaTracker(parent);

		Image img = tk.getImage(imgURL);
		track.addImage(img, 0);
		try
		{
			// Blocks until the image is fully loaded; interruption just ends the wait early.
			track.waitForAll();
		}
		catch (InterruptedException iexc)
		{
		}
		return new ImageIcon(img);
	}

	/**
	 * Set scaled-image category as transient, its data
	 * will be cleared upon exceeding threshold
	 * 
	 * @param scaleCategory	the category, e.g. "tree"
	 */
	public void addTransientScaleCategory(String scaleCategory)
	{
		// Each category is kept only once.
		if (!m_transientCats.contains(scaleCategory))
			m_transientCats.add(scaleCategory);
	}

	/**
	 * Perform thumbnails operation - rename or delete
	 * 
	 * @param fsObj	the object, for which thumbnail exists
	 * @param newName	the string to be used
	 * @param op	the integer code of operation
	 */
	public void thumbnailsOp(AbstractFSObject fsObj, String newName,
										int op)
	{
		// Thumbnails exist only for file types 1 and 2, the two types getTypeImage shows with
		// image icons. Everything else, including directories, is ignored.
		if (!(fsObj instanceof FileObject)) return;

		FileObject fileObj = (FileObject) fsObj;
		int fileType = fileObj.getFileType();
		if ((fileType != FileObject.TYPE_IMAGE_PREVIEW) &&
			(fileType != FileObject.TYPE_IMAGE)) return;
		String imgFilePath = fileObj.getFullPath();

		File parentDir = getThumbnailDirectory(fileObj);
		if (parentDir == null) return;

		String oldBaseName = fileObj.getBaseFileName();
		String newBaseName = "";
		if (op == THOP_RENAME)
		{
			int i;
			i = newName.indexOf(".");
			// Only a dot after the first character counts as an extension; ".hidden" is kept
			// whole.
			if (i > 0)
				newBaseName = newName.substring(0, i);
			else
				newBaseName = newName;
		}
		// Matches "_<base>_<category>.png" for every scale category of this file. Quoting the base
		// name keeps dots and other regex characters literal.
		String namePattern = "^_" + Pattern.quote(oldBaseName)
							+ "_[A-Za-z0-9]+\\.png$";
		String[] dirContents = parentDir.list();
		File f;
		if (dirContents != null)
		for (int i = 0; i < dirContents.length; i++)
		{
			if (!dirContents[i].matches(namePattern)) continue;

			f = new File(parentDir, dirContents[i]);
			if (!f.isFile()) continue;

			switch (op)
			{
			case THOP_RENAME:
				int index;
				index = dirContents[i].lastIndexOf("_");
				// Keeps the old suffix from the last underscore onward, so "_IMG1_tree.png"
				// becomes "_IMG2_tree.png" when newName is "IMG2.jpg". The category cannot contain
				// an underscore because the pattern allows only letters and digits, so the last
				// underscore always comes before the category.
				File newFile = new File(parentDir, "_" + newBaseName + dirContents[i].substring(index));
				if (!f.renameTo(newFile))
				{
					System.err.println("W: Cannot rename thumbnail file from:\n   "
							+ f.getAbsolutePath() + "\nto:\n   "
							+ newFile.getAbsolutePath());
				}
				break;
			case THOP_DELETE:
				if (!f.delete())
					System.err.println("W: Cannot delete thumbnail file " + f);
				break;
			}
		}

		// Drops the cached icons under the old full path in every category, so the next lookup
		// rebuilds them under the current name.
		if (m_imageCats == null) return;

		Iterator<Map<String, ImageIcon>> catMapIter = m_imageCats.values().iterator();
		while (catMapIter.hasNext())
		{
			Map<String, ImageIcon> imageMap = catMapIter.next();
			imageMap.remove(imgFilePath);
		}
	}

	/**
	 * Rename thumbnails
	 * 
	 * @param fsObj	the object, for which thumbnail exists
	 * @param newName	the string to be used
	 */
	public void renameThumbnails(AbstractFSObject fsObj, String newName)
	{
		thumbnailsOp(fsObj, newName, THOP_RENAME);
	}

	/**
	 * Delete thumbnails
	 * 
	 * @param fsObj	the object, for which thumbnail exists
	 */
	public void deleteThumbnails(AbstractFSObject fsObj)
	{
		thumbnailsOp(fsObj, null, THOP_DELETE);
	}

	/**
	 * Move thumbnails directory under new parent
	 *
	 * @param dirObj   the directory to move (dir object)
	 * @param newParentObj	the object into which to move
	 * @return	return true on success, otherwise false
	 */
	public boolean moveThumbnailDirUnder(DirectoryObject dirObj,
												DirectoryObject newParentObj)
	{
		File oldDir = getThumbnailDirectory(dirObj);
		File newParentDir = getThumbnailDirectory(newParentObj);
		if ((oldDir == null) || (newParentDir == null)) return false;
		if (!oldDir.renameTo(new File(newParentDir, dirObj.getFileName())))
			return false;

		// Every cached path below the moved directory is now stale, so the whole cache is dropped
		// rather than patched.
		m_imageCats.clear();
		m_imageCats = new ConcurrentHashMap<String, Map<String, ImageIcon>>(5);
		return true;
	}

	/**
	 * Get thumbnail directory path as a File object
	 * 
	 * @param fsObj	the file system object
	 * @return	return the File object or null on error
	 */
	private File getThumbnailDirectory(AbstractFSObject fsObj)
	{
		ArrayList<String> parents = new ArrayList<String>(10);
		DirectoryObject seriesDir;

		if (fsObj instanceof DirectoryObject)
			seriesDir = (DirectoryObject) fsObj;
		else
			seriesDir = (DirectoryObject) fsObj.getParent();
		if (seriesDir == null) return null;

		// Collects the directory names from the root down, excluding the root itself. The root is
		// the first object whose parent is null.
		while (seriesDir.getParent() != null)
		{
			parents.add(0, seriesDir.getFileName());
			seriesDir = (DirectoryObject) seriesDir.getParent();
		}

		// The preview tree sits beside the root directory. For root /photos/trip and chain a/b,
		// the result is /photos/trip/../_JP_Preview/trip/a/b, with the root name lowercased.
		// Missing levels are created; if any mkdir fails, the method returns null.
		File tnDir = new File(seriesDir.getFullPath() + File.separator +
					".." + File.separator + TN_DIR_NAME);
		if (!tnDir.isDirectory() && !tnDir.mkdir()) return null;

		tnDir = new File(tnDir, seriesDir.getFileName().toLowerCase());
		if (!tnDir.isDirectory() && !tnDir.mkdir()) return null;

		Iterator<String> iter = parents.iterator();
		String dirName;
		while (iter.hasNext())
		{
			dirName = iter.next();
			tnDir = new File(tnDir, dirName);
			if (!tnDir.isDirectory() && !tnDir.mkdir()) return null;
		}
		return tnDir;
	}

	/**
	 * Get thumbnail file path as a File object
	 * 
	 * @param fileObj	the file system object
	 * @param scaleCategory	the scale category, e.g. "tree"
	 * @return	return the File object or null on error
	 */
	private File getThumbnailFile(FileObject fileObj,
										String scaleCategory)
	{
		File tnDir = getThumbnailDirectory(fileObj);
		if (tnDir == null) return null;

		File tnFile = new File(tnDir, '_' + fileObj.getBaseFileName() + 
									'_' + scaleCategory + ".png");
		return tnFile;
	}

	/**
	 * Read scaled image
	 * 
	 * @param fileObj	the file system object
	 * @param scaleCategory	the scale category, e.g. "tree"
	 * @param imgSize	the maximum of dimension, 0 or negative to prevent scaling
	 * @param parent	the parent component to wait for loading
	 * @return	return ImageIcon object or null on error
	 */
	private ImageIcon readScaledImage(FileObject fileObj,
							String scaleCategory, int imgSize,
							Component parent)
	{	
		m_lastError = "";

		// loadImage creates the category map before queueing, but moveThumbnailDirUnder may have
		// replaced the whole cache since.
		Map<String, ImageIcon> imageMap = m_imageCats.computeIfAbsent(scaleCategory,
				k -> Collections.synchronizedMap(new HashMap<String, ImageIcon>(300)));
		String imgFilePath = fileObj.getFullPath();

		BufferedImage img = null;
		File thumbNail;

		try
		{
			ImageMagickExporter ex = new ImageMagickExporter();
			thumbNail = getThumbnailFile(fileObj, scaleCategory);

			if (ex.isAvailable() && (thumbNail != null))
			{
				MagickImage origMImage = ex.readImage(imgFilePath);
				Dimension siz = origMImage.getDimension();
				int newWidth = 0;
				int newHeight = 0;

				// The longer side becomes imgSize. For example, 4000x3000 at size 100 gives
				// 100x75. A square image takes the else branch and comes out imgSize by imgSize.
				if (siz.width > siz.height)
				{
					newWidth = imgSize;
					newHeight = siz.height * newWidth / siz.width;
				}
				else
				{
					newHeight = imgSize;
					newWidth = siz.width * newHeight / siz.height;
				}
				ex.writeScaledImage(origMImage,
						new Dimension(newWidth, newHeight),
										thumbNail.getAbsolutePath());
				origMImage = null;
				Runtime.getRuntime().gc();

				img = ImageIO.read(thumbNail);

				ImageIcon imgIcon = new ImageIcon(img);
				imageMap.put(imgFilePath, imgIcon);
				return imgIcon;
			}
		}
		catch (Exception e)
		{
			System.err.println("W: Exception while reading image for:\n"
							+ imgFilePath + "\n" + e);
			e.printStackTrace();
		}

		try
		{
			img = ImageIO.read(new File(imgFilePath));
		}
		catch (OutOfMemoryError outOfMemory)
		{
			thumbNail = null;
			img = null;
			Runtime.getRuntime().gc();
			imageMap.clear();
			Runtime.getRuntime().gc();
			m_lastError = "Out of memory while reading image:\n" + imgFilePath;
			System.err.println("E: " + m_lastError);
			return null;
		}
		catch (Exception exc)
		{
			m_lastError = "Cannot read image:\n" + imgFilePath + "\n" + exc;
		}
		if (img == null) return null;

		// An unscaled image is cached but never written as a thumbnail.
		if (imgSize <= 0)
		{
			ImageIcon imgIcon = new ImageIcon(img);
			imageMap.put(imgFilePath, imgIcon);
			return imgIcon;

		} // END if size NOT specified

		// Resize image to be displayed
		int imgWidth = img.getWidth(null);
		int imgHeight = img.getHeight(null);
		int newWidth = 0;
		int newHeight = 0;

		if (imgWidth > imgHeight)
		{
			newWidth = imgSize;
			newHeight = imgHeight * newWidth / imgWidth;
		}
		else
		{
			newHeight = imgSize;
			newWidth = imgWidth * newHeight / imgHeight;
		}

		Image scaledImg;
		try
		{
			// getScaledInstance produces pixels asynchronously. The tracker wait lets the scaled
			// image finish before it is drawn and cached.
			scaledImg = img.getScaledInstance(
					newWidth, newHeight, Image.SCALE_AREA_AVERAGING);
			MediaTracker track = new MediaTracker(parent);
			track.addImage(scaledImg, 0);
			try
			{
				track.waitForAll();
			}
			catch (InterruptedException iexc)
			{
			}
		}
		catch (OutOfMemoryError scaleOutOfMemory)
		{
			thumbNail = null;
			img = null;
			scaledImg = null;
			Runtime.getRuntime().gc();
			imageMap.clear();
			Runtime.getRuntime().gc();

			m_lastError = "Out of memory while scaling image:\n" + imgFilePath;
			System.err.println("E: " + m_lastError);
			return null;
		}

		// Write thumbnail image file
		File thumbNailFile = getThumbnailFile(fileObj, scaleCategory);
		if (thumbNailFile != null)
		{
			try
			{
				int imgType = img.getType();
				// getType() returns 0 (TYPE_CUSTOM) for some sources. The BufferedImage
				// constructor rejects that type, so ARGB is used instead.
				if (imgType <= 0) imgType = BufferedImage.TYPE_INT_ARGB;

				BufferedImage scaledBufImg = new BufferedImage(newWidth, newHeight, imgType);
				Graphics2D gr = scaledBufImg.createGraphics();
				boolean bReady = gr.drawImage(scaledImg, 0, 0, null);
				// drawImage returns false while pixels are still arriving. A short pause gives
				// them time, and the file is written afterwards either way.
				if (!bReady)
				{
					try
					{
						Thread.sleep(55);
					}
					catch (Exception exc)
					{
					}
				}
				ImageIO.write(scaledBufImg, "png", thumbNailFile);
				scaledBufImg.flush();
				scaledBufImg = null;
			}
			catch (Exception exc)
			{
				m_lastError = "While writing thumbnail \"" + thumbNailFile 
						+ "\"\nException: " + exc;
				System.err.println("E: " + m_lastError);
			}

		} // END if writing of thumbnail

		// Force garbage collection on the unscaled image
		img.flush();
		img = null;
		Runtime.getRuntime().gc();

		ImageIcon imgIcon = new ImageIcon(scaledImg);
		imageMap.put(imgFilePath, imgIcon);
		return imgIcon;
	}

	/**
	 * Add item to queue for load and start background load thread
	 * 
	 * @param fileObj of type FileObject
	 * @param scaleCategory	the scale category
	 * @param imgSize	the maximal image dimension (size)
	 * @param parent of type Component
	 */
	private void addToLoad(FileObject fileObj, String scaleCategory,
										int imgSize, Component parent)
	{
		// Requests are deduplicated by the same FileObject instance and equal category. Only the
		// list is locked; the thread is started outside the lock.
		synchronized(m_toLoad)
		{
			Iterator<ToLoadItem> iter = m_toLoad.iterator();
			ToLoadItem item;
			while (iter.hasNext())
			{
				item = iter.next();
				if (item.fileObj == fileObj && item.scaleCategory.equals(scaleCategory))
					return;
			}
			m_toLoad.add(new ToLoadItem(fileObj, scaleCategory, imgSize, parent));
		}
		if (m_loadThread == null)
		{
			m_loadThread = new Thread(this);
			m_loadThread.setPriority(Thread.MIN_PRIORITY);
			m_loadThread.start();
		}
	}

	/**
	 * Has new images already loaded?
	 * 
	 * @return	return true if new images have been already loaded
	 */
	public boolean hasNewImages()
	{
		synchronized(m_bHasNewImages)
		{
			return m_bHasNewImages.booleanValue();
		}
	}

	/**
	 * Has all images loaded?
	 * 
	 * @return	return true if all images have been loaded (no load queue exists)
	 */
	public boolean hasAllImages()
	{
		// An empty load thread means the queue has drained, so the new-images flag is reset here
		// once the caller has seen it.
		boolean bHasAll = m_loadThread == null;
		if (bHasAll)
		{
			synchronized(m_bHasNewImages)
			{
				m_bHasNewImages = new Boolean(false);
			}
		}
		return bHasAll;
	}

	/**
	 * Stop background image loading (tree change)
	 */
	public void stopBackgroundImageLoading()
	{
		synchronized(m_toLoad)
		{
			// Clears only pending requests. An image already being read still completes.
			m_toLoad.clear();
		}
		synchronized(m_bHasNewImages)
		{
			m_bHasNewImages = new Boolean(false);
		}
	}

	/**
	 * Load images run function
	 */
	public void run()
	{
		int outOfMemoryCount = 0;
		int sleepInterval = 2222;
		ImageIcon image;
		ToLoadItem item = null;

		while (true)
		{
			if (item == null)
			{
				synchronized(m_toLoad)
				{
					// The thread clears its own reference before exiting, so the next addToLoad
					// starts a new one.
					if (m_toLoad.size() == 0)
					{
						m_loadThread = null;
						break;
					}
					// Retry counters reset for every new item, so the limit applies per image.
					item = m_toLoad.remove(0);
					outOfMemoryCount = 0;
					sleepInterval = 2222;
				}
			}

			// Give up after too many failed attempts
			if (outOfMemoryCount > 5)
			{
				synchronized(m_toLoad)
				{
					System.err.println("E: Too many out-of-memory errors");
					m_toLoad.clear();
					m_loadThread = null;
				}
				break;
			}
			try
			{
				image = readScaledImage(item.fileObj, item.scaleCategory,
										item.imgSize, item.parent);
			}
			catch (OutOfMemoryError outOfMemory)
			{
				image = null;
				m_lastError = "Out of memory while reading image:\n" + item.fileObj.getFullPath();
			}
			catch (Exception exc)
			{
				image = null;
			}
			if (image != null)
			{
				// An item that failed for lack of memory is kept in item and retried on the next
				// pass.
				item = null;
				synchronized(m_bHasNewImages)
				{
					m_bHasNewImages = new Boolean(true);
				}
			}
			else if (!m_lastError.startsWith("Out of memory"))
			{
				// Only a lack of memory is worth waiting for; an image that cannot be read is
				// skipped, so the rest of the queue still loads.
				item = null;
			}
			else
			{
				// Wait with growing interval for memory to be freed, then retry
				outOfMemoryCount++;
				try
				{
					Runtime.getRuntime().gc();
					// Each retry waits longer: 2999 ms after the first failure, 4553 after the
					// second, 6884 after the third.
					sleepInterval = sleepInterval + outOfMemoryCount * 777;
					Thread.sleep(sleepInterval);
					Runtime.getRuntime().gc();
				}
				catch (InterruptedException ie)
				{
				}
			}
		}
	}

	/**
	 * Load image, get and put icon it into the image category map
	 * 
	 * @param fileObj	the file object to load image into
	 * @param scaleCategory	the scaled-image category
	 * @param imgSize	the size (max dimension of image)
	 * @param parent	the parent component (needed for standard image loader)
	 * @param bWaitForImage	wait for image in synchronous fashion or use load thread
	 * @return	return the ImageIcon object or null in case of an error
	 */
	private ImageIcon loadImage(FileObject fileObj, String scaleCategory, int imgSize,
									Component parent, boolean bWaitForImage)
	{	
		m_lastError = "";

		Map<String, ImageIcon> imageMap = m_imageCats.get(scaleCategory);
		if (imageMap == null)
		{
			imageMap = Collections.synchronizedMap(new HashMap<String, ImageIcon>(300));
			m_imageCats.put(scaleCategory, imageMap);
		}
		String imgFilePath = fileObj.getFullPath();

		// Check if image has been loaded yet
		ImageIcon imgObj = imageMap.get(imgFilePath);
		// A cache hit returns at once, without checking the thumbnail file or source timestamps.
		if (imgObj != null)
			return imgObj;

		// Check if transient category
		if (m_transientCats.contains(scaleCategory)
			&& imageMap.size() > 600)
			imageMap.clear();

		// Check for existing thumbnail
		BufferedImage img = null;
		File thumbNail = getThumbnailFile(fileObj, scaleCategory);
		if (thumbNail != null && thumbNail.isFile())
		{
			try
			{
				long imgTime = (new File(imgFilePath)).lastModified();
				long tnTime = thumbNail.lastModified();

				// Use the thumbnail only if it is not older than the source file
				if (tnTime >= imgTime)
					img = ImageIO.read(thumbNail);
			}
			catch (Exception exc)
			{
			}
			if (img != null)
			{
				ImageIcon imgIcon = new ImageIcon(img);
				imageMap.put(imgFilePath, imgIcon);
				return imgIcon;
			}
		}

		if (bWaitForImage)
			return readScaledImage(fileObj, scaleCategory, imgSize, parent);

		// In asynchronous mode null means "queued". The caller shows a placeholder and polls
		// hasNewImages.
		addToLoad(fileObj, scaleCategory, imgSize, parent);
		return null;

	}

	/** get object type image
	 *
	 * @parameter fsObj type of AbstractFSObject
	 * @parameter bWithImagePreview	try to get real image preview
	 * @parameter scaleCategory	the scale category to cache thumbnails, e.g. tree
	 * @parameter imgSize	the maximum dimension, 0 to use source dimension
	 * @param parent for file object type image
	 * @return ImageIcon object
	 */
	public ImageIcon getTypeImage(AbstractFSObject fsObj, boolean bWithImagePreview,
											String scaleCategory, int imgSize,
											Component parent, boolean bWaitForImage)
	{
		// Standard icons are loaded once, on the first call, using that call's parent for the
		// MediaTracker. A missing resource leaves its icon null.
		if (!m_bImgLoaded)
		{
			// Load images in the type order
			m_imgImg = loadStandardImage("images/type-img.gif", parent);
			m_imgImgPrev = loadStandardImage("images/type-img-preview.gif", parent);

			m_imgHTML = loadStandardImage("images/type-html.gif", parent);
			m_imgXML = loadStandardImage("images/type-xml.gif", parent);
			m_imgText = loadStandardImage("images/type-text.gif", parent);
			m_imgCAD = loadStandardImage("images/type-cad.gif", parent);
			m_imgZIP = loadStandardImage("images/type-zip.gif", parent);

			m_imgPDF = loadStandardImage("images/type-pdf.gif", parent);
			m_imgMsWord = loadStandardImage("images/type-msword.gif", parent);
			m_imgMsVisio = loadStandardImage("images/type-msvisio.gif", parent);

			m_imgRef = loadStandardImage("images/type-ref.gif", parent);
			m_imgHTMLRef = loadStandardImage("images/type-html-ref.gif", parent);

			m_imgDir = loadStandardImage("images/type-dir.gif", parent);
			m_imgSep = loadStandardImage("images/type-sep.gif", parent);

			m_imgOther = loadStandardImage("images/type-other.gif", parent);

			m_bImgLoaded = true;
		}

		if (fsObj instanceof FileObject)
		{
			switch (((FileObject) fsObj).getFileType())
			{
			case FileObject.TYPE_IMAGE_PREVIEW:
				if (bWithImagePreview)
				{
					ImageIcon imgIcon = loadImage((FileObject) fsObj,
								scaleCategory, imgSize, parent, bWaitForImage);
					if (imgIcon != null) return imgIcon;
				}
				// Shown as a placeholder while the preview is queued, or when loading the preview
				// fails.
				return m_imgImgPrev;
			case FileObject.TYPE_IMAGE:
				return m_imgImg;
			case FileObject.TYPE_HTML_DOC:
				return m_imgHTML;
			case FileObject.TYPE_XML_DOC:
				return m_imgXML;
			case FileObject.TYPE_PDF_DOC:
				return m_imgPDF;
			case FileObject.TYPE_MSWORD_DOC:
				return m_imgMsWord;
			case FileObject.TYPE_MSVISIO_DOC:
				return m_imgMsVisio;
			case FileObject.TYPE_TEXT_DOC:
				return m_imgText;
			case FileObject.TYPE_CAD_DOC:
				return m_imgCAD;
			case FileObject.TYPE_ZIP_DOC:
				return m_imgZIP;
			case FileObject.TYPE_REFERENCE:
				return m_imgRef;
			case FileObject.TYPE_HTML_REF:
				return m_imgHTMLRef;
			case FileObject.TYPE_SEPARATOR:
				return m_imgSep;
			}
		}
		else if (fsObj instanceof DirectoryObject)
			return m_imgDir;

		// Unknown file types and other objects fall back to the generic icon.
		return m_imgOther;

	} // END function getTypeImage
}
