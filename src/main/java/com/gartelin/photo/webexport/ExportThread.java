package com.gartelin.photo.webexport;

import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.dir.SeriesContainer;
import com.gartelin.photo.settings.Settings;
import com.gartelin.photo.ui.ExplorerMainFrame;

import java.util.Iterator;
import java.util.List;

/**
 * Thread exporting a list of files to the Web export directory. It reports its state through
 * the main frame (exportSetReady, setExportProgress, exportSetError), where ExportTimerTask reads
 * it, and stops before the next file once the frame's m_exportStop is set.
 */
public class ExportThread extends Thread
{
    private List<FileObject> m_fileList;
    private Settings m_settings;
    private SeriesContainer m_seriesContainer;
    private ExplorerMainFrame m_mainFrame;
    private boolean m_bMain;
    private boolean m_bIndex;
    private boolean m_bForce;

    /**
     * Creates the export thread; main and index images are exported unless set otherwise with
     * setExportOptions.
     * @param fileList the files to export, in this order
     * @param settings the application settings
     * @param seriesContainer the series container
     * @param mainFrame the main frame receiving the export state
     */
    public ExportThread( List<FileObject> fileList, Settings settings, SeriesContainer seriesContainer, ExplorerMainFrame mainFrame )
    {
        m_fileList = fileList;
        m_settings = settings;
        m_seriesContainer = seriesContainer;
        m_mainFrame = mainFrame;
        m_bMain = true;
        m_bIndex = true;
        m_bForce = false;
    }

    /**
     * Sets which images of the photos are exported. Must be called before start().
     * @param bMain true to export the main images
     * @param bIndex true to export the index images
     * @param bForce true to export even if the exported files are up to date
     */
    public void setExportOptions( boolean bMain, boolean bIndex, boolean bForce )
    {
        m_bMain = bMain;
        m_bIndex = bIndex;
        m_bForce = bForce;
    }

    /**
     * Exports the files one after the other. Photos are scaled, any other file is copied. The
     * first export error, or an exporter that is not available, ends the run with an error.
     */
    @Override
    public void run()
    {
        IWebExport exporter = ExportFactory.getExport( m_settings, m_seriesContainer, m_mainFrame );
        if ( !exporter.isAvailable() )
        {
            m_mainFrame.exportSetError( "The Web export engine \"" + exporter.getDescription() + "\" is not available" );
            return;
        }

        // The constants are distinct codes, not bit flags (see IWebExport)
        int exportWhat;
        if ( m_bMain && m_bIndex )
            exportWhat = IWebExport.EXPORT_ALL;
        else if ( m_bMain )
            exportWhat = IWebExport.EXPORT_MAIN_IMAGE;
        else if ( m_bIndex )
            exportWhat = IWebExport.EXPORT_OVERVIEW_IMAGE;
        else
            exportWhat = IWebExport.EXPORT_NOTHING;

        // Files are numbered from 1, so the last one has the number of files in the list.
        int number = 0;
        Iterator<FileObject> iter = m_fileList.iterator();
        while ( iter.hasNext() && !m_mainFrame.m_exportStop )
        {
            FileObject fileObj = iter.next();
            number++;

            // Not ready from here until this file is done
            m_mainFrame.exportSetReady( false );
            ExportProgress progress = new ExportProgress( fileObj, number );
            m_mainFrame.setExportProgress( progress );
            try
            {
                if ( fileObj.getFileType() == FileObject.TYPE_IMAGE_PREVIEW )
                    exporter.export( progress, exportWhat, m_bForce );
                else
                    exporter.copy( progress, m_bForce );
            }
            catch ( ExportException e )
            {
                // Also sets ready again
                m_mainFrame.exportSetError( e.getMessage() );
                return;
            }
            m_mainFrame.exportSetReady( true );
        }
    }
}
