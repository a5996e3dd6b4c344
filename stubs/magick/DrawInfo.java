// Stand-in for JMagick (package magick), built on the JDK's ImageIO and Java2D, because Debian's
// libjmagick6-jni aborts the JVM here. It has only the members that the program calls.
package magick;

//############################################################################################
/**
 * What MagickImage.annotateImage draws: the text, its place, colour and font.
 */
public class DrawInfo
{
    /** Text colour, black by default */
    PixelPacket m_fill = PixelPacket.queryColorDatabase("black");
    /** Opacity as in ImageMagick 6 (quantum depth 16): 0 is opaque, 65535 is transparent */
    int m_iOpacity;
    /** Font size in points (pixels at 72 dpi) */
    double m_dPointsize = 12;
    /** Font name; Java2D falls back to its default font if it has none of that name */
    String m_font = "SansSerif";
    /** Draw the text antialiased? */
    boolean m_bTextAntialias = true;
    /** The text to draw */
    String m_text = "";
    /** Place of the text as "+x+y", y being the base line */
    String m_geometry = "+0+0";


    //---------------------------------------------------------------------------------------- 
    /**
     * Creates the drawing information.
     *
     * @param info  image information (not used by the stand-in)
     */
    public DrawInfo(ImageInfo info)
    {
    }


    //---------------------------------------------------------------------------------------- 
    /** @param fill  the text colour */
    public void setFill(PixelPacket fill)
    {
        m_fill = fill;
    }


    //---------------------------------------------------------------------------------------- 
    /** @param opacity  0 (opaque) to 65535 (transparent) */
    public void setOpacity(int opacity)
    {
        m_iOpacity = opacity;
    }


    //---------------------------------------------------------------------------------------- 
    /** @param pointsize  the font size in points */
    public void setPointsize(double pointsize)
    {
        m_dPointsize = pointsize;
    }


    //---------------------------------------------------------------------------------------- 
    /** @param font  the font name, e.g. "Arial" */
    public void setFont(String font)
    {
        m_font = font;
    }


    //---------------------------------------------------------------------------------------- 
    /** @param bTextAntialias  whether the text is drawn antialiased */
    public void setTextAntialias(boolean bTextAntialias)
    {
        m_bTextAntialias = bTextAntialias;
    }


    //---------------------------------------------------------------------------------------- 
    /** @param text  the text to draw */
    public void setText(String text)
    {
        m_text = text;
    }


    //---------------------------------------------------------------------------------------- 
    /** @param geometry  the place of the text's base line start as "+x+y" */
    public void setGeometry(String geometry)
    {
        m_geometry = geometry;
    }
}
