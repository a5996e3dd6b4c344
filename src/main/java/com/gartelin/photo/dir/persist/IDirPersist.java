package com.gartelin.photo.dir.persist;

import com.gartelin.photo.dir.DirectoryObject;

/**
 * This interface describes the operations that load and save the metadata of
 * a DirectoryObject.
 */
public interface IDirPersist
{
    /**
     * Loads the metadata of a series directory.
     *
     * @param seriesDirObj           The folder that is loaded meta data with.
     * @throws PersistException      If the load operation of the folder failed.
     */
    void load(DirectoryObject seriesDirObj) throws PersistException;

    /**
     * Saves the metadata of a series directory.
     *
     * @param seriesDirObj           The folder whose meta data is saved.
     * @param bForce                 true to save even if the series is unchanged.
     * @throws PersistException      If the save operation failed.
     */
    void save(DirectoryObject seriesDirObj, boolean bForce)  throws PersistException;

    /**
     * Saves the metadata of a series directory for the Web export.
     *
     * @param seriesDirObj           The folder whose meta data is exported.
     * @throws  PersistException     If the export operation of the folder failed.
     */
    void saveForWeb(DirectoryObject seriesDirObj) throws PersistException;

    /**
     * Returns true if this DirectoryObject has a metadata store and it can therefore
     * be loaded with the load(...) method.
     * @param seriesDirObj           The folder to check.
     * @return true if this DirectoryObject has a metadata store and it can therefore be loaded.
     */
    boolean canLoad(DirectoryObject seriesDirObj);
}
