package com.gartelin.photo.webexport;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.dir.SeriesContainer;
import com.gartelin.photo.settings.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  This class is a base abstract class implementating the main IWebExport
 *  operations. Concrete derived classes should only implement final export operation
 */
public abstract class BaseExporter implements IWebExport {

    protected Settings m_settings;
    protected SeriesContainer m_seriesContainer;
    protected Component m_parent;

    public BaseExporter() {
        m_settings = null;
        m_seriesContainer = null;
        m_parent = null;
    }

    /**
     *  Sets the export environment
     *  @param settings  Container for application settings
     *  @param sContainer  The SeriesContainer holding all info for drive photo series
     *  @param parent  Parent UI object
     */
    @Override
    public void setEnvironment(Settings settings, SeriesContainer sContainer, Component parent) {
        m_settings = settings;
        m_seriesContainer = sContainer;
        m_parent = parent;
    }

    /**
     *  Returns the copyright string to associate to the file corresponding to the
     *  file object specified as parameter
     *  @param fileObj  the file object for which the copyright string is desired
     */
    protected String getCopyrightString(FileObject fileObj) {
        String copyrightStr = m_settings.get("gallery.copyright");
        if (copyrightStr == null || copyrightStr.trim().length() == 0) {
            return null;
        }

        // Only the first "${year}" is replaced; 7 is the length of that placeholder. With no year
        // known, the placeholder is simply removed.
        int i = copyrightStr.indexOf("${year}");
        if (i >= 0) {
            Integer year = fileObj.getYear();
            copyrightStr = copyrightStr.substring(0, i)
                    + (year != null ? year.toString() : "")
                    + copyrightStr.substring(i + 7);
        }
        return copyrightStr;
    }

    private Dimension getNewSize(Dimension origSize, boolean bIsMain) {
        int prefLength;
        Dimension newSize = new Dimension();

        // Index image: the longest side is fitted into export.indeximg.length (default 200) with
        // the aspect kept, and smaller images keep their size. Example: 800x600 becomes 200x150.
        // Integer division truncates.
        if (!bIsMain) {
            prefLength = m_settings.getInt("export.indeximg.length", Settings.EXPDEFAULT_INDEXIMG_LENGTH);
            // Check if the image is smaller than the maximum length limit
            if (Math.max(origSize.width, origSize.height) <= prefLength) {
                newSize.width = origSize.width;
                newSize.height = origSize.height;
            } else {
                /* Compute aspect ratio */
                if (origSize.width >= origSize.height) {
                    int newHeight = (origSize.height * prefLength) / origSize.width;
                    newSize.width = prefLength;
                    newSize.height = newHeight;
                } else {
                    int newWidth = (origSize.width * prefLength) / origSize.height;
                    newSize.width = newWidth;
                    newSize.height = prefLength;
                }
            }
            return newSize;
        } else {
            int maxWidth, maxHeight;
            /* Compute new length according to limits: also check that dimensions are not distorted */
            prefLength = m_settings.getInt("export.mainimg.length", Settings.EXPDEFAULT_MAINIMG_LENGTH);
            maxWidth = m_settings.getInt("export.mainimg.max_width", Settings.EXPDEFAULT_MAINIMG_MAX_WIDTH);
            maxHeight = m_settings.getInt("export.mainimg.max_height", Settings.EXPDEFAULT_MAINIMG_MAX_HEIGHT);

            // Check if the image is smaller than the maximum length limit
            if (Math.max(origSize.width, origSize.height) <= prefLength) {
                newSize.width = origSize.width;
                newSize.height = origSize.height;
            } else if (origSize.height + (origSize.height / 10) >= origSize.width) {
                //Portrait-like image: new length is set by height
                if (prefLength > maxHeight) {
                    prefLength = maxHeight;
                }
                int newWidth = (origSize.width * prefLength) / origSize.height;
                newSize.width = newWidth;
                newSize.height = prefLength;
                //If the image is very narrow, use the maximum height
                if (newSize.width < (newSize.height / 2) && prefLength < maxHeight) {
                    newWidth = (origSize.width * maxHeight) / origSize.height;
                    newSize.width = newWidth;
                    newSize.height = maxHeight;
                }
            } else {
                //Landscape image: new length is set by width
                int newHeight = (origSize.height * prefLength) / origSize.width;
                newSize.width = prefLength;
                newSize.height = newHeight;
                //If the image is very flat, use the maximum width
                if (newSize.height < (newSize.width / 2)) {
                    newHeight = (origSize.height * maxWidth) / origSize.width;
                    newSize.width = maxWidth;
                    newSize.height = newHeight;
                }
            }
            return newSize;
        }
    }

    /**
     *  Fills in the preferred image sizes (main and index) for the file specified as parameter
     *  from its original image size. If the size is unknown, it is not set.
     *  @param progress  The ExportProgress object described the file to export
     */
    protected void fillImageSizes(ExportProgress progress) {
        // Without an original size nothing is set. Only images not already up to date get a new
        // size.
        Dimension origSize = progress.getOriginalSize();
        if (origSize == null) {
            return;
        }

        if (!progress.isMainUpToDate()) {
            progress.setMainSize(getNewSize(origSize, true));
        }

        if (!progress.isIndexUpToDate()) {
            progress.setIndexSize(getNewSize(origSize, false));
        }
    }

    /**
     *  Returns the image quality set for the file system object or one of its parents,
     *  or the application default export quality if none has been set.
     *  @param fileObj  the file object whose desired export quality is desired
     *  @param bMain  true for main image, false for index image
     */
    public int getConversionQuality(AbstractFSObject fileObj, boolean bMain) {
        // If there is a fixed quality level set for the file or some parent directory, we use it
        AbstractFSObject fsObj = fileObj;
        // The walk stops at the first object with a non-zero quality. Only a positive value is
        // used, so a negative one ends the search and falls back to the application default.
        int quality = 0;
        while (fsObj != null && quality == 0) {
            quality = fsObj.getConversionQuality();
            fsObj = fsObj.getParent();
        }
        if (quality > 0) {
            return quality;
        }

        // No specific quality has been set before: use application default export quality 
        if (bMain) {
            return m_settings.getInt("export.mainimg.quality", Settings.EXPDEFAULT_MAINIMG_QUALITY);
        } else {
            return m_settings.getInt("export.indeximg.quality", Settings.EXPDEFAULT_INDEXIMG_QUALITY);
        }
    }

    /**
     *  Exports the file specified as parameter. Because it needs information stored
     *  in the settings, this is only called by derived classes that have set the
     *  environment.
     *  @param fileObj  The file to export
     *  @param progress  The ExportProgress object described the file to export
     */
    protected abstract void exportFile(FileObject fileObj, ExportProgress progress) throws ExportException;

    /**
     *  Prepares the output directory for the file specified as parameter. An
     *  ExportException is thrown if a problem occurs
     *  @param progress  The ExportProgress object described the file to export
     */
    private File prepareOutputDir(ExportProgress progress) throws ExportException {

        // The output path is export.dir / series directory / each directory below it, all
        // lower-cased and created on demand. The series directory is the root of the parent chain
        // and must be known to the series container.
        FileObject fileObj = progress.getFileObject();
        List<String> parents = new ArrayList<String>();
        DirectoryObject seriesDir = (DirectoryObject) fileObj.getParent();
        if (seriesDir == null) {
            throw new ExportException(fileObj, "The file does not have a parent directory object");
        }

        // First we must compute the series dir name
        while (seriesDir.getParent() != null) {
            // Inserting at the front keeps the list ordered from just below the root down to the
            // file's directory. For root/a/b/file the list is [a, b].
            parents.add(0, seriesDir.getFileName().toLowerCase());
            seriesDir = (DirectoryObject) seriesDir.getParent();
        }

        // Check if directory corresponds to a series
        if (!this.m_seriesContainer.isSeriesDirectory(seriesDir)) {
            throw new ExportException(fileObj, "The file does not have a valid series directory: "
                    + seriesDir.getTitle(true));
        }

        // Prepare exported directory
        File dir = new File(m_settings.get("export.dir"));
        if (!dir.isDirectory()) {
            throw new ExportException(fileObj, dir.toString() + " is not a valid Web export directory");
        }
        boolean bOK = true;
        dir = new File(dir, seriesDir.getFileName().toLowerCase());
        if (!dir.isDirectory()) {
            bOK = dir.mkdir();
        }

        Iterator iter = parents.iterator();
        // Creation stops at the first failed mkdir, and dir then names that directory in the
        // exception.
        while (bOK && iter.hasNext()) {
            dir = new File(dir, (String) iter.next());
            if (bOK && !dir.isDirectory()) {
                bOK = dir.mkdir();
            }
        }
        if (!bOK) {
            throw new ExportException(fileObj, "Cannot create directory: " + dir);
        }

        progress.setOutputDirectory(dir.getAbsolutePath());

        return dir;
    }

    /**
     *  Exports the file described by the progress object, unless the exported files are up to date.
     *  @param progress The ExportProgress object to use to pass progress informations
     *  @param whatToExport - what should be exported:
     *                  0 (no export, only the up-to-date information is computed)
     *                  2 (only main image is exported)
     *                  3 (only index image is exported)
     *                  any other value (both main and index are exported)
     *  @param bForce   true to force export even if export files are newer
     */
    @Override
    public void export(ExportProgress progress, int whatToExport,
            boolean bForce)
            throws ExportException {

        FileObject fileObj = progress.getFileObject();

        // Up to date means the exported file is at least as new as the source. A missing export
        // counts as time 0, so it is always out of date.
        File dir = prepareOutputDir(progress), destFile;
        String name, str;
        long origMod, expMod;

        // Check to see if the file has been exported, unless bForce is true
        // Check main image
        str = fileObj.getBaseFileName().toLowerCase();
        // The main file is the lower-cased base name plus ".jpg", and the index file adds
        // "-s.jpg". The same naming is used by getExportedFiles, renameExportedFiles and
        // deleteExportedFiles.
        name = str + ".jpg";
        progress.setMainFileName(name);
        origMod = new File(fileObj.getFullPath()).lastModified();
        destFile = new File(dir, name);
        if (destFile.exists()) {
            expMod = destFile.lastModified();
        } else {
            expMod = 0;
        }
        if (bForce || origMod > expMod) {
            progress.setMainUpToDate(false);
        } else {
            progress.setMainUpToDate(true);
        }

        // Check index image
        name = str + "-s.jpg";
        progress.setIndexFileName(name);
        destFile = new File(dir, name);
        if (destFile.exists()) {
            expMod = destFile.lastModified();
        } else {
            expMod = 0;
        }
        if (bForce || origMod > expMod) {
            progress.setIndexUpToDate(false);
        } else {
            progress.setIndexUpToDate(true);
        }

        if (whatToExport == EXPORT_NOTHING) {
            // No export, just updating info
            return;
        }

        // Exports only if main image is not up to date or index image is not up to date
        if (whatToExport == EXPORT_MAIN_IMAGE) {
            // Main image only
            progress.setIndexUpToDate(true);
        } else if (whatToExport == EXPORT_OVERVIEW_IMAGE) {
            // Index image only
            progress.setMainUpToDate(true);
        }

        // When both images are current, exportFile is not called.
        if (progress.isMainUpToDate() && progress.isIndexUpToDate()) {
            return;
        }

        exportFile(fileObj, progress);
    }

    /**
     *  Copies the file described by the progress object to its proper export directory.
     *  @param progress The ExportProgress object to use to pass progress informations
     *  @param bForce   true to force copy even if existent export files are newer
     */
    @Override
    public void copy(ExportProgress progress, boolean bForce)
            throws ExportException {

        FileObject fileObj = progress.getFileObject();

        File dir = prepareOutputDir(progress);
        String name;

        // Get destination dir
        name = fileObj.getFileName().toLowerCase();
        // A copy keeps the full lower-cased file name, extension included, not the ".jpg" naming
        // used by export.
        progress.setMainFileName(name);
        File srcFile = new File(fileObj.getFullPath());
        File destFile = new File(dir, name);
        long expMod;
        if (destFile.exists()) {
            expMod = destFile.lastModified();
        } else {
            expMod = 0;
        }
        // A copy is skipped when the source is not newer than an existing copy, unless bForce is
        // set.
        if (!bForce && srcFile.lastModified() <= expMod) {
            progress.setMainUpToDate(true);
            return;
        } else {
            progress.setMainUpToDate(false);
        }

        // Needs re-copy
        FileInputStream in = null;
        FileOutputStream out = null;
        // Data is copied in 32 KB blocks until read returns -1. Any failure, including opening
        // either file, becomes an ExportException with only a message.
        byte[] buf = new byte[32768];
        int len;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            throw new ExportException(fileObj, "Cannot copy file \"" + srcFile.toString()
                    + "\" to \"" + destFile.toString() + "\"");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception exc) {
            }
        }
    }

    /**
     *  Returns the exported main and index file names corresponding to the
     *  file system object specified as parameter
     *  @param fsObj  the file system object whose export file names are looked up
     */
    @Override
    public File[] getExportedFiles(AbstractFSObject fsObj) {

        // The result always has two entries: [0] the main file and [1] the index file. An entry is
        // null when its file does not exist, when fsObj has no parent, or when fsObj is a
        // directory.
        File[] files = new File[2];
        files[0] = files[1] = null;

        //determine source directory path
        DirectoryObject parentDir, seriesDir;
        seriesDir = parentDir = (DirectoryObject) fsObj.getParent();
        if (parentDir == null) {
            return files;
        }
        // First we must compute the series dir name
        while (seriesDir.getParent() != null) {
            seriesDir = (DirectoryObject) seriesDir.getParent();
        }

        //determine exported file names
        File dir = new File(m_settings.get("export.dir"),
                parentDir.getPath(true).toLowerCase());
        File f;

        if (fsObj instanceof DirectoryObject) {
            // Directories have no exported files
        } else if (fsObj instanceof FileObject) {
            String name = ((FileObject) fsObj).getBaseFileName().toLowerCase();

            f = new File(dir, name + ".jpg");
            if (f.exists()) {
                files[0] = f;
            }
            f = new File(dir, name + "-s.jpg");
            if (f.exists()) {
                files[1] = f;
            }
        }

        return files;
    }

    /**
     *  Renames the exported files corresponding to the
     *  file system object specified as parameter
     *  @param oldFsObj  the (old value) file system object whose export file names must be renamed
     *  @param newParent the new parent directory, or null to keep the current one
     *  @param newName   the new file name
     */
    @Override
    public void renameExportedFiles(AbstractFSObject oldFsObj, DirectoryObject newParent, String newName)
            throws ExportException {
        //determine source directory paths
        File exportDir = new File(m_settings.get("export.dir"));
        File oldDir, newPDir;
        // The target parent defaults to the current one. With no parent at all, the target is
        // export.dir itself.
        DirectoryObject newParentDirObj = (newParent != null ? newParent : (DirectoryObject) oldFsObj.getParent());
        if (newParentDirObj == null) {
            newPDir = exportDir;
        } else {
            newPDir = new File(exportDir, newParentDirObj.getPath(true).toLowerCase());
        }

        //determine old and new exported file names and rename file
        if (oldFsObj instanceof DirectoryObject) {
            // A directory is renamed as a whole folder. A failure is only written to stderr, never
            // thrown.
            if (newName != null) {
                newName = newName.toLowerCase();
            }
            oldDir = new File(exportDir, oldFsObj.getPath(true).toLowerCase());
            File newDir = new File(newPDir, (newName != null ? newName : oldFsObj.getFileName().toLowerCase()));
            if (!oldDir.renameTo(newDir)) {
                System.err.println("W: Cannot rename exported directory from:\n   "
                        + oldDir.getAbsolutePath()
                        + "\nto:\n   "
                        + newDir.getAbsolutePath());
            }
            return;
        } else if (!(oldFsObj instanceof FileObject)) {
            return;
        }

        FileObject fileObj = (FileObject) oldFsObj;
        if (oldFsObj.getParent() == null) {
            oldDir = exportDir;
        } else {
            oldDir = new File(exportDir, oldFsObj.getParent().getPath(true).toLowerCase());
        }
        // Exported file names are always lower case
        String oldBaseName = fileObj.getBaseFileName().toLowerCase();
        String newBaseName = (newName != null ? newName : fileObj.getBaseFileName()).toLowerCase();
        // An extension on the new name is cut at the first dot, so "Beach.Day.JPG" gives "beach".
        // A name starting with a dot is kept whole.
        int i = newBaseName.indexOf(".");
        if (i > 0) {
            newBaseName = newBaseName.substring(0, i);
        }

        File oldFile = new File(oldDir, oldBaseName + ".jpg");
        File newFile = new File(newPDir, newBaseName + ".jpg");
        // Each of the two renames is tried on its own and only logged when it fails, so a missing
        // main file does not stop the index rename.
        if (!oldFile.renameTo(newFile)) {
            System.err.println("W: Cannot rename exported main file from:\n   "
                    + oldFile.getAbsolutePath()
                    + "\nto:\n   "
                    + newFile.getAbsolutePath());
        }
        oldFile = new File(oldDir, oldBaseName + "-s.jpg");
        newFile = new File(newPDir, newBaseName + "-s.jpg");
        if (!oldFile.renameTo(newFile)) {
            System.err.println("W: Cannot rename exported index file from:\n   "
                    + oldFile.getAbsolutePath()
                    + "\nto:\n   "
                    + newFile.getAbsolutePath());
        }
    }

    /**
     *  Deletes the exported files corresponding to the 
     *  file system object specified as parameter
     *  @param fsObj  the file system object whose export file names must be deleted
     *  @param whatTodelete: if the main and index files must be deleted or only one of them
     *                       1 (main and index files)
     *                       2 (main file only)
     *                       3 (index file only)
     */
    @Override
    public void deleteExportedFiles(AbstractFSObject fsObj, int whatTodelete)
            throws ExportException {

        //determine source directory path
        DirectoryObject parentDir, seriesDir;
        seriesDir = parentDir = (DirectoryObject) fsObj.getParent();
        if (parentDir == null) {
            return;
        }
        // First we must compute the series dir name
        while (seriesDir.getParent() != null) {
            seriesDir = (DirectoryObject) seriesDir.getParent();
        }

        //determine exported file names
        File f;
        File dir = new File(m_settings.get("export.dir"),
                parentDir.getPath(true).toLowerCase());
        // When the parent has no export directory there is nothing to delete.
        if (!dir.isDirectory()) {
            return;
        }

        if (fsObj instanceof DirectoryObject) {
            //TBD - directory deletion not implemented
        } else if (fsObj instanceof FileObject) {
            // The results of delete are not checked, so files that do not exist cause no error.
            // Directories delete nothing.
            String name = ((FileObject) fsObj).getBaseFileName().toLowerCase();
            if (whatTodelete == EXPORT_ALL ||
                    whatTodelete == EXPORT_MAIN_IMAGE) {
                f = new File(dir, name + ".jpg");
                f.delete();
            }
            if (whatTodelete == EXPORT_ALL ||
                    whatTodelete == EXPORT_OVERVIEW_IMAGE) {
                f = new File(dir, name + "-s.jpg");
                f.delete();
            }
        }
    }
}
