/*
 * Each test builds a small series on a temporary disk: two photos with different modification
 * times, a subfolder with one photo, and a dot file and an underscore file. It points a settings
 * file at the container folder and loads the series through SeriesContainer as the tree does. The
 * tests then check the listing order, a save and reload, a missing container, a failing load or
 * write, a vanished file kept as a reference, and the Web export file. Each call of open writes
 * new settings and replaces m_sc, so a reopened series is read again from disk.
 */
package com.gartelin.photo.dir;

import static org.junit.jupiter.api.Assertions.*;

import com.gartelin.photo.dir.persist.PersistException;
import com.gartelin.photo.settings.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Series metadata joined with the disk, saved and exported, through SeriesContainer as the
 * program calls it.
 */
class SeriesContainerPersistTest
{
    /**
     * JUnit gives each test a new temporary folder, so no test sees files left by another.
     */
    @TempDir
    File m_tmp;
    File m_series;
    SeriesContainer m_sc;

    @BeforeEach
    void setUp() throws Exception
    {
        m_series = new File( m_tmp, "container/My Trip" );
        new File( m_series, "Day1" ).mkdirs();
        // b.jpg is created first but gets the later time (2000 s against 1000 s). An order by name
        // or by creation would therefore not match what the tests expect.
        touch( new File( m_series, "b.jpg" ), 2000 );
        touch( new File( m_series, "a.jpg" ), 1000 );
        touch( new File( m_series, "Day1/c.jpg" ), 1000 );
        // The tests expect .hidden and _cache to be left out of the listing, since getFileCount
        // returns 2.
        touch( new File( m_series, ".hidden" ), 1000 );
        touch( new File( m_series, "_cache" ), 1000 );
    }

    private static void touch( File f, long time ) throws Exception
    {
        f.createNewFile();
        // setLastModified takes milliseconds, so a time of 1000 becomes 1000000.
        f.setLastModified( time * 1000 );
    }

    /** A container whose settings name the export folder; the series is loaded as the tree does. */
    private DirectoryObject open( String exportDir ) throws Exception
    {
        Properties props = new Properties();
        props.setProperty( "series.container.1", new File( m_tmp, "container" ).getPath() );
        props.setProperty( "export.dir", exportDir );
        File file = new File( m_tmp, "jphoto-explorer.properties" );
        try ( OutputStream out = new FileOutputStream( file ) )
        {
            props.store( out, null );
        }
        // Loads the first series of the first listed container; ensureLoaded fills in its files
        // and folders.
        m_sc = new SeriesContainer( new Settings( file.getPath() ) );
        DirectoryObject series = m_sc.getSeriesDirectories()[0];
        m_sc.ensureLoaded( series );
        return series;
    }

    @Test
    void diskFilesAndFoldersAppearOldestFirst() throws Exception
    {
        DirectoryObject series = open( "" );
        assertEquals( 2, series.getFileCount() );
        assertEquals( "a.jpg", series.getFileAt( 0 ).getFileName() );
        assertEquals( "b.jpg", series.getFileAt( 1 ).getFileName() );
        assertEquals( "Day1", series.getSubDirAt( 0 ).getFileName() );
        assertEquals( "c.jpg", series.getSubDirAt( 0 ).getFileAt( 0 ).getFileName() );
        assertFalse( series.getFileAt( 0 ).isReference() );
    }

    @Test
    void titlesSavedAndLoadedAgain() throws Exception
    {
        DirectoryObject series = open( "" );
        // The non-ASCII letter checks that the title survives the save and reload unchanged.
        series.getFileAt( 1 ).set( "title", "Beach ø" );
        series.getSubDirAt( 0 ).set( "title", "First day" );
        FileObject sep = new FileObject( "", series );
        sep.makeSeparator();
        // The separator inserted at index 0 moves b.jpg from index 1 to index 2 after the reload.
        series.addChild( sep, 0 );
        m_sc.saveSeries( series, false );
        assertTrue( new File( m_series, "_my-trip-metadata.xml" ).isFile() );
        // A successful save clears the changed flag.
        assertFalse( series.isChanged() );

        series = open( "" );
        assertTrue( series.getFileAt( 0 ).isSeparator() );
        assertEquals( "b.jpg", series.getFileAt( 2 ).getFileName() );
        assertEquals( "Beach ø", series.getFileAt( 2 ).getTitle( false ) );
        assertEquals( "First day", series.getSubDirAt( 0 ).getTitle( false ) );
        assertEquals( 1, series.getSubDirAt( 0 ).getFileCount() );
        assertFalse( series.isChanged() ); // the disk matches the metadata
    }

    @Test
    void missingContainerLeavesTheNextOnesListed() throws Exception
    {
        File file = new File( m_tmp, "jphoto-explorer.properties" );
        try ( OutputStream out = new FileOutputStream( file ) )
        {
            Properties props = new Properties();
            // The first container does not exist; it is skipped rather than ending the listing.
            props.setProperty( "series.container.1", new File( m_tmp, "gone" ).getPath() );
            props.setProperty( "series.container.2", new File( m_tmp, "container" ).getPath() );
            props.store( out, null );
        }
        DirectoryObject[] series = new SeriesContainer( new Settings( file.getPath() ) ).getSeriesDirectories();
        assertEquals( 1, series.length );
        assertEquals( "My Trip", series[0].getFileName() );
    }

    @Test
    void failedLoadOrWriteIsReportedAndKeepsTheFile() throws Exception
    {
        File xml = new File( m_series, "_my-trip-metadata.xml" );
        // Writes truncated XML. A save over metadata that cannot be parsed throws PersistException
        // and leaves the file byte for byte as it was.
        Files.writeString( xml.toPath(), "<series><contents>" );
        DirectoryObject series = open( "" );
        assertThrows( PersistException.class, () -> m_sc.saveSeries( series, false ) );
        assertEquals( "<series><contents>", Files.readString( xml.toPath() ) );

        xml.delete();
        DirectoryObject loaded = open( "" );
        // On Linux, every write to /dev/full fails for lack of space, so linking the metadata file
        // to it makes the save throw.
        Files.createSymbolicLink( xml.toPath(), new File( "/dev/full" ).toPath() );
        assertThrows( PersistException.class, () -> m_sc.saveSeries( loaded, true ) );
    }

    @Test
    void deletedFileKeepsMetadataAsReferenceAndEmptyOneIsDropped() throws Exception
    {
        DirectoryObject series = open( "" );
        series.getFileAt( 1 ).set( "title", "Beach" );
        m_sc.saveSeries( series, true );
        new File( m_series, "a.jpg" ).delete();
        new File( m_series, "b.jpg" ).delete();
        new File( m_series, "Day1/c.jpg" ).delete();
        // Everything on disk is gone. Only b.jpg had metadata (its title), so it stays as a
        // reference with an empty file name. a.jpg and Day1 are dropped, and the series counts as
        // changed.
        new File( m_series, "Day1" ).delete();

        series = open( "" );
        assertEquals( 0, series.getSubDirCount() );
        assertEquals( 1, series.getFileCount() );
        FileObject ref = series.getFileAt( 0 );
        assertTrue( ref.isReference() );
        assertEquals( "", ref.getFileName() );
        assertEquals( "Beach", ref.getTitle( false ) );
        assertTrue( series.isChanged() );
    }

    @Test
    void saveForWebWritesWebFileWhichLoadRefuses() throws Exception
    {
        // The export folder does not exist, so the Web save throws.
        DirectoryObject series = open( new File( m_tmp, "missing" ).getPath() );
        assertThrows( PersistException.class, () -> m_sc.saveSeriesForWeb( series ) );

        File export = new File( m_tmp, "web" );
        export.mkdir();
        DirectoryObject exported = open( export.getPath() );
        m_sc.saveSeriesForWeb( exported );
        // The Web file is written under the series name in lower case inside the export folder.
        File web = new File( export, "my trip/_my-trip-metadata.xml" );
        assertTrue( web.isFile() );

        // With the Web file copied over the series metadata, loadSeries refuses it and says so in
        // the message.
        Files.copy( web.toPath(), new File( m_series, "_my-trip-metadata.xml" ).toPath(), StandardCopyOption.REPLACE_EXISTING );
        DirectoryObject reopened = open( "" );
        PersistException pe = assertThrows( PersistException.class, () -> m_sc.loadSeries( reopened ) );
        assertTrue( pe.getMessage().contains( "Web" ) );
    }
}
