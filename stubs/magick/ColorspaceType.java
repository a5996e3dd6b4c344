// Stand-in for JMagick (package magick), built on the JDK's ImageIO and Java2D, because Debian's
// libjmagick6-jni aborts the JVM here. It has only the members that the program calls.
package magick;

//############################################################################################
/**
 * Colour space constants for ImageInfo.setColorspace.
 */
public interface ColorspaceType
{
    /** Red, green, blue */
    int RGBColorspace = 1;
}
