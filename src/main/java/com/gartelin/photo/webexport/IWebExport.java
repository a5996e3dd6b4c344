package com.gartelin.photo.webexport;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.SeriesContainer;
import com.gartelin.photo.settings.Settings;

import java.awt.Component;
import java.io.File;

//######################################################################################################################
/**
 * Interface to be implemented by web exporters.<br><br>
 * All methods must be thread safe so that multiple threads can call them simultaneously
 */
public interface IWebExport
{
    /**--------------------------------------------------------------------------------------------- 
     * Retrieves a descriptive text for the export engine. This can be used to describe
     * the exporter to the user. 
     * 
     * @return String Describing text of the export engine
     */
    public String getDescription();


    /**--------------------------------------------------------------------------------------------- 
     * Sets various environment settings used throughout the export process (settings from
     * the settings dialog). Must be called before other methods (except isAvailable()).
     * 
     * @param settings
     * @param seriesContainer
     * @param message_parent component to be used on message boxes
     */
    public void setEnvironment(Settings settings, 
                               SeriesContainer seriesContainer,
                               Component message_parent);

    /**--------------------------------------------------------------------------------------------- 
     * Says if the export engine is available. If the exporter cannot be used, this method 
     * should return false. If it cannot be decided, or the engine may work, this method 
     * should return true
     * 
     * @return <code>true</code> if the engine is available, <code>false</code> otherwise. 
     */
    public boolean isAvailable();

    
    /**--------------------------------------------------------------------------------------------- 
     * Exports a file according to the dimensions given. Images that have not changed
     * need not be exported again unless forced.
     * 
     * @param progress Parameters set up for this export, including the file to export.
     *                 Must contain the Main-Image and Index-Image Dimensions in which the images
     *                 should be scaled to
     * @param exportWhat which images to export (one of the EXPORT_... constants)
     * @param force The export, even if original files has not changed
     * @throws ExportException
     */   
    public void export(ExportProgress progress, int exportWhat, boolean force) throws ExportException;

 
    /**--------------------------------------------------------------------------------------------- 
     * Just copies the original image to the out folder. It is not configurable, 
     * so the image is copied as is.
     * @param progress progress information holding the file to be copied
     * @param force the copy, even if original files has not changed
     * @throws ExportException
     */
    public void copy(ExportProgress progress, boolean force) throws ExportException;
        
    
    /**---------------------------------------------------------------------------------------- 
     * Returns an array of File objects which have this file as their source
     * @param fileObj
     * @return the exported files
     */
    public File[] getExportedFiles(AbstractFSObject fileObj);


    /**----------------------------------------------------------------------------------------
     * Renames any exported file having this file(object) as source. It does not check if 
     * files already exist and must be carefully handled by the user.
     * 
     * @param fileObj
     * @param dirObj
     * @param newName the new file name. If it ends with ".ext" where "ext" is any letter 
     *     combination, its extension is used for new ones. Otherwise, all other exported files
     *     keep their extensions
     * @throws ExportException
     */
    public void renameExportedFiles(AbstractFSObject fileObj, DirectoryObject dirObj, String newName) throws ExportException;

    /**---------------------------------------------------------------------------------------
     * Deletes any exported file having this file(object) as source.
     * @param fileObj
     * @param whichImage which images to delete (one of the EXPORT_... constants)
     * @throws ExportException
     */
    public void deleteExportedFiles(AbstractFSObject fileObj, int whichImage) throws ExportException;


    /**
     * These are the values for the exportWhat and whichImage parameters. They are distinct codes,
     * not bit flags. EXPORT_MAIN_IMAGE | EXPORT_OVERVIEW_IMAGE gives 2 | 3 = 3, which is just
     * EXPORT_OVERVIEW_IMAGE, not EXPORT_ALL (1). So pass EXPORT_ALL to request both images, and
     * never OR the constants together. EXPORT_NOTHING is 0, the default value of an int field.
     */
    public static final int EXPORT_NOTHING        = 0;
    /**
     * Both the main and the overview image.
     */
    public static final int EXPORT_ALL            = 1;
    /**
     * Only the main image, whose target size and file name come from the progress main fields.
     */
    public static final int EXPORT_MAIN_IMAGE     = 2;
    /**
     * Only the overview image. The progress and the exporters call it the index image
     * (getIndexSize, getIndexFileName, isIndexUpToDate).
     */
    public static final int EXPORT_OVERVIEW_IMAGE = 3;
}
