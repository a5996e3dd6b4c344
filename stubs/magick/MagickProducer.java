// Stand-in for JMagick (package magick), built on the JDK's ImageIO and Java2D, because Debian's
// libjmagick6-jni aborts the JVM here. It has only the members that the program calls.
package magick;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

//############################################################################################
/**
 * Produces the pixels of a MagickImage for Component.createImage.
 */
public class MagickProducer implements ImageProducer
{
    /** The producer of the image's pixels */
    private final ImageProducer m_source;


    //---------------------------------------------------------------------------------------- 
    /**
     * Creates a producer of the image.
     *
     * @param image  the image
     */
    public MagickProducer(MagickImage image)
    {
        m_source = image.m_image.getSource();
    }


    //---------------------------------------------------------------------------------------- 
    public void addConsumer(ImageConsumer ic)
    {
        m_source.addConsumer(ic);
    }


    //---------------------------------------------------------------------------------------- 
    public boolean isConsumer(ImageConsumer ic)
    {
        return m_source.isConsumer(ic);
    }


    //---------------------------------------------------------------------------------------- 
    public void removeConsumer(ImageConsumer ic)
    {
        m_source.removeConsumer(ic);
    }


    //---------------------------------------------------------------------------------------- 
    public void startProduction(ImageConsumer ic)
    {
        m_source.startProduction(ic);
    }


    //---------------------------------------------------------------------------------------- 
    public void requestTopDownLeftRightResend(ImageConsumer ic)
    {
        m_source.requestTopDownLeftRightResend(ic);
    }
}
