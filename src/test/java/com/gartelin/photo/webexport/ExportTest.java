package com.gartelin.photo.webexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartelin.photo.TestEnv;
import com.gartelin.photo.ui.ExplorerMainFrame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Web export of a series through the main frame, as Series -> Export runs it. */
@Timeout(120)
class ExportTest
{
    @TempDir
    File m_tmp;

    @Test
    void exportsScaledImagesCopiesAndMetadataAndSkipsUpToDateFiles() throws Exception
    {
        File container = new File( m_tmp, "photos" );
        File series = new File( container, "Trip" );
        File group = new File( series, "Day One" );
        group.mkdirs();
        // Files found on disk without metadata are marked for export (AbstractFSObject default)
        File[] sources = {
            TestEnv.writeImage( new File( series, "Wide.jpg" ), 1200, 800 ),
            TestEnv.writeImage( new File( series, "tall.jpg" ), 600, 900 ),
            TestEnv.writeImage( new File( group, "small.png" ), 100, 80 ),
            Files.writeString( new File( series, "notes.txt" ).toPath(), "hello" ).toFile() };
        // Each source is dated a day back (86400000 ms), so it is older than anything the export
        // writes.
        for ( File f : sources )
            f.setLastModified( System.currentTimeMillis() - 86400000L );
        File web = new File( m_tmp, "web" );
        web.mkdir();
        Properties props = new Properties();
        props.setProperty( "series.container.1", container.getPath() );
        props.setProperty( "export.dir", web.getPath() );
        props.setProperty( "gallery.copyright", "(c) J. Tester" );
        ExplorerMainFrame frame = TestEnv.openFrame( m_tmp, props );
        try
        {
            export( frame );
            // Series and group names come out in lower case: Trip becomes trip, and Day One
            // becomes day one.
            File out = new File( web, "trip" );
            // BaseExporter: landscape by width 600, portrait by max height 450, index length 200
            BufferedImage wide = assertSize( new File( out, "wide.jpg" ), 600, 400 );
            // The 1200x800 source scaled to a long side of 200 gives 200x133, since 800*200/1200 =
            // 133.3 and the fraction is dropped.
            assertSize( new File( out, "wide-s.jpg" ), 200, 133 );
            // The 600x900 source, limited to height 450, keeps its 2:3 shape at 300x450; its index
            // is 133x200.
            assertSize( new File( out, "tall.jpg" ), 300, 450 );
            assertSize( new File( out, "tall-s.jpg" ), 133, 200 );
            // small.png at 100x80 already fits both limits, so both images keep that size and are
            // written as JPEG.
            assertSize( new File( out, "day one/small.jpg" ), 100, 80 );
            assertSize( new File( out, "day one/small-s.jpg" ), 100, 80 );
            assertEquals( "hello", Files.readString( new File( out, "notes.txt" ).toPath() ) );
            assertTrue( new File( out, "_trip-metadata.xml" ).isFile() );
            // the copyright line: light text at the bottom of the black photo
            boolean bText = false;
            // Scans the bottom 20 rows of the 600x400 image for any pixel whose blue byte is above
            // 128.
            for ( int y = 380; y < 400; y++ )
                for ( int x = 0; x < 600; x++ )
                    bText |= ( wide.getRGB( x, y ) & 0xff ) > 128;
            assertTrue( bText, "copyright line" );

            // The times are taken before the second export; equal maps mean no file was rewritten,
            // added or removed.
            Map<Path, Long> times = modTimes( out );
            export( frame );
            assertEquals( times, modTimes( out ) );
        }
        finally
        {
            TestEnv.close( frame );
        }
    }

    /** Exports all series without force and waits until the export timer has finished. */
    private static void export( ExplorerMainFrame frame ) throws Exception
    {
        // The frame is Swing state, so the export starts on the EDT; onEdt wants a returned value,
        // hence the null.
        TestEnv.onEdt( () -> { frame.startExport( null, true, true, false ); return null; } );
        // Each poll reads the timer field on the EDT every 50 ms, and the class-level timeout of
        // 120 seconds bounds the whole wait.
        while ( TestEnv.onEdt( () -> frame.m_exportTimer != null ) )
            Thread.sleep( 50 );
        // A recorded export error fails the test even though the run has ended.
        assertNull( frame.m_exportError );
    }

    private static BufferedImage assertSize( File f, int width, int height ) throws Exception
    {
        BufferedImage img = ImageIO.read( f );
        // Comparing "WxH" strings shows both dimensions in one message, e.g. 600x400 against
        // 600x401, labelled with the file name.
        assertEquals( width + "x" + height, img.getWidth() + "x" + img.getHeight(), f.getName() );
        return img;
    }

    /** Modification times of the exported files; the metadata file is written on every export. */
    private static Map<Path, Long> modTimes( File dir ) throws Exception
    {
        try ( Stream<Path> s = Files.walk( dir.toPath() ) )
        {
            // The map is keyed by path, so each regular file appears once; any path ending in
            // metadata.xml is left out.
            return s.filter( p -> Files.isRegularFile( p ) && !p.toString().endsWith( "metadata.xml" ) )
                    .collect( Collectors.toMap( p -> p, p -> p.toFile().lastModified() ) );
        }
    }
}
