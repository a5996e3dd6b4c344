/*
 * Checks the contents panel's Associate with File command end to end. A metadata file names
 * old.jpg, which is not on disk, beside a real new.jpg. The test selects that reference entry,
 * opens its row's context menu and clicks the command, while an answer thread picks new.jpg in the
 * dialog's table and presses OK. After saving, it parses the XML to find a single file entry named
 * new.jpg that carries the old title and description.
 */
package com.gartelin.photo.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartelin.photo.TestEnv;
import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.ui.ExplorerMainFrame;
import com.gartelin.photo.ui.panel.contents.ContentsPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Associate with File... of the contents panel, through AssociateDialog.
 */
public class AssociateTest
{
    @TempDir
    File m_tmp;

    /**
     * The entry of a file gone from disk is a reference; associating it with a file of its folder
     * gives that file its title and description, and the saved XML keeps no reference.
     */
    @Test
    public void referenceMetadataMovesToChosenFile() throws Exception
    {
        File series = new File( m_tmp, "cont/trip" );
        series.mkdirs();
        TestEnv.writeImage( new File( series, "new.jpg" ), 40, 30 );
        // Written before the frame opens, so the loaded trip series holds old.jpg as an entry
        // without a file.
        File xml = new File( series, "_trip-metadata.xml" );
        Files.writeString( xml.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><series><contents>"
            + "<file name=\"old.jpg\" export=\"no\"><title><![CDATA[Old Title]]></title>"
            + "<description><![CDATA[Old Desc]]></description></file></contents></series>" );
        Properties props = new Properties();
        props.setProperty( "series.container.1", new File( m_tmp, "cont" ).getPath() );
        props.setProperty( "export.dir", m_tmp.getPath() );

        ExplorerMainFrame frame = TestEnv.openFrame( m_tmp, props );
        try
        {
            ContentsPanel panel = (ContentsPanel)frame.getDirContentsPanel();
            // Selection and lookup run in one event-thread task. The last reference found is
            // selected in the contents panel, and the panel's table is handed back.
            JTable table = TestEnv.onEdt( () -> {
                DirectoryObject dir = frame.selectDirForPath( new TreePath( new Object[] { "", "trip" } ), true );
                FileObject ref = null;
                for ( int i = 0; i < dir.getFileCount(); i++ )
                    if ( dir.getFileAt( i ).isReference() )
                        ref = dir.getFileAt( i );
                // List.of rejects null, so a trip without a reference fails here. Otherwise the
                // reference becomes the table's selected row, which the right-click below targets.
                panel.selectCurrentFiles( true, List.<AbstractFSObject>of( ref ) );
                return findTable( panel );
            } );

            // In the dialog, choose new.jpg and press OK.
            Thread answer = TestEnv.answerDialog( d -> {
                JTable t = findTable( d );
                for ( int row = 0; row < t.getRowCount(); row++ )
                    if ( "new.jpg".equals( t.getValueAt( row, 1 ) ) )
                        t.setRowSelectionInterval( row, row );
            }, "OK" );
            TestEnv.onEdt( () -> {
                // The right-click menu on the selected reference row
                Rectangle r = table.getCellRect( table.getSelectedRow(), 1, true );
                // A MOUSE_PRESSED with button 3 down and popupTrigger true, 5 pixels into the name
                // cell of the selected row, asks the table for its context menu.
                table.dispatchEvent( new MouseEvent( table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3 ) );
                AbstractButton item = null;
                // The item is taken from the first window that has a button with this caption.
                for ( Window w : Window.getWindows() )
                    if ( item == null )
                        item = TestEnv.findButton( w, "Associate with File..." );
                item.doClick();
                // save() follows the click in the same task, so it writes whatever the association
                // changed.
                frame.save();
                return null;
            } );
            // Joined without a limit, so the test waits for as long as the answer thread runs.
            answer.join();
        }
        finally
        {
            // Closed in finally, so the frame goes away even when a step fails, before the file is
            // parsed.
            TestEnv.close( frame );
        }

        // A DOM parse of the saved file: exactly one file element must remain, renamed to new.jpg
        // and holding the old texts.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( xml ).getDocumentElement();
        NodeList files = root.getElementsByTagName( "file" );
        assertEquals( 1, files.getLength() );
        Element file = (Element)files.item( 0 );
        assertEquals( "new.jpg", file.getAttribute( "name" ) );
        assertEquals( "Old Title", file.getElementsByTagName( "title" ).item( 0 ).getTextContent() );
        assertEquals( "Old Desc", file.getElementsByTagName( "description" ).item( 0 ).getTextContent() );
        // The raw text is searched as well, so no is-reference mark is left anywhere in the file.
        assertTrue( !Files.readString( xml.toPath() ).contains( "is-reference" ) );
    }

    /**
     * Depth-first, returning the first JTable found under c or null. It serves both the contents
     * panel and the dialog.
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
}
