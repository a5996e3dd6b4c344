/*
 * Holds the per-file state of one export run. The source file and its running number are fixed at
 * construction. The output directory, the original size and, for the main and the index image, a
 * file name, a target size and two flags are filled in later through synchronized accessors, so
 * one instance can be read and written from several threads. Marking an image up to date also
 * marks it ready, but clearing that flag leaves the ready flag unchanged. Two instances are equal
 * when they refer to the same file object.
 */
package com.gartelin.photo.webexport;

import com.gartelin.photo.dir.FileObject;

import java.awt.Dimension;

/**************************************************************************************************/
/**
 * Stores progress and state information and actual settings of the currently processed
 * file during the export.
 */
public class ExportProgress
{
    private FileObject m_fileObj;      /** file we are exporting */
    /**
     * Like m_fileObj, this is assigned only in the constructor and has no setter, and its getter
     * is not synchronized.
     */
    private int        m_currentFileNumber;

    private String    m_outDirectory;  // export settings...
    /**
     * Stays null until setOriginalSize is called, as do the main and index target sizes below.
     */
    private Dimension m_originalSize;
    private String    m_mainFileName;
    private Dimension m_mainSize;
    /**
     * Up to date and ready are separate flags. setMainReady can change ready on its own, while
     * setMainUpToDate(true) also forces ready to true.
     */
    private boolean   m_mainUpToDate;
    private boolean   m_mainReady;
    private String    m_indexFileName;
    private Dimension m_indexSize;
    private boolean   m_indexUpToDate;
    private boolean   m_indexReady;


    //--------------------------------------------------------------------------------------------
    public ExportProgress(FileObject fileObj, int currentFileNumber)
    {
        m_fileObj   = fileObj;
        m_currentFileNumber = currentFileNumber;
        // Names start as empty strings and sizes as null, so callers get "" for an unset name but
        // must check a size for null.
        m_outDirectory      = "";
        m_originalSize      = null;
        m_indexFileName     = "";
        m_mainFileName      = "";
        m_indexSize         = null;
        m_mainSize          = null;
        m_indexUpToDate     = false;
        m_mainUpToDate      = false;
        m_indexReady        = false;
        m_mainReady         = false;
    }


    //--------------------------------------------------------------------------------------------
    public FileObject getFileObject()
    {
        return m_fileObj;
    }

    //--------------------------------------------------------------------------------------------
    public int getCurrentFileNumber()
    {
        return m_currentFileNumber;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized String getOutputDirectory()
    {
        return m_outDirectory;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized void setOutputDirectory(String dir)
    {
        m_outDirectory = dir;
    }
    
    //--------------------------------------------------------------------------------------------
    public synchronized Dimension getOriginalSize()
    {
        return m_originalSize;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized void setOriginalSize(Dimension size)
    {
        m_originalSize = size;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized String getMainFileName()
    {
        return m_mainFileName;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized void setMainFileName(String name)
    {
        m_mainFileName = name;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized Dimension getMainSize()
    {
        return m_mainSize;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized void setMainSize(Dimension size)
    {
        m_mainSize = size;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized boolean isMainUpToDate()
    {
        return m_mainUpToDate;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized void setMainUpToDate(boolean val)
    {
        m_mainUpToDate = val;
        // Only a true value cascades. For example, setMainUpToDate(false) after an earlier true
        // leaves m_mainReady true.
        if (val)
        {
            // If it's up to date, it automatically is ready to be used on web pages
            m_mainReady = true;
        }
    }

    //--------------------------------------------------------------------------------------------
    public synchronized boolean isMainReady()
    {
        return m_mainReady;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized void setMainReady(boolean val)
    {
        // This setter does not touch m_mainUpToDate, so ready can be false while up to date is
        // still true.
        m_mainReady = val;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized String getIndexFileName()
    {
        return m_indexFileName;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized void setIndexFileName(String name)
    {
        m_indexFileName = name;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized Dimension getIndexSize()
    {
        return m_indexSize;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized void setIndexSize(Dimension size)
    {
        m_indexSize = size;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized boolean isIndexUpToDate()
    {
        return m_indexUpToDate;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized void setIndexUpToDate(boolean val)
    {
        m_indexUpToDate = val;
        // Works the same way as for the main image: true also sets m_indexReady, and false changes
        // only m_indexUpToDate.
        if (val)
        {
            // If it's up to date, it automatically is ready to be used on web pages
            m_indexReady = true;
        }
    }

    //--------------------------------------------------------------------------------------------
    public synchronized boolean isIndexReady()
    {
        return m_indexReady;
    }

    //--------------------------------------------------------------------------------------------
    public synchronized void setIndexReady(boolean val)
    {
        m_indexReady = val;
    }

    //--------------------------------------------------------------------------------------------
    public boolean equals(Object theOther)
    {
        // A null argument also returns false here, because instanceof is false for null.
        if (!(theOther instanceof ExportProgress)) return false;

        ExportProgress p = (ExportProgress) theOther;
        // File objects are compared by reference, not with their equals method, and the file
        // number is ignored. Two progress objects for the same FileObject instance but different
        // numbers are therefore equal.
        return this == p || m_fileObj == p.m_fileObj;
    }
}
