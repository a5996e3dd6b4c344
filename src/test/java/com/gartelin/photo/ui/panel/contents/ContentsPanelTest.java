/*
 * Drives the contents table of a freshly opened main window over a temporary series of two folders
 * and three text files, and checks its listing order and its context-menu Move Up and Delete. Each
 * test gets a new frame from open and loses it in tearDown. The helper choose is the tests' only
 * way into the menu: it selects a row, presses the right button on it and clicks the named item,
 * all on the EDT. The helper row reads the entry behind a table row.
 */
package com.gartelin.photo.ui.panel.contents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartelin.photo.TestEnv;
import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.ui.ExplorerMainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The contents panel in the main window: listing a series, Move Up and Delete through its menu.
 */
class ContentsPanelTest
{
    @TempDir
    File m_tmp;
    ExplorerMainFrame m_frame;
    ContentsPanel m_panel;
    JTable m_table;

    @BeforeEach
    void open() throws Exception
    {
        // The series lies one level under the folder given as series.container.1, which is why the
        // tree path below ends in "trip".
        File series = new File( m_tmp, "container/trip" );
        new File( series, "g1" ).mkdirs();
        new File( series, "g2" ).mkdirs();
        // Three files after two folders give the five rows the tests index: rows 0 and 1 hold
        // folders, rows 2 to 4 hold files.
        for ( String name : new String[] { "a.txt", "b.txt", "c.txt" } )
            Files.writeString( new File( series, name ).toPath(), name );
        Properties props = new Properties();
        props.setProperty( "series.container.1", new File( m_tmp, "container" ).getPath() );
        m_frame = TestEnv.openFrame( m_tmp, props );
        m_panel = (ContentsPanel)m_frame.getDirContentsPanel();
        m_table = findTable( m_panel );
        // The tests read the table straight after this, so the selection must have filled it by
        // the time onEdt returns.
        TestEnv.onEdt( () -> m_frame.selectDirForPath( new TreePath( new Object[] { "root", "trip" } ), true ) );
    }

    @AfterEach
    void tearDown() throws Exception
    {
        TestEnv.close( m_frame );
    }

    /**
     * Depth-first search of the component tree that returns the first JTable in child order, or
     * null if there is none.
     */
    private static JTable findTable( Component c )
    {
        if ( c instanceof JTable )
            return (JTable)c;
        if ( c instanceof Container )
            for ( Component child : ((Container)c).getComponents() )
            {
                JTable t = findTable( child );
                if ( t != null )
                    return t;
            }
        return null;
    }

    private AbstractFSObject row( int row )
    {
        // The row index goes to the model unconverted, so it matches the view only while the table
        // is neither sorted nor filtered.
        return ((ContentsTableModel)m_table.getModel()).getFSObjectAt( row );
    }

    /** Selects the row as a click would, right-clicks it and chooses the menu item. */
    private void choose( int row, String item ) throws Exception
    {
        TestEnv.onEdt( () -> {
            // The row is selected explicitly, so the menu acts on it whether or not the
            // right-button press changes the selection.
            m_table.setRowSelectionInterval( row, row );
            Rectangle r = m_table.getCellRect( row, 1, true );
            // A right-button press flagged as popup trigger, 5 pixels inside column 1 of the row,
            // is what opens the context menu.
            m_table.dispatchEvent( new MouseEvent( m_table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3 ) );
            AbstractButton b = null;
            // Every showing window is searched, and the first button labelled with item is used.
            for ( Window w : Window.getWindows() )
                if ( b == null && w.isShowing() )
                    b = TestEnv.findButton( w, item );
            // A missing or disabled item fails here, with the item name as the message.
            assertNotNull( b, item );
            assertTrue( b.isEnabled(), item );
            b.doClick();
            // onEdt takes a block that returns a value, hence the null.
            return null;
        } );
    }

    @Test
    void seriesListsFoldersThenFiles() throws Exception
    {
        assertEquals( 5, m_table.getRowCount() );
        for ( int i = 0; i < 5; i++ )
            assertTrue( i < 2 ? row( i ) instanceof DirectoryObject : row( i ) instanceof FileObject, "row " + i );
        // The folders are compared as a set, so their order between themselves does not matter
        // here.
        assertEquals( java.util.Set.of( "g1", "g2" ), java.util.Set.of( m_table.getValueAt( 0, 1 ), m_table.getValueAt( 1, 1 ) ) );
    }

    @Test
    void moveUpChangesSavedOrder() throws Exception
    {
        // Rows 3 and 4 are the last two files; after Move Up, row 4's entry must sit at row 3.
        AbstractFSObject last = row( 4 ), before = row( 3 );
        choose( 4, "Move Up" );
        assertEquals( last, row( 3 ) );
        assertEquals( List.of( last ), m_panel.getSelectedFiles() );
        TestEnv.onEdt( () -> { m_frame.save(); return null; } );
        // Saving writes the series' metadata file, which is read back as ISO-8859-1.
        String xml = Files.readString( new File( m_tmp, "container/trip/_trip-metadata.xml" ).toPath(), StandardCharsets.ISO_8859_1 );
        int iLast = xml.indexOf( "\"" + last.getFileName() + "\"" ), iBefore = xml.indexOf( "\"" + before.getFileName() + "\"" );
        // The names are searched in quotes, e.g. "c.txt" and "b.txt". The moved name must be found
        // and come first; if the other name is missing, its -1 fails the check too.
        assertTrue( iLast >= 0 && iLast < iBefore, xml );
    }

    @Test
    void deleteRemovesFileAndSelectsEntryBefore() throws Exception
    {
        AbstractFSObject before = row( 3 );
        File file = new File( row( 4 ).getFullPath() );
        // The Yes answer is arranged before the menu click, and join waits at most 20 seconds for
        // that thread.
        Thread answer = TestEnv.answerDialog( null, "Yes" );
        choose( 4, "Delete" );
        answer.join( 20000 );
        assertFalse( file.exists() );
        assertEquals( 4, m_table.getRowCount() );
        // After the last row is deleted, the selection moves to the entry that stood just before
        // it.
        assertEquals( List.of( before ), m_panel.getSelectedFiles() );
    }
}
