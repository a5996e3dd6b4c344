package com.gartelin.photo.dir.persist;

import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.settings.Settings;

/**
 * Hands the persistence calls on to a DirPersistXmlFile, applying the metadata settings: the
 * XML encodings and whether metadata is saved and exported at all.
 */
public class DirPersistDecorator implements IDirPersist
{
    // Defaults hold until loadSettings is called.
    private static boolean s_bSaveXml = true;
    private static boolean s_bExportXml = true;
    private static String s_saveXmlEncoding = Settings.METADEFAULT_XML_ENCODING;
    private static String s_exportXmlEncoding = Settings.METADEFAULT_XML_ENCODING;

    private DirPersistXmlFile m_xmlPersist;

    /**
     * Reads the metadata settings used by all decorators made afterwards.
     * @param settings the application settings
     */
    public static void loadSettings(Settings settings)
    {
        s_bSaveXml = settings.getBoolean(Settings.METADATA_SAVE_XML, true);
        s_bExportXml = settings.getBoolean(Settings.METADATA_EXPORT_XML, true);
        s_saveXmlEncoding = settings.get(Settings.METADATA_SAVE_ENCODING, Settings.METADEFAULT_XML_ENCODING);
        s_exportXmlEncoding = settings.get(Settings.METADATA_EXPORT_ENCODING, Settings.METADEFAULT_XML_ENCODING);
    }

    /**
     * Creates the decorator around a DirPersistXmlFile using the loaded encodings.
     * @param settings the application settings
     */
    public DirPersistDecorator(Settings settings)
    {
        m_xmlPersist = new DirPersistXmlFile(settings);
        m_xmlPersist.setEncodings(s_saveXmlEncoding, s_exportXmlEncoding);
    }

    /**
     * @see com.gartelin.photo.dir.persist.IDirPersist#load(DirectoryObject)
     */
    public void load(DirectoryObject seriesDirObj) throws PersistException
    {
        m_xmlPersist.load(seriesDirObj);
    }

    /**
     * Does nothing while saving the XML metadata is switched off.
     * @see com.gartelin.photo.dir.persist.IDirPersist#save(DirectoryObject, boolean)
     */
    public void save(DirectoryObject seriesDirObj, boolean bForce) throws PersistException
    {
        if (s_bSaveXml)
        {
            m_xmlPersist.save(seriesDirObj, bForce);
        }
    }

    /**
     * Does nothing while exporting the XML metadata is switched off.
     * @see com.gartelin.photo.dir.persist.IDirPersist#saveForWeb(DirectoryObject)
     */
    public void saveForWeb(DirectoryObject seriesDirObj) throws PersistException
    {
        if (s_bExportXml)
        {
            m_xmlPersist.saveForWeb(seriesDirObj);
        }
    }

    /**
     * @see com.gartelin.photo.dir.persist.IDirPersist#canLoad(DirectoryObject)
     */
    public boolean canLoad(DirectoryObject seriesDirObj)
    {
        return m_xmlPersist.canLoad(seriesDirObj);
    }
}
