/*
 * Shows one image file in a scrollable dialog, either scaled to fit the view area or at its
 * original size. The constructor reads the image once and caches it. It uses ImageMagick when the
 * file needs it and ImageMagick is available, and ImageIO otherwise. The fit-to-window handler
 * works out a target size that keeps the aspect ratio and caches a scaled copy until that size
 * changes. After any ImageMagick read or scale failure the dialog drops ImageMagick and uses the
 * ImageIO path from then on. Load and out-of-memory errors are shown in red in the size label and
 * disable resize buttons, and closing disposes the dialog and drops every image reference.
 */
package com.gartelin.photo.ui.dialog;

import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.webexport.ImageMagickExporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import magick.MagickImage;
import magick.MagickProducer;

public class ImageViewDialog extends javax.swing.JDialog {

	/**
	 * Dark red used for every error message written to sizeLabel.
	 */
	private Color m_errorColor;
	private FileObject m_fileObj;
	/**
	 * Set only when the image was read through ImageIO; it is the scaling source whenever m_magick
	 * is null.
	 */
	private BufferedImage m_image;
	private Image m_scaledImage;
	/**
	 * Set only on the ImageMagick path; it is the scaling source whenever m_magick is non-null.
	 */
	private MagickImage m_MImage;
	private MagickImage m_scaledMImage;
	private ImageIcon m_imageIcon;
	private ImageIcon m_scaledImageIcon;
	private Dimension m_imgSize;
	private Dimension m_scaledSize;
	/**
	 * Non-null only while ImageMagick serves this dialog; it is set to null after a failed read or
	 * scale, which switches both caches to the ImageIO path.
	 */
	private ImageMagickExporter m_magick;

	private javax.swing.JScrollPane imgViewScrollPane;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JLabel westSpacer;
	private javax.swing.JLabel sepLabel;
	private javax.swing.JButton origSizeButton;
	private javax.swing.JLabel sizeLabel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel imgViewPanel;
	private javax.swing.JPanel bottomPanel;
	private javax.swing.JLabel imageLabel;
	private javax.swing.JButton fitToWindowButton;
	private javax.swing.JButton closeButton;
	private javax.swing.JLabel eastSpacer;


	/** Creates new form ImageViewDialog */
	public ImageViewDialog(FileObject fileObj, Dialog parent,
			boolean modal) {
		super(parent, modal);
		// The wait cursor stays on the parent while initialize reads and scales the image
		// synchronously.
		parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		initialize(fileObj);
		parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/** Creates new form ImageViewDialog */
	public ImageViewDialog(FileObject fileObj, Frame parent,
			boolean modal) {
		super(parent, modal);
		parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		initialize(fileObj);
		parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}


	/** Common initialization of the constructors. */
	private void initialize(FileObject fileObj) {
		m_fileObj = fileObj;
		m_imgSize = new Dimension(0, 0);
		m_scaledSize = new Dimension(0, 0);
		m_image = null;
		m_scaledImage = null;
		m_scaledMImage = null;
		m_MImage = null;
		m_scaledImageIcon = null;
		m_imageIcon = null;
		m_errorColor = new Color(153, 51, 51);
		m_magick = null;

		// check if file requires image magick software
		if (m_fileObj.isImageMagickRequiredForDisplay()
			&& ImageMagickExporter.isImageMagickAvailable()) {
			// Created only when the file needs ImageMagick and it is installed; other files go
			// straight to ImageIO.
			m_magick = new ImageMagickExporter();
		}

		// create GUI
		initComponents();

		// set window title
		String str = m_fileObj.getTitlePlain();
		// An empty plain title yields just "Image View"; otherwise the file title and " - " come
		// first.
		if (str.length() > 0) {
			str += " - ";
		}
		str += "Image View";
		setTitle(str);

		// set image location at title label
		titleLabel.setText(m_fileObj.getFullPath());

		// set image size label
		try {
			// Loads the original and fills m_imgSize, which the window sizing below depends on, so
			// this must run first.
			getOriginalSizeImage();
			if (m_imageIcon != null) {
				str = " " + m_imgSize.width + " x " + m_imgSize.height
						+ " pixels";
			}
			else {
				str = "";
			}
		}
		catch (OutOfMemoryError me) {
			m_image = null;
			m_scaledImage = null;
			m_scaledMImage = null;
			m_MImage = null;
			m_scaledImageIcon = null;
			m_imageIcon = null;
			Runtime.getRuntime().gc();
			str = "Out of memory while reading image - Please close the window.";
			sizeLabel.setForeground(m_errorColor);
			fitToWindowButton.setEnabled(false);
			origSizeButton.setEnabled(false);
			Runtime.getRuntime().gc();
		}
		catch (Exception e) {
			// m_imageIcon stays null here, so the original-size handler will show its
			// not-available text.
			str = "Cannot load original image: " + e.getMessage();
			sizeLabel.setForeground(m_errorColor);
			fitToWindowButton.setEnabled(false);
			origSizeButton.setEnabled(false);
		}
		sizeLabel.setText(str);

		// set window size
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension siz = tk.getScreenSize();
		Rectangle frameRect = new Rectangle();
		int newWidth;
		// The width matches the image scaled to screen height, minus 60. For example, a 1600 x
		// 1200 image on a 1920 x 1080 screen gives 1600*1080/1200 - 60 = 1380, which is under
		// 1920. Images 2500 or more wide, or of zero width, get the full screen width.
		if (m_imgSize.width > 0 && m_imgSize.width < 2500) {
			newWidth = (m_imgSize.width * siz.height) / m_imgSize.height
					- 60;
		}
		else {
			newWidth = siz.width;
		}
		frameRect.width = newWidth < siz.width ? newWidth : siz.width;
		frameRect.height = siz.height;
		frameRect.x = 0;
		frameRect.y = 0;

		setBounds(frameRect);

		// show optimal size image on startup
		if (m_imgSize.width <= 2500 && m_imgSize.height <= 2500) {
			// Images up to 2500 on both sides are fitted at once. Larger ones are shown at
			// original size with fit-to-window disabled, and the label says so.
			fitToWindowButtonActionPerformed(null);
			Runtime.getRuntime().gc();
		}
		else {
			fitToWindowButton.setEnabled(false);
			origSizeButtonActionPerformed(null);
			str += " (big image - resize buttons disabled)";
			sizeLabel.setText(str);
		}
	}

	/** Cache original size image */
	private ImageIcon getOriginalSizeImage() throws Exception {
		// Returns the cached icon once built; getScaledImage clears m_imageIcon to force a reread
		// through ImageIO.
		if (m_imageIcon != null) {
			return m_imageIcon;
		}

		// read image by using ImageMagick if available
		if (m_magick != null) {
			try {
				m_MImage = m_magick.readImage(m_fileObj.getFullPath());
				m_imgSize = m_MImage.getDimension();

				// MagickProducer exposes the ImageMagick pixels as an AWT ImageProducer, and
				// createImage builds an image produced from it on demand.
				Image img = createImage(new MagickProducer(m_MImage));

				// MediaTracker blocks until the pixels are fully produced so the icon gets its
				// final size; an interrupt only ends the wait early.
				MediaTracker track = new MediaTracker(this);
				track.addImage(img, 0);

				try {
					track.waitForAll();
				}
				catch (InterruptedException iexc) {
				}

				m_imageIcon = new ImageIcon(img);
				return m_imageIcon;
			}
			catch (Exception ex) {
				System.err.println("E: JM: Cannot read image:");
				ex.printStackTrace();
				// ImageMagick stays off for this dialog, so scaling uses the ImageIO image below.
				m_magick = null;
			}
		}

		// read image by using standard Java library function
		m_image = ImageIO.read(new File(m_fileObj.getFullPath()));
		// Also reached after an ImageMagick failure, in which case these ImageIO dimensions
		// replace the earlier ones.
		m_imgSize.width = m_image.getWidth();
		m_imgSize.height = m_image.getHeight();

		m_imageIcon = new ImageIcon(m_image);

		return m_imageIcon;
	}

	/** Cache scaled image */
	private ImageIcon getScaledImage() throws Exception {
		// The cached scaled icon is reused until fitToWindowButtonActionPerformed clears it for a
		// new target size.
		if (m_scaledImageIcon != null) {
			return m_scaledImageIcon;
		}

		// resize image by using ImageMagick if available
		if (m_magick != null) {
			try {
				// m_MImage is non-null here because the fit handler's guard requires it whenever
				// m_magick is set.
				m_scaledMImage = m_MImage.scaleImage(m_scaledSize.width,
						m_scaledSize.height);

				Image img = createImage(new MagickProducer(m_scaledMImage));

				MediaTracker track = new MediaTracker(this);
				track.addImage(img, 0);

				try {
					track.waitForAll();
				}
				catch (InterruptedException iexc) {
				}

				m_scaledImageIcon = new ImageIcon(img);
				return m_scaledImageIcon;
			}
			catch (Exception ex) {
				// On failure ImageMagick is dropped and m_imageIcon is cleared first. That makes
				// getOriginalSizeImage reread through ImageIO, which provides m_image for the
				// fallback below.
				System.err.println("E: JM: Cannot resize image to ("
						+ m_scaledSize.width + " x " + m_scaledSize.height
						+ ")");
				ex.printStackTrace();
				m_magick = null;
				m_MImage = null;
				m_imageIcon = null;
				getOriginalSizeImage();
			}
		}

		// resize image by using standard Java library function
		if (m_image == null) {
			// With no ImageIO image there is nothing to scale; the caller then shows a text
			// message instead of an icon.
			return null;
		}

		// getScaledInstance produces its pixels on demand, so the MediaTracker wait below makes
		// them complete before the icon is built.
		m_scaledImage = m_image.getScaledInstance(m_scaledSize.width,
				m_scaledSize.height, Image.SCALE_AREA_AVERAGING);

		MediaTracker track = new MediaTracker(this);
		track.addImage(m_scaledImage, 0);

		try {
			track.waitForAll();
		}
		catch (InterruptedException iexc) {
		}

		m_scaledImageIcon = new ImageIcon(m_scaledImage);

		return m_scaledImageIcon;
	}

	private void initComponents() {
		titleLabel = new JLabel();
		westSpacer = new JLabel();
		eastSpacer = new JLabel();
		imgViewPanel = new JPanel();
		imgViewScrollPane = new JScrollPane();
		imageLabel = new JLabel();
		bottomPanel = new JPanel();
		sizeLabel = new JLabel();
		buttonPanel = new JPanel();
		fitToWindowButton = new JButton();
		origSizeButton = new JButton();
		sepLabel = new JLabel();
		closeButton = new JButton();
		// Closing the window goes through closeDialog, which also releases the image references.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		titleLabel.setText(" ");
		getContentPane().add(titleLabel, BorderLayout.NORTH);

		westSpacer.setText(" ");
		getContentPane().add(westSpacer, BorderLayout.WEST);

		eastSpacer.setText(" ");
		getContentPane().add(eastSpacer, BorderLayout.EAST);

		imgViewPanel.setLayout(new BorderLayout());

		imgViewScrollPane.setMinimumSize(new Dimension(55, 55));
		// This only affects the first pack; initialize then sets the real bounds.
		imgViewScrollPane.setPreferredSize(new Dimension(1300, 1300));
		imgViewScrollPane.setViewportView(imageLabel);

		imgViewPanel.add(imgViewScrollPane, BorderLayout.CENTER);

		getContentPane().add(imgViewPanel, BorderLayout.CENTER);

		bottomPanel.setLayout(new BorderLayout());

		// Placeholder text, replaced by initialize with the real size or an error.
		sizeLabel.setText("3000 x 3000 pixels");
		bottomPanel.add(sizeLabel, BorderLayout.WEST);

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		fitToWindowButton.setText("Fit to Window");
		fitToWindowButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fitToWindowButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(fitToWindowButton);

		origSizeButton.setText("Original Size");
		origSizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				origSizeButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(origSizeButton);

		sepLabel.setText(" ");
		buttonPanel.add(sepLabel);

		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(closeButton);

		bottomPanel.add(buttonPanel, BorderLayout.CENTER);

		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		pack();
	}

	private void fitToWindowButtonActionPerformed(ActionEvent evt) {
		// The source image for the active path must exist; after a failed load it does not, and
		// the handler does nothing.
		if ((m_magick == null && m_image == null)
				|| (m_magick != null && m_MImage == null)) {
			return; // should never occur
		}

		try {
			Dimension viewSize = imgViewScrollPane.getSize();
			// Margins of 10 in width and 20 in height keep the scaled image inside the scroll
			// pane's viewport.
			viewSize.width -= 10;
			viewSize.height -= 20; // scroll bar height (20)

			// An image that already fits is shown unscaled instead of being enlarged.
			if (viewSize.width >= m_imgSize.width
					&& viewSize.height >= m_imgSize.height) {
				origSizeButtonActionPerformed(evt);
				return;
			}

			// Scales to the tighter side. For example, a 3000 x 2000 image in a 1000 x 600 area
			// gives newHeight 666, which exceeds 600, so the width becomes 3000*600/2000 = 900 and
			// the result is 900 x 600.
			int newHeight = (m_imgSize.height * viewSize.width)
					/ m_imgSize.width;
			if (newHeight > viewSize.height) {
				viewSize.width = (m_imgSize.width * viewSize.height)
						/ m_imgSize.height;
			}
			else {
				viewSize.height = (m_imgSize.height * viewSize.width)
						/ m_imgSize.width;
			}

			// The image is only rescaled when the target size changed or no scaled icon is cached.
			// Old scaled references are dropped before gc so their memory can be freed before the
			// new copy is allocated.
			if (!m_scaledSize.equals(viewSize) || m_scaledImageIcon == null) {
				m_scaledSize = viewSize;
				m_scaledImage = null;
				m_scaledMImage = null;
				m_scaledImageIcon = null;
				Runtime.getRuntime().gc();
				getScaledImage();
			}

			if (m_scaledImageIcon != null) {
				imageLabel.setIcon(m_scaledImageIcon);
			}
			else {
				// Reached when getScaledImage returned null.
				imageLabel.setText("Scaled image not available");
			}
		}
		catch (OutOfMemoryError me) {
			// After running out of memory, both buttons are disabled and the view falls back to
			// the cached original, if any.
			Runtime.getRuntime().gc();
			sizeLabel.setForeground(m_errorColor);
			sizeLabel
					.setText("Out of memory while scaling image - Please close the window.");
			fitToWindowButton.setEnabled(false);
			origSizeButton.setEnabled(false);
			origSizeButtonActionPerformed(evt);
			Runtime.getRuntime().gc();
		}
		catch (Exception e) {
			// Only fit-to-window is disabled here, so the original-size view stays available.
			String str = "Cannot load scaled image: " + e.getMessage();
			e.printStackTrace();
			sizeLabel.setText(str);
			sizeLabel.setForeground(m_errorColor);
			fitToWindowButton.setEnabled(false);
		}
	}

	private void origSizeButtonActionPerformed(ActionEvent evt) {
		try {
			// Showing the original widens a narrower dialog to the full screen width at x = 0, and
			// leaves the height unchanged.
			if (m_imageIcon != null) {
				imageLabel.setIcon(m_imageIcon);
				Dimension siz = Toolkit.getDefaultToolkit().getScreenSize();
				Rectangle frameRect = getBounds();

				if (frameRect.width < siz.width) {
					frameRect.width = siz.width;
					frameRect.x = 0;
					setBounds(frameRect);
					validate();
				}
			}
			else {
				imageLabel.setText("Image not available");
			}
		}
		catch (OutOfMemoryError me) {
			Runtime.getRuntime().gc();
			sizeLabel.setForeground(m_errorColor);
			sizeLabel
					.setText("Out of memory - Please close the window.");
			fitToWindowButton.setEnabled(false);
			origSizeButton.setEnabled(false);
		}
	}

	/**
	 * Same release steps as closeDialog, so both close paths free the image memory.
	 */
	private void closeButtonActionPerformed(ActionEvent evt) {
		setVisible(false);
		dispose();
		// Clearing the references after dispose lets the image memory be collected even while
		// something still holds this dialog.
		m_imgSize = new Dimension(0, 0);
		m_scaledSize = new Dimension(0, 0);
		m_image = null;
		m_scaledImage = null;
		m_scaledMImage = null;
		m_MImage = null;
		m_scaledImageIcon = null;
		m_imageIcon = null;
		Runtime.getRuntime().gc();
	}

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
		m_imgSize = new Dimension(0, 0);
		m_scaledSize = new Dimension(0, 0);
		m_image = null;
		m_scaledImage = null;
		m_scaledMImage = null;
		m_MImage = null;
		m_scaledImageIcon = null;
		m_imageIcon = null;
		Runtime.getRuntime().gc();
	}

}
