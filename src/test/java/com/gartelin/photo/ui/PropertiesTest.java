/*
 * Exercises the properties dialog and the side property panel on a series trip holding two small
 * images, a.jpg and b.jpg. open() builds the frame and selects trip before each test, file() picks
 * an image object by name, and field() reaches a text field through the label that captions it.
 * Each change is checked both on the objects and in the metadata XML that savedXml() has the frame
 * write and then reads back as ISO-8859-1.
 */
package com.gartelin.photo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartelin.photo.TestEnv;
import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Properties dialog and the property panel, through the main window's own calls.
 */
class PropertiesTest
{
    @TempDir
    File m_tmp;
    ExplorerMainFrame m_frame;
    /**
     * The trip folder object returned by the selection in open(), which file() searches.
     */
    DirectoryObject m_trip;

    @BeforeEach
    void open() throws Exception
    {
        File series = new File( m_tmp, "container/trip" );
        series.mkdirs();
        TestEnv.writeImage( new File( series, "a.jpg" ), 40, 30 );
        TestEnv.writeImage( new File( series, "b.jpg" ), 40, 30 );
        Properties props = new Properties();
        props.setProperty( "series.container.1", new File( m_tmp, "container" ).getPath() );
        m_frame = TestEnv.openFrame( m_tmp, props );
        m_trip = TestEnv.onEdt( () -> m_frame.selectDirForPath( new TreePath( new Object[] { "root", "trip" } ), true ) );
    }

    @AfterEach
    void tearDown() throws Exception
    {
        TestEnv.close( m_frame );
    }

    /**
     * Linear scan by exact file name, returning null when trip has no such file.
     */
    private FileObject file( String name )
    {
        for ( int i = 0; i < m_trip.getFileCount(); i++ )
            if ( m_trip.getFileAt( i ).getFileName().equals( name ) )
                return m_trip.getFileAt( i );
        return null;
    }

    /** The text field that the label with the given caption is for. */
    private static JTextComponent field( Component c, String caption )
    {
        // The caption must match the label text exactly, colon included. The result is the
        // component that the label was linked to with setLabelFor, and null comes back when no
        // label matches.
        if ( c instanceof JLabel && caption.equals( ((JLabel)c).getText() ) )
            return (JTextComponent)((JLabel)c).getLabelFor();
        if ( c instanceof Container )
            for ( Component child : ((Container)c).getComponents() )
            {
                JTextComponent t = field( child, caption );
                if ( t != null )
                    return t;
            }
        return null;
    }

    private String savedXml() throws Exception
    {
        // save() runs on the event thread first, so the file read next reflects the frame's
        // current objects.
        TestEnv.onEdt( () -> { m_frame.save(); return null; } );
        return Files.readString( new File( m_tmp, "container/trip/_trip-metadata.xml" ).toPath(), StandardCharsets.ISO_8859_1 );
    }

    @Test
    void dialogOkStoresTitleAndCancelChangesNothing() throws Exception
    {
        FileObject a = file( "a.jpg" );
        // The answer fills the Title field and presses OK. showProperties returns true for OK and
        // false for Cancel, as the two asserts expect.
        TestEnv.answerDialog( d -> field( d, "Title:" ).setText( "Beach at dawn" ), "OK" );
        assertTrue( TestEnv.onEdt( () -> m_frame.showProperties( a ) ) );
        assertEquals( "Beach at dawn", a.getTitle( false ) );
        assertTrue( savedXml().contains( "Beach at dawn" ) );

        // Cancel after typing Other must leave both the stored title and the saved file as they
        // were.
        TestEnv.answerDialog( d -> field( d, "Title:" ).setText( "Other" ), "Cancel" );
        assertFalse( TestEnv.onEdt( () -> m_frame.showProperties( a ) ) );
        assertEquals( "Beach at dawn", a.getTitle( false ) );
        assertFalse( savedXml().contains( "Other" ) );
    }

    @Test
    void descriptionTypedInPanelSurvivesSelectionChange() throws Exception
    {
        FileObject a = file( "a.jpg" );
        FileObject b = file( "b.jpg" );
        JTextComponent desc = field( m_frame.propertyPanel, "Description:" );
        // Select, type and reselect run in one event-thread task, so nothing else runs between
        // typing and the selection change that has to keep the typed text.
        TestEnv.onEdt( () -> {
            m_frame.onSelectionChanged( m_frame.getDirContentsPanel(), List.<AbstractFSObject>of( a ) );
            desc.setText( "Sunset over the bay" );
            m_frame.onSelectionChanged( m_frame.getDirContentsPanel(), List.<AbstractFSObject>of( b ) );
            return null;
        } );
        // The panel now shows b, whose description is empty, while a holds what was typed.
        assertEquals( "", desc.getText() );
        assertEquals( "Sunset over the bay", a.get( AbstractFSObject.DESCRIPTION ) );
        // Selecting a again fills the field from a's stored description.
        TestEnv.onEdt( () -> { m_frame.onSelectionChanged( m_frame.getDirContentsPanel(), List.<AbstractFSObject>of( a ) ); return null; } );
        assertEquals( "Sunset over the bay", desc.getText() );
        assertTrue( savedXml().contains( "Sunset over the bay" ) );
    }

    @Test
    void beginDateWithMonthOverTwelveIsShownAsTyped() throws Exception
    {
        FileObject a = file( "a.jpg" );
        // A month of 13 is set straight on the object, bypassing the panel, and the panel must
        // still show the stored text as it is.
        a.set( AbstractFSObject.DATE_BEGIN, "2021-13-05" );
        TestEnv.onEdt( () -> { m_frame.onSelectionChanged( m_frame.getDirContentsPanel(), List.<AbstractFSObject>of( a ) ); return null; } );
        assertTrue( labelTexts( m_frame.propertyPanel ).contains( "2021-13-05" ) );
    }

    /**
     * Collects the text of each JLabel under c, depth-first, keeping null texts.
     */
    private static List<String> labelTexts( Component c )
    {
        List<String> texts = new java.util.ArrayList<>();
        if ( c instanceof JLabel )
            texts.add( ((JLabel)c).getText() );
        if ( c instanceof Container )
            for ( Component child : ((Container)c).getComponents() )
                texts.addAll( labelTexts( child ) );
        return texts;
    }
}
