package com.gartelin.photo;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Version and build date of J Photo-Explorer, as the build writes them into app.properties.
 */
public class AppInfo
{
    private static Properties s_props = null;

    private static synchronized Properties getProps()
    {
        if ( s_props == null )
        {
            s_props = new Properties();
            try ( InputStream in = AppInfo.class.getResourceAsStream( "/app.properties" ) )
            {
                if ( in != null )
                    s_props.load( in );
            }
            catch ( Exception e ) { }
        }
        return s_props;
    }

    /**
     * Returns the version of the application, e.g. "1.0".
     * @return The version string.
     */
    public static String getVersionString()
    {
        return getProps().getProperty( "app.version", "?" );
    }

    /**
     * Returns the date of the build.
     * @param bLong True for the long date format with the time, false for the short date format.
     * @return The build date as text.
     */
    public static String getBuildDate( boolean bLong )
    {
        String date = getProps().getProperty( "app.build.date", "" );
        try
        {
            Date d = new SimpleDateFormat( "yyyy-MM-dd HH:mm" ).parse( date );
            return bLong ? DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.SHORT ).format( d )
                         : DateFormat.getDateInstance( DateFormat.SHORT ).format( d );
        }
        catch ( Exception e )
        {
            return date;
        }
    }
}
