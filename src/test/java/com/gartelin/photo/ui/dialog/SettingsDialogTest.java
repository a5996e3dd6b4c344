/*
 * Tests the preferences dialog in two ways. One goes through the Series menu item with an answer
 * thread that edits the container list and presses OK. The other builds a SettingsDialog directly
 * and presses its OK with a bad number. open() starts the frame with one container c1 holding
 * folder Old, and savedSettings() reads back the jphoto-explorer.properties that the frame keeps
 * in the temp folder.
 */
package com.gartelin.photo.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartelin.photo.TestEnv;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.ui.ExplorerMainFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsDialogTest
{
    @TempDir File tmp;
    ExplorerMainFrame frame;

    @AfterEach
    void tearDown() throws Exception
    {
        TestEnv.close( frame );
    }

    private ExplorerMainFrame open() throws Exception
    {
        new File( tmp, "c1/Old" ).mkdirs();
        Properties props = new Properties();
        props.setProperty( "series.container.1", new File( tmp, "c1" ).getPath() );
        // Also stores the frame in the field, so tearDown closes it.
        return frame = TestEnv.openFrame( tmp, props );
    }

    private Properties savedSettings() throws Exception
    {
        Properties saved = new Properties();
        try ( InputStream in = new FileInputStream( new File( tmp, "jphoto-explorer.properties" ) ) )
        {
            saved.load( in );
        }
        return saved;
    }

    /** Series -> Preferences: the old container is replaced by two new ones, OK. */
    @Test
    void okReplacesContainersInSeriesAndSettingsFile() throws Exception
    {
        open();
        String c2 = new File( tmp, "c2" ).getPath(), c3 = new File( tmp, "c3" ).getPath();
        new File( c2, "Trip" ).mkdirs();
        new File( c3, "Party" ).mkdirs();

        // Inside the dialog: select the only entry c1, remove it with the button, then add c2 and
        // c3 straight to the list model, so the list holds c2 then c3.
        Thread answer = TestEnv.answerDialog( d -> {
            SettingsDialog dlg = (SettingsDialog)d;
            dlg.seriesList.setSelectedIndex( 0 );
            dlg.removeSeriesButton.doClick();
            dlg.seriesListModel.addElement( c2 );
            dlg.seriesListModel.addElement( c3 );
        }, "OK" );
        // The menu item is clicked through invokeLater so the test thread stays free to join the
        // answer.
        SwingUtilities.invokeLater( () -> frame.prefsMenuItem.doClick() );
        answer.join();
        TestEnv.onEdt( () -> null ); // the frame's refresh after OK

        Set<String> series = new TreeSet<String>();
        // Series are gathered by folder name into a sorted set, so container order does not
        // matter. Old is gone along with c1.
        for ( DirectoryObject dir : frame.getSeriesContainer().getSeriesDirectories() )
            series.add( dir.getFileName() );
        assertEquals( Set.of( "Party", "Trip" ), series );

        Properties saved = savedSettings();
        // Containers are saved as keys numbered from 1 in list order, and no third key is left
        // over.
        assertEquals( c2, saved.getProperty( "series.container.1" ) );
        assertEquals( c3, saved.getProperty( "series.container.2" ) );
        assertFalse( saved.containsKey( "series.container.3" ) );
    }

    /** A quality that is not a whole number is refused; the dialog stays open, nothing is saved. */
    @Test
    void nonNumberIsRefused() throws Exception
    {
        open();
        SettingsDialog dlg = TestEnv.onEdt( () -> new SettingsDialog( frame, frame.getSeriesContainer(), frame.getSettings(), false ) );
        // The refusal message is answered by this thread, which is set up before the dialog is
        // shown.
        TestEnv.answerDialog( null, "OK" ); // the refusal message
        // Showing, typing and OK all happen in one task. isShowing is read before dispose, so it
        // tells whether OK closed the dialog.
        boolean bOpen = TestEnv.onEdt( () -> {
            dlg.setVisible( true );
            dlg.titleTextField.setText( "Gallery" );
            dlg.indexQualityTextField.setText( "abc" );
            dlg.okButton.doClick();
            boolean b = dlg.isShowing();
            dlg.dispose();
            return b;
        } );
        assertTrue( bOpen );
        // Although the title field held Gallery, gallery.title stays empty in the live settings
        // and absent from the file.
        assertEquals( "", frame.getSettings().get( "gallery.title" ) );
        assertFalse( savedSettings().containsKey( "gallery.title" ) );
    }
}
