/*
 * Drives the main window end to end against a temporary folder tree. open() lays out a series
 * container whose folder trip holds subfolders a and b and one text file, registers the container
 * as series.container.1 and lets TestEnv.openFrame build the frame. The tests then check the
 * frame's status bar, tree, contents table and metadata XML. Calls on the frame go through
 * TestEnv.onEdt so they run on the Swing event thread, and a dialog that a step raises is answered
 * by a TestEnv.answerDialog thread set up before that step. m_frame keeps the frame so that
 * tearDown can close it after each test, including tests that create extra files before calling
 * open().
 */
package com.gartelin.photo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartelin.photo.TestEnv;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.ui.panel.DirTreePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window as main() builds it: start, browse, rename a folder, help, about and exit.
 */
class ExplorerMainFrameTest
{
    /**
     * JUnit gives each test a fresh folder, and the settings file, the series container and the
     * export tree all live under it.
     */
    @TempDir
    File m_tmp;
    /**
     * Set by open() and closed by tearDown after every test.
     */
    ExplorerMainFrame m_frame;

    @AfterEach
    void tearDown() throws Exception
    {
        TestEnv.close( m_frame );
    }

    /**
     * Leaves trip with two subdirectories and one file. mkdirs keeps folders that a test made
     * beforehand, while note.txt is rewritten each time.
     */
    private ExplorerMainFrame open() throws Exception
    {
        File series = new File( m_tmp, "container/trip" );
        new File( series, "a" ).mkdirs();
        new File( series, "b" ).mkdirs();
        Files.writeString( new File( series, "note.txt" ).toPath(), "x" );
        Properties props = new Properties();
        // The container is registered, not trip, so trip is a series beneath it and tree paths
        // name trip just after the root element.
        props.setProperty( "series.container.1", new File( m_tmp, "container" ).getPath() );
        m_frame = TestEnv.openFrame( m_tmp, props );
        return m_frame;
    }

    /**
     * Puts a root element in front of the given names, so select("trip", "b") becomes the path
     * [root, trip, b], and has the frame select that path on the event thread, returning the
     * folder object it resolved.
     */
    private DirectoryObject select( String... path ) throws Exception
    {
        Object[] treePath = new Object[path.length + 1];
        treePath[0] = "root";
        System.arraycopy( path, 0, treePath, 1, path.length );
        return TestEnv.onEdt( () -> m_frame.selectDirForPath( new TreePath( treePath ), true ) );
    }

    /**
     * Depth-first search that returns c itself if it matches, otherwise the first match among the
     * children in getComponents order, or null. Callers rely on the first JTree or JTable found
     * being the one they mean.
     */
    private static <T> T find( Component c, Class<T> type )
    {
        if ( type.isInstance( c ) )
            return type.cast( c );
        if ( c instanceof Container )
            for ( Component child : ((Container)c).getComponents() )
            {
                T t = find( child, type );
                if ( t != null )
                    return t;
            }
        return null;
    }

    @Test
    @Timeout( 60 )
    void startShowsMenusHelpAndVersion() throws Exception
    {
        // The real value is kept so the finally block can put it back even if open() throws, and
        // later tests do not see the changed version.
        String version = System.getProperty( "java.version" );
        System.setProperty( "java.version", "21" ); // a release without update number
        try
        {
            open();
        }
        finally
        {
            System.setProperty( "java.version", version );
        }
        // Menus are checked by position: Series first, then View, with Help Contents as the first
        // help item.
        assertEquals( "Series", m_frame.getJMenuBar().getMenu( 0 ).getText() );
        assertEquals( "View", m_frame.getJMenuBar().getMenu( 1 ).getText() );
        assertEquals( "Help Contents", m_frame.helpMenu.getItem( 0 ).getText() );
        assertTrue( m_frame.statusBar.getText().contains( "Version 1.0 of " ), m_frame.statusBar.getText() );
    }

    @Test
    void browseCountsAndRefreshRescans() throws Exception
    {
        open();
        select( "trip" );
        // The status bar counts a and b as the 2 subdirectories and note.txt as the 1 file.
        assertTrue( m_frame.statusBar.getText().endsWith( "(2 subdirectories, 1 file)" ), m_frame.statusBar.getText() );
        // The file is written behind the frame's back, so only refresh() rescanning the disk makes
        // the second selection report 2 files.
        Files.writeString( new File( m_tmp, "container/trip/more.txt" ).toPath(), "y" );
        TestEnv.onEdt( () -> { m_frame.refresh(); return null; } );
        select( "trip" );
        assertTrue( m_frame.statusBar.getText().endsWith( "(2 subdirectories, 2 files)" ), m_frame.statusBar.getText() );
    }

    @Test
    void renameFolderRefusesSiblingNameAndRenamesOtherwise() throws Exception
    {
        open();
        DirectoryObject b = select( "trip", "b" );
        JTree tree = find( m_frame.dirPanel, JTree.class );
        TreePath path = tree.getSelectionPath();
        // Renaming b to its sibling's name a brings up a message, and the answer with OK is set up
        // first so it is waiting when the message appears.
        TestEnv.answerDialog( null, "OK" );
        // valueForPathChanged is the model call through which a JTree commits an in-place edit, so
        // this stands for the user typing the new name into the node.
        TestEnv.onEdt( () -> { tree.getModel().valueForPathChanged( path, "a" ); return null; } );
        // The refused rename leaves both the object's name and the folder on disk as b.
        assertEquals( "b", b.getFileName() );
        assertTrue( new File( m_tmp, "container/trip/b" ).isDirectory() );

        // The same path still holds the b object, and the free name c renames it on disk.
        TestEnv.onEdt( () -> { tree.getModel().valueForPathChanged( path, "c" ); return null; } );
        assertTrue( new File( m_tmp, "container/trip/c" ).isDirectory() );
        assertFalse( new File( m_tmp, "container/trip/b" ).exists() );
        // Only quoted forms are compared, so the names count only as attribute values and not as
        // letters inside other words.
        String xml = Files.readString( new File( m_tmp, "container/trip/_trip-metadata.xml" ).toPath(), java.nio.charset.StandardCharsets.ISO_8859_1 );
        assertTrue( xml.contains( "\"c\"" ) && !xml.contains( "\"b\"" ), xml );
    }

    @Test
    void newSubfolderGoesOnDiskIntoTreeAndContents() throws Exception
    {
        open();
        DirectoryObject trip = select( "trip" );
        // The first dialog asks for the name, so its text field gets c before OK is pressed.
        Thread answer = TestEnv.answerDialog( d -> find( d, JTextField.class ).setText( "c" ), "OK" );
        // invokeLater rather than onEdt, so the test thread stays free to join the answer threads
        // while newDirectory shows its dialogs.
        SwingUtilities.invokeLater( () -> m_frame.newDirectory( trip ) );
        answer.join( 20000 );
        TestEnv.answerDialog( null, "OK" ).join( 20000 ); // the new folder's properties
        // An empty task through onEdt lets the events queued ahead of it finish before the checks.
        TestEnv.onEdt( () -> null );
        assertTrue( new File( m_tmp, "container/trip/c" ).isDirectory() );
        JTree tree = find( m_frame.dirPanel, JTree.class );
        // trip now has a, b and c as child folders, and its contents table lists those three plus
        // note.txt, which makes four rows.
        assertEquals( 3, tree.getModel().getChildCount( trip ) );
        assertEquals( 4, find( m_frame.contentsPanel, JTable.class ).getRowCount() );
    }

    @Test
    void cutAndPasteFolderMovesItOnDiskAndInTree() throws Exception
    {
        open();
        DirectoryObject trip = select( "trip" );
        DirectoryObject b = select( "trip", "b" );
        // paste puts what was cut into the folder selected at the time, which is a here.
        TestEnv.onEdt( () -> { m_frame.cut( List.of( b ) ); return null; } );
        select( "trip", "a" );
        TestEnv.onEdt( () -> { m_frame.paste(); return null; } );
        assertTrue( new File( m_tmp, "container/trip/a/b" ).isDirectory() );
        JTree tree = find( m_frame.dirPanel, JTree.class );
        // trip keeps only a as a child, and the selection stays on the paste target a.
        assertEquals( 1, tree.getModel().getChildCount( trip ) );
        assertEquals( "a", tree.getSelectionPath().getLastPathComponent().toString() );

        DirectoryObject a = select( "trip", "a" ); // a folder pasted into itself is refused
        TestEnv.onEdt( () -> { m_frame.cut( List.of( a ) ); return null; } );
        // The refusal is a message answered with OK. Afterwards a still hangs under trip with b
        // inside it, and trip still has one child.
        Thread answer = TestEnv.answerDialog( null, "OK" );
        TestEnv.onEdt( () -> { m_frame.paste(); return null; } );
        answer.join( 20000 );
        assertTrue( a.getParent() == trip && new File( m_tmp, "container/trip/a/b" ).isDirectory() );
        assertEquals( 1, tree.getModel().getChildCount( trip ) );
    }

    @Test
    void pasteKeepsSameNamedFileAndSavesWhatMoved() throws Exception
    {
        File a = new File( m_tmp, "container/trip/a" ), b = new File( m_tmp, "container/trip/b" );
        a.mkdirs();
        b.mkdirs();
        Files.writeString( new File( a, "x.txt" ).toPath(), "x" );
        Files.writeString( new File( a, "y.txt" ).toPath(), "y" );
        Files.writeString( new File( b, "y.txt" ).toPath(), "other" );
        new File( a, "x.txt" ).setLastModified( 1000 );
        a.setLastModified( 1000 );
        // The export tree mirrors trip under web, with x.jpg and y.jpg in web/trip/a beside the
        // x.txt and y.txt of container/trip/a. The paste is expected to carry each exported image
        // along with its file.
        File web = new File( m_tmp, "web/trip" );
        new File( web, "a" ).mkdirs();
        new File( web, "b" ).mkdirs();
        Files.writeString( new File( web, "a/x.jpg" ).toPath(), "x" );
        Files.writeString( new File( web, "a/y.jpg" ).toPath(), "y" );
        open();
        // Set on the running frame's settings after open, so export.dir names web and its trip
        // folder matches the series trip.
        m_frame.getSettings().set( "export.dir", web.getParent() );
        DirectoryObject dirA = select( "trip", "a" );
        TestEnv.onEdt( () -> { m_frame.cut( List.of( dirA.getFileAt( 0 ), dirA.getFileAt( 1 ) ) ); return null; } );
        select( "trip", "b" );
        // b already has a y.txt, so the paste brings up a message, which is answered with OK.
        Thread answer = TestEnv.answerDialog( null, "OK" );
        TestEnv.onEdt( () -> { m_frame.paste(); return null; } );
        answer.join( 20000 );
        // x.txt and its x.jpg move. y.txt stays in a, b keeps its own y.txt with content other,
        // and y.jpg stays under web/a.
        assertTrue( new File( b, "x.txt" ).isFile() );
        assertEquals( "other", Files.readString( new File( b, "y.txt" ).toPath() ) );
        assertEquals( "y", Files.readString( new File( a, "y.txt" ).toPath() ) );
        assertTrue( new File( web, "b/x.jpg" ).isFile() && new File( web, "a/y.jpg" ).isFile() );
        // b now lists its own y.txt and the moved x.txt.
        assertEquals( 2, find( m_frame.contentsPanel, JTable.class ).getRowCount() );
        String xml = Files.readString( new File( m_tmp, "container/trip/_trip-metadata.xml" ).toPath(), java.nio.charset.StandardCharsets.ISO_8859_1 );
        // The first mention of x.txt must come after the quoted b, so no entry for it is left
        // ahead of b's entry in the saved file.
        assertTrue( xml.indexOf( "x.txt" ) > xml.indexOf( "\"b\"" ), xml );
    }

    @Test
    void unreadableImageLeavesTheOtherThumbnails() throws Exception
    {
        // bad.jpg holds a single character, so it cannot be read as an image, while good.jpg next
        // to it is a real 80 by 60 picture.
        File bad = new File( m_tmp, "container/trip/bad.jpg" );
        bad.getParentFile().mkdirs();
        Files.writeString( bad.toPath(), "x" );
        bad.setLastModified( 1000 ); // the first in the load queue
        TestEnv.writeImage( new File( m_tmp, "container/trip/good.jpg" ), 80, 60 );
        open();
        select( "trip" );
        // The thumbnail for good.jpg is expected under _JP_Preview in the container, in a trip
        // folder that mirrors the series path.
        File thumbnail = new File( m_tmp, "container/_JP_Preview/trip/_good_list.png" );
        // Polls up to 100 times at 100 ms, about ten seconds, because the file appears some time
        // after the selection. Its arrival shows that the failure on bad.jpg did not stop the load
        // of good.jpg.
        for ( int i = 0; i < 100 && ! thumbnail.isFile(); i++ )
            Thread.sleep( 100 );
        assertTrue( thumbnail.isFile() );
    }

    @Test
    void deleteFolderInTreeSelectsItsParent() throws Exception
    {
        File b = new File( m_tmp, "container/trip/b" );
        b.mkdirs();
        b.setLastModified( System.currentTimeMillis() + 60000 ); // the last of its folders
        open();
        select( "trip", "b" );
        JTree tree = find( m_frame.dirPanel, JTree.class );
        // Yes answers the confirmation that the Delete item raises.
        Thread answer = TestEnv.answerDialog( null, "Yes" );
        // Opens the tree's context menu 2 pixels inside the selected node's bounds, then clicks
        // the Delete button of any showing window that has one, which is where the popup's item
        // lives.
        SwingUtilities.invokeLater( () -> {
            Rectangle r = tree.getPathBounds( tree.getSelectionPath() );
            find( m_frame.dirPanel, DirTreePanel.class ).showDirContextMenu( r.x + 2, r.y + 2 );
            for ( Window w : Window.getWindows() )
                if ( w.isShowing() && TestEnv.findButton( w, "Delete" ) != null )
                    TestEnv.findButton( w, "Delete" ).doClick();
        } );
        answer.join( 20000 );
        // An empty task through onEdt lets the events queued by the delete finish first.
        TestEnv.onEdt( () -> null );
        assertFalse( b.exists() );
        // The selection moves to trip, which keeps the one folder left, a.
        assertEquals( "trip", tree.getSelectionPath().getLastPathComponent().toString() );
        assertEquals( 1, tree.getModel().getChildCount( tree.getSelectionPath().getLastPathComponent() ) );
    }

    @Test
    void doubleClickOnTiffOpensImageViewer() throws Exception
    {
        new File( m_tmp, "container/trip" ).mkdirs();
        // A 1600 by 1200 image, so the size the viewer reports can be told apart from any default.
        TestEnv.writeImage( new File( m_tmp, "container/trip/scan.tif" ), 1600, 1200 );
        open();
        select( "trip" );
        JTable table = find( m_frame.contentsPanel, JTable.class );
        int last = table.getRowCount() - 1; // scan.tif and note.txt may have the same time
        // Column 1 holds the name. With the four rows a, b, note.txt and scan.tif, last is 3, and
        // row falls back to 2 when note.txt sorts after scan.tif.
        int row = "scan.tif".equals( table.getValueAt( last, 1 ) ) ? last : last - 1;
        assertEquals( "scan.tif", table.getValueAt( row, 1 ) );
        AtomicReference<String> text = new AtomicReference<>();
        // The texts of all labels in the viewer dialog are collected before Close is pressed.
        Thread answer = TestEnv.answerDialog( d -> text.set( labels( d ) ), "Close" );
        SwingUtilities.invokeLater( () -> {
            Rectangle r = table.getCellRect( row, 1, true );
            // A synthetic MOUSE_CLICKED with click count 2 and button 1, 5 pixels inside the name
            // cell, dispatched straight to the table. It is sent through invokeLater so that the
            // viewer does not hold up the test thread.
            table.dispatchEvent( new MouseEvent( table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1 ) );
        } );
        answer.join( 20000 );
        assertTrue( text.get().contains( "1600 x 1200 pixels" ), text.get() );
    }

    /**
     * Joins the text of every JLabel under c, depth-first, one per line. Labels with null text add
     * the word null.
     */
    private static String labels( Component c )
    {
        String s = (c instanceof JLabel) ? ((JLabel)c).getText() + "\n" : "";
        if ( c instanceof Container )
            for ( Component child : ((Container)c).getComponents() )
                s += labels( child );
        return s;
    }

    @Test
    void helpContentsAndAboutOpen() throws Exception
    {
        open();
        // Help Contents is the first item of the help menu and About the last, and both are
        // clicked through invokeLater.
        SwingUtilities.invokeLater( () -> m_frame.helpMenu.getItem( 0 ).doClick() );
        // Help opens as a Frame, not a dialog, so it is found by polling for its title instead of
        // through an answer thread.
        assertNotNull( waitForWindow( "J Photo-Explorer Help" ) );
        // The About dialog's title is asserted inside the answer, before Close is pressed.
        Thread answer = TestEnv.answerDialog( d -> assertEquals( "About J Photo-Explorer", d.getTitle() ), "Close" );
        SwingUtilities.invokeLater( () -> m_frame.helpMenu.getItem( m_frame.helpMenu.getItemCount() - 1 ).doClick() );
        answer.join( 20000 );
        // A thread still alive after the 20-second join means the About dialog was never answered.
        assertFalse( answer.isAlive() );
    }

    /**
     * Checks all windows up to 200 times, 50 ms apart, for about ten seconds, looking for a
     * showing Frame with exactly this title. It returns null when none turns up.
     */
    private static Window waitForWindow( String title ) throws Exception
    {
        for ( int i = 0; i < 200; i++ )
        {
            for ( Window w : Window.getWindows() )
                if ( w.isShowing() && w instanceof java.awt.Frame && title.equals( ((java.awt.Frame)w).getTitle() ) )
                    return w;
            Thread.sleep( 50 );
        }
        return null;
    }

    @Test
    @SuppressWarnings( "removal" )
    void exitSavesSettingsWindowPlaceAndSeries() throws Exception
    {
        open();
        DirectoryObject trip = select( "trip" );
        // The title plus setChanged leaves unsaved metadata, which exit() has to write to trip's
        // XML.
        trip.set( DirectoryObject.TITLE, "Summer trip" );
        trip.setChanged();
        SecurityManager old = System.getSecurityManager();
        // This manager allows every permission check but turns System.exit into a
        // SecurityException. exit() can therefore do its saving while the JVM keeps running, and
        // the exception reaches the test through onEdt.
        System.setSecurityManager( new SecurityManager()
        {
            @Override public void checkPermission( Permission perm ) { }
            @Override public void checkExit( int status ) { throw new SecurityException( "exit " + status ); }
        } );
        try
        {
            assertThrows( SecurityException.class, () -> TestEnv.onEdt( () -> { m_frame.exit(); return null; } ) );
        }
        finally
        {
            // Restored in finally, so later tests run without the stub manager.
            System.setSecurityManager( old );
        }
        Properties saved = new Properties();
        try ( FileInputStream in = new FileInputStream( new File( m_tmp, "jphoto-explorer.properties" ) ) )
        {
            saved.load( in );
        }
        // exit() must have written both the window position and the tree split position into the
        // settings file in m_tmp.
        assertFalse( saved.getProperty( "main.window.pos", "" ).isEmpty() );
        assertFalse( saved.getProperty( "main.window.dir_split_pos", "" ).isEmpty() );
        assertTrue( Files.readString( new File( m_tmp, "container/trip/_trip-metadata.xml" ).toPath(), java.nio.charset.StandardCharsets.ISO_8859_1 ).contains( "Summer trip" ) );
    }
}
