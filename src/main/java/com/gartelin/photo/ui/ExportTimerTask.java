package com.gartelin.photo.ui;

import com.gartelin.photo.ui.dialog.ExportProgressDialog;
import com.gartelin.photo.webexport.ExportProgress;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Timer listener that shows the Web export progress in the progress dialog and ends the export
 * once the export thread has finished.
 */
public class ExportTimerTask implements ActionListener
{
    private ExplorerMainFrame m_mainFrame;
    private ExportProgressDialog m_dialog;

    /**
     * @param mainFrame the main frame holding the export state
     * @param dialog the progress dialog to update and close at the end
     */
    public ExportTimerTask( ExplorerMainFrame mainFrame, ExportProgressDialog dialog )
    {
        m_mainFrame = mainFrame;
        m_dialog = dialog;
    }

    /**
     * Shows the current progress; once the thread is ready and the last file is done, or the
     * export was stopped or failed, stops the timer, closes the dialog and reports an error.
     */
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        // The progress is read before the ready flag: the thread clears the flag before it sets
        // the progress of the next file, so a ready flag read afterwards belongs to this file.
        ExportProgress progress = m_mainFrame.getExportProgress();
        if ( progress != null )
            m_dialog.setProgress( progress );

        if ( ! m_mainFrame.m_exportReady.booleanValue() )
            return;
        boolean bLastDone = ( progress != null && progress.getCurrentFileNumber() >= m_dialog.getFileCount() );
        if ( ! bLastDone && ! m_mainFrame.m_exportStop && m_mainFrame.m_exportError == null )
            return;

        // The export thread has finished
        if ( m_mainFrame.m_exportTimer != null )
            m_mainFrame.m_exportTimer.stop();
        m_mainFrame.m_exportTimer = null;
        m_dialog.setVisible( false );
        m_dialog.dispose();
        m_mainFrame.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
        // Read only now: exportSetError sets the ready flag just before the message
        String err = m_mainFrame.m_exportError;
        if ( err != null )
            JOptionPane.showMessageDialog( m_mainFrame, err, "J Photo-Explorer", JOptionPane.ERROR_MESSAGE );
        m_mainFrame.onExportReady();
    }
}
