// Stand-in for JMagick (package magick), built on the JDK's ImageIO and Java2D, because Debian's
// libjmagick6-jni aborts the JVM here. It has only the members that the program calls.
package magick;

import java.awt.Color;

//############################################################################################
/**
 * A colour, e.g. the fill colour of a DrawInfo.
 */
public class PixelPacket
{
    /** The colour */
    final Color m_color;


    //---------------------------------------------------------------------------------------- 
    private PixelPacket(Color color)
    {
        m_color = color;
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * Looks up a colour by name. The stand-in knows the names of java.awt.Color's constants,
     * e.g. "black", "white", "red", "gray".
     *
     * @param name  the colour name, in any case
     * @return the colour
     * @throws IllegalArgumentException if the name is unknown
     */
    public static PixelPacket queryColorDatabase(String name)
    {
        try
        {
            return new PixelPacket((Color) Color.class.getField(name.toUpperCase()).get(null));
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("Unknown colour: " + name);
        }
    }
}
