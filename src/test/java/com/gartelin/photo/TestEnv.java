package com.gartelin.photo;

import com.gartelin.photo.ui.ExplorerMainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a home folder with a settings file, the main window as the program builds it,
 * work on the event thread, and an answer to the next modal dialog.
 */
public final class TestEnv
{
    private TestEnv() { }

    /**
     * Writes the settings file into home (the program's fallback when the working folder has none),
     * points user.home there and opens the main window as main() does.
     */
    public static ExplorerMainFrame openFrame( File home, Properties props ) throws Exception
    {
        System.setProperty( "user.home", home.getPath() );
        try ( OutputStream out = new FileOutputStream( new File( home, "jphoto-explorer.properties" ) ) )
        {
            props.store( out, null );
        }
        ExplorerMainFrame frame = onEdt( ExplorerMainFrame::new );
        onEdt( () -> null ); // let the panels set up and load their settings
        return frame;
    }

    /** Closes the window without System.exit. */
    public static void close( ExplorerMainFrame frame ) throws Exception
    {
        if ( frame != null )
            onEdt( () -> { frame.dispose(); return null; } );
    }

    /** Runs work on the event thread and returns its result. */
    public static <T> T onEdt( Callable<T> work ) throws Exception
    {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait( () -> {
            try { result[0] = work.call(); }
            catch ( Exception e ) { error[0] = e; }
        } );
        if ( error[0] != null )
            throw error[0];
        @SuppressWarnings("unchecked") T t = (T)result[0];
        return t;
    }

    /**
     * From another thread, waits for the next showing modal dialog, lets it act through prepare
     * (on the event thread; may be null) and presses its button with the given text.
     */
    public static Thread answerDialog( java.util.function.Consumer<Dialog> prepare, String buttonText )
    {
        Thread t = new Thread( () -> {
            long end = System.currentTimeMillis() + 20000;
            while ( System.currentTimeMillis() < end )
            {
                for ( Window w : Window.getWindows() )
                {
                    if ( w instanceof Dialog && w.isShowing() && ((Dialog)w).isModal() )
                    {
                        try
                        {
                            SwingUtilities.invokeAndWait( () -> {
                                if ( prepare != null )
                                    prepare.accept( (Dialog)w );
                                AbstractButton b = findButton( w, buttonText );
                                if ( b != null )
                                    b.doClick();
                            } );
                        }
                        catch ( Exception e ) { throw new RuntimeException( e ); }
                        return;
                    }
                }
                try { Thread.sleep( 50 ); } catch ( InterruptedException e ) { return; }
            }
        } );
        t.setDaemon( true );
        t.start();
        return t;
    }

    /** Returns the first button below c whose text is text, or null. */
    public static AbstractButton findButton( Component c, String text )
    {
        if ( c instanceof AbstractButton && text.equals( ((AbstractButton)c).getText() ) )
            return (AbstractButton)c;
        if ( c instanceof Container )
            for ( Component child : ((Container)c).getComponents() )
            {
                AbstractButton b = findButton( child, text );
                if ( b != null )
                    return b;
            }
        return null;
    }

    /** Writes an RGB test image of the given size; the format follows the file's extension. */
    public static File writeImage( File file, int width, int height ) throws Exception
    {
        BufferedImage img = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
        String name = file.getName();
        ImageIO.write( img, name.substring( name.lastIndexOf( '.' ) + 1 ), file );
        return file;
    }
}
