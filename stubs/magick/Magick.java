// Stand-in for JMagick (package magick), built on the JDK's ImageIO and Java2D, because Debian's
// libjmagick6-jni aborts the JVM here. It has only the members that the program calls.
package magick;

import java.awt.Rectangle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//############################################################################################
/**
 * General ImageMagick functions.
 */
public class Magick
{
    /** Geometry "WxH+X+Y"; each part may be left out. Offsets may be written "+-5". */
    private static final Pattern s_geometryPattern =
        Pattern.compile("(?:(\\d+)x(\\d+))?([+-]-?\\d+)?([+-]-?\\d+)?");


    //---------------------------------------------------------------------------------------- 
    /**
     * Parses an ImageMagick geometry string such as "50x50" or "+10+20" into the rectangle.
     * The parts given in the string replace those of the rectangle; the others stay as they are.
     * A string that is no geometry leaves the rectangle unchanged.
     *
     * @param geometry  the geometry string
     * @param rect      the rectangle to fill
     */
    public static void parseImageGeometry(String geometry, Rectangle rect)
    {
        Matcher m = s_geometryPattern.matcher(geometry);
        if (!m.matches())
        {
            return;
        }
        if (m.group(1) != null)
        {
            rect.width  = Integer.parseInt(m.group(1));
            rect.height = Integer.parseInt(m.group(2));
        }
        // "+5" is 5, "-5" and "+-5" are -5
        if (m.group(3) != null)
        {
            rect.x = Integer.parseInt(m.group(3).replace("+", ""));
        }
        if (m.group(4) != null)
        {
            rect.y = Integer.parseInt(m.group(4).replace("+", ""));
        }
    }
}
