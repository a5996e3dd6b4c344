// Stand-in for JMagick (package magick), built on the JDK's ImageIO and Java2D, because Debian's
// libjmagick6-jni aborts the JVM here. It has only the members that the program calls.
package magick;

//############################################################################################
/**
 * Compression constants for MagickImage.setCompression.
 */
public interface CompressionType
{
    /** JPEG compression */
    int JPEGCompression = 8;
}
