// Stand-in for JMagick (package magick), built on the JDK's ImageIO and Java2D, because Debian's
// libjmagick6-jni aborts the JVM here. It has only the members that the program calls.
package magick;

//############################################################################################
/**
 * Information for reading or writing an image: the file name and the JPEG quality.
 */
public class ImageInfo
{
    /** The file to read or write, or null */
    String m_fileName;
    /** JPEG quality 1-100, 0 for the writer's default */
    int m_iQuality;
    /** Colour space to read in; the stand-in always reads RGB, so it is only kept */
    int m_iColorspace;


    //---------------------------------------------------------------------------------------- 
    /**
     * Creates an image information without a file, e.g. for a DrawInfo.
     */
    public ImageInfo()
    {
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * Creates an image information for the given file.
     *
     * @param fileName  the file to read or write
     */
    public ImageInfo(String fileName)
    {
        m_fileName = fileName;
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * Sets the colour space to read the image in (see ColorspaceType).
     *
     * @param colorspace  the colour space
     */
    public void setColorspace(int colorspace)
    {
        m_iColorspace = colorspace;
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * Sets the JPEG quality used by MagickImage.writeImage.
     *
     * @param quality  quality 1-100 (100 is best), 0 for the default
     */
    public void setQuality(int quality)
    {
        m_iQuality = quality;
    }
}
