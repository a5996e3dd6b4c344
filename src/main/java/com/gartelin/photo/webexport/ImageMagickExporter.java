package com.gartelin.photo.webexport;

import com.gartelin.photo.dir.FileObject;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;

import magick.ColorspaceType;
import magick.CompressionType;
import magick.DrawInfo;
import magick.ImageInfo;
import magick.Magick;
import magick.MagickImage;
import magick.PixelPacket;

//############################################################################################
/**
 * Web Export Engine using ImageMagick
 */
public class ImageMagickExporter extends BaseExporter
{
    /** Did we check it already? */
    private static boolean s_bAvailabilityChecked = false;
    /** Is ImageMagick available? */
    private static boolean s_bAvailable = false;


    //---------------------------------------------------------------------------------------- 
    public String getDescription()
    {
        return "ImageMagick";
    }

    
    //---------------------------------------------------------------------------------------- 
    public static synchronized boolean isImageMagickAvailable()
    {
        // The probe runs once per class. Later calls return the cached result, including false, so
        // a library that becomes available afterwards is not detected by later calls.
        if (s_bAvailabilityChecked)
        {
            return s_bAvailable;
        }
            
        // check if ImageMagick is available
        s_bAvailabilityChecked = true;
        // Marked as checked before probing, so a failed probe is never repeated.
        s_bAvailable           = false;
        try
        {
            // make a test call to find out if ImageMagick is available. 
            // We call a method which has no side effects
            Rectangle rect = new Rectangle(0, 0, 80, 40);
            // The first call into Magick loads the JMagick class and its native library. A missing
            // jar raises NoClassDefFoundError and a missing native library raises
            // UnsatisfiedLinkError. Both are Errors, so the catch (Exception) clause below would
            // not catch them.
            Magick.parseImageGeometry("50x50", rect);
            s_bAvailable = true;
            return true;
        }
        catch (NoClassDefFoundError cnf)
        {
            System.err.println("I: ImageMagick (JMagick) class \"Magick\" not found");
        }
        catch (UnsatisfiedLinkError ule)
        {
            System.err.println("I: ImageMagick (JMagick) native method library not found");
        }
        catch (Exception e)
        {
            System.err.println("I: Exception while accessing ImageMagick (JMagick) class \"Magick\":\n" + e);
        }

        // this exporter cannot be used
        return false;
    }


    //---------------------------------------------------------------------------------------- 
    public boolean isAvailable()
    {
        return isImageMagickAvailable();
    }


    //---------------------------------------------------------------------------------------- 
    public MagickImage readImage(String fileName) throws Exception
    {
        ImageInfo info = new ImageInfo(fileName);	            
        info.setColorspace(ColorspaceType.RGBColorspace); // read color files as RGB color
        // Load the image based on the image information
        return new MagickImage(info);
    }


    //---------------------------------------------------------------------------------------- 
    public void writeScaledImage(MagickImage origImage, Dimension newSize, String fileName) throws Exception
    {
        // A failed filter setting is only logged. Scaling goes on with whatever filter the image
        // already has.
        if (!origImage.setImageAttribute("filter", "Cubic"))
        {
            System.err.println("E: JM: Cannot set filter attribute");
        }			            
        
        // scaleImage returns a new image and leaves origImage as it is, so one loaded original can
        // serve several target sizes.
        MagickImage scaledImage = origImage.scaleImage(newSize.width, newSize.height);

        scaledImage.setCompression(CompressionType.JPEGCompression);
        scaledImage.setFileName(fileName);

        ImageInfo info = new ImageInfo(fileName);
        
        // Write the image file
        scaledImage.writeImage(info);
    }



    //---------------------------------------------------------------------------------------- 
    protected void exportFile(FileObject fileObj, ExportProgress progress) throws ExportException
    {
        try
        {
            // Set up the image information
            ImageInfo info = new ImageInfo(fileObj.getFullPath());
            info.setColorspace(ColorspaceType.RGBColorspace); // read color files as RGB color

            // Load the image based on the image information
            MagickImage origImage = new MagickImage(info);
            
            Dimension size = origImage.getDimension();
            progress.setOriginalSize(size);

            fillImageSizes(progress); // original size must be set
            
            if (!origImage.setImageAttribute("filter", "Cubic"))
            {
                System.err.println("E: JM: Cannot set filter attribute");
            }			            
        
            // Even when both images are up to date, the original is still read and its size stored
            // in the progress.
            if (!progress.isMainUpToDate())
            {
	            size = progress.getMainSize();
                String outFileName = progress.getOutputDirectory() + File.separator + progress.getMainFileName();
    
	            MagickImage scaledImage = origImage.scaleImage(size.width, size.height);

	            scaledImage.setCompression(CompressionType.JPEGCompression);
	            scaledImage.setFileName(outFileName);

                // Now, draw a copyright string if so. Must be done before writeImage()
	            String copyrightStr = getCopyrightString(fileObj);
	            if (copyrightStr != null)
	            {
		            // create a black "shadow" for the text
		            DrawInfo drawInfo = new DrawInfo(new ImageInfo());
		            drawInfo.setFill(PixelPacket.queryColorDatabase("black"));
		            drawInfo.setOpacity(0);
		            drawInfo.setPointsize(11);
		            drawInfo.setFont("Arial");
		            drawInfo.setTextAntialias(false);  			    		        
		            drawInfo.setText(copyrightStr);
		            // For a 640x480 image this gives "+510+478" for the shadow and "+509+477" for
		            // the white text. The shadow sits one pixel right of and below the text, near
		            // the bottom-right corner.
		            drawInfo.setGeometry("+" + (size.width - 130) + "+" + (size.height-2));
		            scaledImage.annotateImage(drawInfo);

		            // now the front text in white
		            drawInfo = new DrawInfo(new ImageInfo());
		            drawInfo.setFill(PixelPacket.queryColorDatabase("white"));
		            drawInfo.setOpacity(0);
		            drawInfo.setPointsize(11);
		            drawInfo.setFont("Arial");
		            drawInfo.setTextAntialias(false);  					        
		            drawInfo.setText(copyrightStr);
		            drawInfo.setGeometry("+" + (size.width - 131) + "+" + (size.height-3));
		            scaledImage.annotateImage(drawInfo);
	            }

   	            // A fresh ImageInfo carries the quality for this output. The info used for reading
   	            // the original is not reused.
   	            info = new ImageInfo(outFileName);	            
               // use the export quality for the main image
               info.setQuality(getConversionQuality(fileObj, true));

                // Write the image file
                scaledImage.writeImage(info);
            }


            // Main image has been exported. Now, scale the index/overview image 
            if (!progress.isIndexUpToDate())
            {
   	            size = progress.getIndexSize();
                String outFileName = progress.getOutputDirectory() + File.separator + progress.getIndexFileName();
    
	            MagickImage scaledImage = origImage.scaleImage(size.width, size.height);
                scaledImage.setCompression(CompressionType.JPEGCompression);
                scaledImage.setFileName(outFileName);

                info = new ImageInfo(outFileName);	            
                // false selects the quality for the index image, while true (above) selects it for
                // the main image.
                info.setQuality(getConversionQuality(fileObj, false));

                // Write the image file
                scaledImage.writeImage(info);
            }
        }
        catch (Exception e)
        {
            // Any failure in reading, scaling, annotating or writing is wrapped with the file,
            // logged and rethrown. A main image written before an index failure stays on disk, and
            // the progress flags are not changed here.
            ExportException exc = new ExportException(fileObj, e);
            exc.log();
            throw exc;
        }
    }
}
