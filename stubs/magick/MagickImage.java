// Stand-in for JMagick (package magick), built on the JDK's ImageIO and Java2D, because Debian's
// libjmagick6-jni aborts the JVM here. It has only the members that the program calls.
package magick;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

//############################################################################################
/**
 * An image in memory, read with ImageIO (JPEG, PNG, GIF, BMP, TIFF) and held as RGB.
 */
public class MagickImage
{
    /** The pixels */
    final BufferedImage m_image;
    /** The file writeImage writes to, or null to use the ImageInfo's */
    private String m_fileName;
    /** Compression (see CompressionType); the stand-in takes the format from the file name */
    private int m_iCompression;
    /** Named attributes, e.g. "filter" */
    private final Map<String, String> m_attributes = new HashMap<>();


    //---------------------------------------------------------------------------------------- 
    /**
     * Reads the image file named in the image information.
     *
     * @param info  the image information with the file name
     * @throws IOException if the file cannot be read or is no image ImageIO knows
     */
    public MagickImage(ImageInfo info) throws IOException
    {
        BufferedImage img = ImageIO.read(new File(info.m_fileName));
        if (img == null)
        {
            throw new IOException("Cannot read image: " + info.m_fileName);
        }
        m_image = toRGB(img, img.getWidth(), img.getHeight());
    }


    //---------------------------------------------------------------------------------------- 
    private MagickImage(BufferedImage image)
    {
        m_image = image;
    }


    //---------------------------------------------------------------------------------------- 
    /** Draws the image into a new RGB image of the given size. */
    private static BufferedImage toRGB(BufferedImage img, int width, int height)
    {
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(img, 0, 0, width, height, null);
        g.dispose();
        return rgb;
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * @return the width and height of the image in pixels
     */
    public Dimension getDimension()
    {
        return new Dimension(m_image.getWidth(), m_image.getHeight());
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * Sets a named attribute of the image. The stand-in only keeps it.
     *
     * @param key    the attribute name, e.g. "filter"
     * @param value  the value, e.g. "Cubic"
     * @return true
     */
    public boolean setImageAttribute(String key, String value)
    {
        m_attributes.put(key, value);
        return true;
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * Returns a scaled copy of this image; this image stays as it is.
     *
     * @param width   the new width
     * @param height  the new height
     * @return the scaled image
     */
    public MagickImage scaleImage(int width, int height)
    {
        // Bicubic scaling by at most a half per step, so that a large reduction still averages
        // all source pixels instead of skipping most of them.
        BufferedImage img = m_image;
        do
        {
            img = toRGB(img, Math.max(img.getWidth() / 2, width), Math.max(img.getHeight() / 2, height));
        }
        while (img.getWidth() != width || img.getHeight() != height);
        return new MagickImage(img);
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * @param compression  the compression (see CompressionType)
     */
    public void setCompression(int compression)
    {
        m_iCompression = compression;
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * @param fileName  the file writeImage writes to
     */
    public void setFileName(String fileName)
    {
        m_fileName = fileName;
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * Draws the text of the drawing information into this image: its base line starts at the
     * "+x+y" geometry, in the fill colour, opacity, font, point size and antialias setting.
     *
     * @param drawInfo  what to draw
     */
    public void annotateImage(DrawInfo drawInfo)
    {
        Rectangle place = new Rectangle();
        Magick.parseImageGeometry(drawInfo.m_geometry, place);

        Graphics2D g = m_image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, drawInfo.m_bTextAntialias
                ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        // ImageMagick's opacity 0 is opaque, 65535 transparent
        float alpha = 1f - drawInfo.m_iOpacity / 65535f;
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g.setColor(drawInfo.m_fill.m_color);
        g.setFont(new Font(drawInfo.m_font, Font.PLAIN, 1).deriveFont((float) drawInfo.m_dPointsize));
        g.drawString(drawInfo.m_text, place.x, place.y);
        g.dispose();
    }


    //---------------------------------------------------------------------------------------- 
    /**
     * Writes the image to the file given by setFileName, else to the image information's, in
     * the format of the file name's extension (jpg, jpeg, png, gif, bmp, tif, tiff). JPEG files
     * get the image information's quality.
     *
     * @param info  the image information with the quality (and the file name)
     * @throws IOException if there is no writer for the extension or writing fails
     */
    public void writeImage(ImageInfo info) throws IOException
    {
        String fileName = (m_fileName != null) ? m_fileName : info.m_fileName;
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix(ext);
        if (!writers.hasNext())
        {
            throw new IOException("No image writer for: " + fileName);
        }
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if ((ext.equals("jpg") || ext.equals("jpeg")) && info.m_iQuality > 0)
        {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(info.m_iQuality / 100f);
        }

        // the FileOutputStream truncates a file that is already there
        try (OutputStream os = new FileOutputStream(fileName);
             ImageOutputStream out = ImageIO.createImageOutputStream(os))
        {
            writer.setOutput(out);
            writer.write(null, new IIOImage(m_image, null, null), param);
        }
        finally
        {
            writer.dispose();
        }
    }
}
