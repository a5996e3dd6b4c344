package com.gartelin.photo.dir.persist;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.settings.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Loads and saves the metadata of a series and joins what the metadata store holds with the
 * files and folders on disk. Subclasses implement the metadata store itself.
 */
public abstract class AbstractDirPersist implements IDirPersist
{
    /** the application settings */
    protected Settings m_settings;

    /**
     * Creates the persistence object.
     * @param settings the application settings (the Web export directory is read from them)
     */
    public AbstractDirPersist(Settings settings)
    {
        m_settings = settings;
    }

    // ----------------------------------------------------------------------------
    // abstract interface
    //
    /**
     * Returns the name of the metadata store of the series: the full path inside the series
     * folder if bAbsolute is set, otherwise the path relative to the Web export directory.
     */
    protected abstract String getMetaDataStoreName(DirectoryObject seriesDirObj, boolean bAbsolute);

    /**
     * Reads the metadata store into the series, adding its groups and files without file names.
     */
    protected abstract void readMetaDataStore(DirectoryObject seriesDirObj, String metaDataFileName) throws PersistException;

    /**
     * Writes the metadata of the series into the given metadata store.
     */
    protected abstract void internalSave(DirectoryObject seriesDirObj, String metadataStoreName, boolean bForWeb) throws PersistException;

    // ----------------------------------------------------------------------------
    // public interface
    //
    /**
     * Loads the metadata of the series, if it has any, and joins it with the disk.
     * @see com.gartelin.photo.dir.persist.IDirPersist#load(DirectoryObject)
     */
    public void load(DirectoryObject seriesDirObj) throws PersistException
    {
        if (canLoad(seriesDirObj))
        {
            readMetaDataStore(seriesDirObj, getMetaDataStoreName(seriesDirObj, true));
        }
        // Adding the read entries marked the series changed; it stays so only when the disk
        // differs from the metadata.
        if (joinWithDisk(seriesDirObj))
        {
            seriesDirObj.setChanged();
        }
        else
        {
            seriesDirObj.setSaved();
        }
    }

    /**
     * Saves the metadata of the series when forced or when the series is changed.
     * @see com.gartelin.photo.dir.persist.IDirPersist#save(DirectoryObject, boolean)
     */
    public void save(DirectoryObject seriesDirObj, boolean bForce) throws PersistException
    {
        if (!bForce && !seriesDirObj.isChanged())
        {
            return;
        }
        internalSave(seriesDirObj, getMetaDataStoreName(seriesDirObj, true), false);
        seriesDirObj.setSaved();
    }

    /**
     * Saves the Web metadata of the series into its folder in the Web export directory, which is
     * made when missing.
     * @see com.gartelin.photo.dir.persist.IDirPersist#saveForWeb(DirectoryObject)
     */
    public void saveForWeb(DirectoryObject seriesDirObj) throws PersistException
    {
        File exportDir = new File(m_settings.get(Settings.EXPORT_DIRECTORY));
        if (!exportDir.isDirectory())
        {
            PersistException pe = new PersistException(
                    3,
                    seriesDirObj,
                    null,
                    "\"" + exportDir.getPath() + "\" is not a valid Web export directory");
            pe.log();
            throw pe;
        }
        File metaDataFile = new File(exportDir, getMetaDataStoreName(seriesDirObj, false));
        // A folder that cannot be made makes internalSave fail.
        if (!metaDataFile.getParentFile().isDirectory())
        {
            metaDataFile.getParentFile().mkdir();
        }
        internalSave(seriesDirObj, metaDataFile.getPath(), true);
    }

    // ----------------------------------------------------------------------------
    // private implementation
    //
    /**
     * Joins the entries read into dirObj with its folder on disk and returns true if anything had
     * to be dropped, turned into a reference or appended.
     */
    private boolean joinWithDisk(DirectoryObject dirObj)
    {
        boolean bChanged = false;
        File dir = new File(dirObj.getFullPath());
        // names of the disk objects that an entry stands for
        HashSet<String> namedSet = new HashSet<String>();

        // The entries keep the name from the metadata in their file name part. The lists are
        // copied, because entries are removed while walking them.
        List<DirectoryObject> subDirs = new ArrayList<DirectoryObject>();
        Iterator<DirectoryObject> subDirIter = dirObj.getSubDirIterator();
        while (subDirIter.hasNext())
        {
            subDirs.add(subDirIter.next());
        }
        for (DirectoryObject subDir : subDirs)
        {
            String name = subDir.getFileNamePart();
            if (name.length() > 0 && new File(dir, name).isDirectory())
            {
                subDir.setFileName(name, false);
                subDir.setReference(false);
                namedSet.add(name);
                if (joinWithDisk(subDir)) // recursive
                {
                    bChanged = true;
                }
            }
            else
            {
                // a group whose folder is gone
                dirObj.removeSubDir(subDir);
                bChanged = true;
            }
        }

        List<FileObject> files = new ArrayList<FileObject>();
        Iterator<FileObject> fileIter = dirObj.getFileIterator();
        while (fileIter.hasNext())
        {
            files.add(fileIter.next());
        }
        for (FileObject fileObj : files)
        {
            String name = fileObj.getFileNamePart();
            // Separators and references carry their markers instead of a name.
            if (fileObj.isSeparator())
            {
                continue;
            }
            boolean bIsRef = name.equals(AbstractFSObject.REFERENCE);
            if (!bIsRef && name.length() > 0 && new File(dir, name).isFile())
            {
                fileObj.setFileName(name, false);
                fileObj.setReference(false);
                namedSet.add(name);
            }
            else if (fileObj.isEmpty())
            {
                // a reference without any metadata is of no use
                dirObj.removeFile(fileObj);
                bChanged = true;
            }
            else if (!bIsRef)
            {
                // The file is gone: its metadata stays as a reference, which can be associated
                // with another file.
                fileObj.setReference(true);
                bChanged = true;
            }
        }

        // Append what is on disk but was not named, oldest first. Names beginning with "." or "_"
        // (like the metadata file) are skipped.
        File[] diskFiles = dir.listFiles();
        if (diskFiles == null)
        {
            return bChanged;
        }
        Arrays.sort(diskFiles, new FSObjectComparator());
        for (File f : diskFiles)
        {
            String name = f.getName();
            if (name.startsWith(".") || name.startsWith("_") || namedSet.contains(name))
            {
                continue;
            }
            // The objects are made without a parent, so that addChild does not try to move them
            // on disk.
            if (f.isDirectory())
            {
                DirectoryObject subDir = new DirectoryObject(name, null);
                dirObj.addChild(subDir, -1);
                joinWithDisk(subDir); // recursive, appends its contents
                bChanged = true;
            }
            else if (f.isFile())
            {
                dirObj.addChild(new FileObject(name, null), -1);
                bChanged = true;
            }
        }
        return bChanged;
    }
}
