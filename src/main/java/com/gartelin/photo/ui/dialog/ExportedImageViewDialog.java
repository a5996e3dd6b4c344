/*
 * Shows, in a dialog, the exported image that belongs to one file object, and lets the user step
 * to neighbouring images in the same directory. The constructors store the file, settings and
 * series container, build the layout, load the image and center the dialog on its parent.
 * loadImage asks ExportFactory for the file's exported files, loads the first one with Toolkit and
 * MediaTracker, and shows it in a scrollable label with its pixel size and KB size, or shows a
 * placeholder or error text. The Previous and Next buttons scan sibling files of the parent
 * DirectoryObject for ones marked for export and of type TYPE_IMAGE_PREVIEW, replace m_fileObj and
 * reload. enableNavButtons uses the same test, so a button is enabled only when clicking it would
 * find a file.
 */
package com.gartelin.photo.ui.dialog;

import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.dir.SeriesContainer;
import com.gartelin.photo.settings.Settings;
import com.gartelin.photo.webexport.ExportFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class ExportedImageViewDialog extends JDialog {
    /* constants */
    private static final String EXPORTED_IMAGE_VIEW = "Exported Image View";
    /* attributes */
    private Settings m_settings;
    /**
     * Passed with the settings to ExportFactory to find the exported files of the current file.
     */
    private SeriesContainer m_seriesContainer;
    /**
     * Text colour of sizeLabel when loading fails or runs out of memory.
     */
    private Color m_errorColor;
    /**
     * Current position in the directory, replaced by the navigation handlers; when null, no image
     * is shown and both navigation buttons are disabled.
     */
    private FileObject m_fileObj;
    /**
     * Image and icon from the last successful load; both are cleared after an OutOfMemoryError so
     * they can be collected.
     */
    private Image m_image;
    private ImageIcon m_imageIcon;
    /* Swing variables */
    private JPanel buttonPanel;
    private JButton closeButton;
    private JLabel imageLabel;
    private JScrollPane jScrollPane1;
    private JButton nextImgButton;
    private JButton prevImgButton;
    private JLabel sepLabel;
    private JLabel sizeLabel;
    private JLabel titleLabel;

    public ExportedImageViewDialog(FileObject fileObj, Settings settings, SeriesContainer seriesContainer,
            java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initialize(fileObj, settings, seriesContainer);
    }

    public ExportedImageViewDialog(FileObject fileObj, Settings settings, SeriesContainer seriesContainer,
            java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initialize(fileObj, settings, seriesContainer);
    }

    /**
     * initComponents must run before loadImage, because loadImage writes to the labels and buttons
     * created there. The pack call inside initComponents also gives the bounds that the centering
     * below reads.
     */
    private void initialize(FileObject fileObj, Settings settings, SeriesContainer seriesContainer) {
        m_fileObj = fileObj;
        m_settings = settings;
        m_seriesContainer = seriesContainer;
        m_image = null;
        m_imageIcon = null;
        m_errorColor = new Color(153, 51, 51);
        initComponents();
        titleLabel.setFont(titleLabel.getFont().deriveFont(java.awt.Font.BOLD));
        loadImage();
        /* center this dialog on the parent component */
        java.awt.Rectangle parentRect = getParent().getBounds();
        java.awt.Rectangle thisRect = getBounds();
        thisRect.x = parentRect.x + (parentRect.width - thisRect.width) / 2;
        thisRect.y = parentRect.y + (parentRect.height - thisRect.height) / 2;
        if (thisRect.x < 0)
            thisRect.x = 0;
        if (thisRect.y < 0)
            thisRect.y = 0;
        setBounds(thisRect);
    }

    private void loadImage() {
        File imageFile = null;
        // Navigation buttons are updated before the early return, so they are right even when the
        // file has no exported image.
        enableNavButtons();
        // if no file, nothing to load
        if (m_fileObj != null) {
            // get exported files from the file
            File[] exportedFiles = ExportFactory
                    .getExport(m_settings, m_seriesContainer, getParent())
                    .getExportedFiles(m_fileObj);
            // A null result leaves imageFile null and leads to the "No exported image" state
            // below.
            if (exportedFiles != null) {
                // we manage only one image by object
                imageFile = exportedFiles[0];
            }
        }
        if (imageFile == null) {
            imageLabel.setIcon(null);
            imageLabel.setText("No exported image");
            titleLabel.setText(" ");
            sizeLabel.setText(" ");
            setTitle(EXPORTED_IMAGE_VIEW);
            return;
        }
        // A title of "Sunset" gives "Sunset - Exported Image View"; an empty title gives just
        // "Exported Image View".
        String sizeText = m_fileObj.getTitlePlain();
        if (sizeText.length() > 0)
            sizeText += " - ";
        sizeText += EXPORTED_IMAGE_VIEW;
        setTitle(sizeText);
        titleLabel.setText(m_fileObj.getTitlePlain());
        /* show 'wait' cursor */
        getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Reset both the text and the colour, because an earlier failed load may have left an
        // error message in the error colour.
        sizeText = " ";
        sizeLabel.setForeground(javax.swing.UIManager.getColor("Label.foreground"));
        try {
            java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
            // Toolkit.getImage loads asynchronously; the tracker blocks here until the image is
            // fully loaded or has failed.
            MediaTracker track = new MediaTracker(this);
            m_image = tk.getImage(imageFile.toURI().toURL());
            track.addImage(m_image, 0);
            try {
                // An interrupt is ignored, and the code goes straight on to the error check.
                track.waitForAll();
            } catch (InterruptedException iexc) {
            }
            // A failed load becomes an IOException, which the generic catch below turns into a
            // message in the error colour.
            if (track.isErrorAny()) {
                imageLabel.setIcon(null);
                throw new java.io.IOException(imageFile.getName() + " cannot be read");
            }
            m_imageIcon = new ImageIcon(m_image);
            if (m_imageIcon != null) {
                // Example: an 800 x 600 image in a 153600-byte file shows "800 x 600 pixels  (150
                // KB)". The integer division truncates, so files under 1024 bytes show 0 KB.
                sizeText = m_imageIcon.getIconWidth() + " x " + m_imageIcon.getIconHeight() + " pixels  ("
                        + (imageFile.length() / 1024) + " KB)";
                imageLabel.setIcon(m_imageIcon);
                // The preferred size replaces the default size set in initComponents, so the
                // scroll pane can scroll over the whole image.
                imageLabel.setPreferredSize(new java.awt.Dimension(m_imageIcon.getIconWidth(), m_imageIcon
                        .getIconHeight()));
            }
        } catch (OutOfMemoryError me) {
            m_image = null;
            m_imageIcon = null;
            Runtime.getRuntime().gc();
            sizeText = "Out of memory while reading image - Please close the window.";
            sizeLabel.setForeground(m_errorColor);
        } catch (Exception e) {
            sizeText = "Cannot load original image: " + e.getMessage();
            sizeLabel.setForeground(m_errorColor);
        } finally {
            getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            sizeLabel.setText(sizeText);
        }
    }

    /**
     * enable/disable next/prev buttons
     */
    private void enableNavButtons() {
        // The parent is cast to DirectoryObject, and files are looked up by index within it. Each
        // direction stops at the first file that is marked for export and is an image preview.
        boolean bHavePrevious = false;
        boolean bHaveNext = false;
        if (m_fileObj != null) {
            DirectoryObject dirObj = (DirectoryObject) m_fileObj.getParent();
            int index = dirObj.getIndexOfFile(m_fileObj);
            int i;
            for (i = index - 1; i >= 0; i--) {
                FileObject fileObj = dirObj.getFileAt(i);
                if (fileObj.isToExport() && fileObj.getFileType() == FileObject.TYPE_IMAGE_PREVIEW) {
                    bHavePrevious = true;
                    break;
                }
            }
            for (i = index + 1; i < dirObj.getFileCount(); i++) {
                FileObject fileObj = dirObj.getFileAt(i);
                if (fileObj.isToExport() && fileObj.getFileType() == FileObject.TYPE_IMAGE_PREVIEW) {
                    bHaveNext = true;
                    break;
                }
            }
        }
        prevImgButton.setEnabled(bHavePrevious);
        nextImgButton.setEnabled(bHaveNext);
    }

    /**
     * Example: a length of 600, a maximum width of 800, a maximum height of 500 and a 17-pixel
     * scrollbar give 817 x 617. The scrollbar width is measured on a throwaway JScrollBar and
     * counts as 0 if its UI reports no size.
     */
    private java.awt.Dimension getDefaultSize() {
        /* get target sizes from settings */
        int prefLength = m_settings.getInt("export.mainimg.length", Settings.EXPDEFAULT_MAINIMG_LENGTH);
        int maxWidth = m_settings.getInt("export.mainimg.max_width", Settings.EXPDEFAULT_MAINIMG_MAX_WIDTH);
        int maxHeight = m_settings.getInt("export.mainimg.max_height", Settings.EXPDEFAULT_MAINIMG_MAX_HEIGHT);
        JScrollBar tempSB = new JScrollBar();
        java.awt.Dimension prefSBSize = tempSB.getUI().getPreferredSize(tempSB);
        int sbWidth = (prefSBSize != null ? prefSBSize.width : 0);
        return new java.awt.Dimension(Math.max(maxWidth, prefLength) + sbWidth, Math.max(prefLength, maxHeight) + sbWidth);
    }

    /**
     * Creates and lays out the components of the dialog.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jScrollPane1 = new JScrollPane();
        imageLabel = new JLabel();
        titleLabel = new JLabel();
        sizeLabel = new JLabel();
        buttonPanel = new JPanel();
        prevImgButton = new JButton();
        nextImgButton = new JButton();
        sepLabel = new JLabel();
        closeButton = new JButton();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Before any image is loaded, pack uses this preferred size, so the first dialog size
        // comes from the export settings and not from the image.
        imageLabel.setMaximumSize(getDefaultSize());
        imageLabel.setPreferredSize(getDefaultSize());
        jScrollPane1.setViewportView(imageLabel);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The weights give all spare space in the dialog to the image area.
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        getContentPane().add(jScrollPane1, gridBagConstraints);
        titleLabel.setForeground(new java.awt.Color(0, 70, 213));
        titleLabel.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 0);
        getContentPane().add(titleLabel, gridBagConstraints);
        // Placeholder text that gives the label a size during pack; loadImage replaces it.
        sizeLabel.setText("3000 x 3000 pixels");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 6, 0);
        getContentPane().add(sizeLabel, gridBagConstraints);
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        prevImgButton.setText("< Previous");
        prevImgButton.setToolTipText("Go to the previous exported image");
        prevImgButton.setMaximumSize(new java.awt.Dimension(110, 28));
        prevImgButton.setMinimumSize(new java.awt.Dimension(110, 28));
        prevImgButton.setPreferredSize(new java.awt.Dimension(110, 28));
        prevImgButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                prevImgButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(prevImgButton);
        nextImgButton.setText("Next >");
        nextImgButton.setToolTipText("Go to the next exported image");
        nextImgButton.setMaximumSize(new java.awt.Dimension(110, 28));
        nextImgButton.setMinimumSize(new java.awt.Dimension(110, 28));
        nextImgButton.setPreferredSize(new java.awt.Dimension(110, 28));
        nextImgButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                nextImgButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(nextImgButton);
        sepLabel.setText(" ");
        buttonPanel.add(sepLabel);
        closeButton.setText("Close");
        closeButton.setMaximumSize(new java.awt.Dimension(110, 28));
        closeButton.setMinimumSize(new java.awt.Dimension(110, 28));
        closeButton.setPreferredSize(new java.awt.Dimension(110, 28));
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(closeButton);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // The button panel spans rows 1 and 2 of column 1, beside the title and size labels.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(buttonPanel, gridBagConstraints);
        // The bounds computed here are read by initialize to center the dialog.
        pack();
    }

    /**
     * Scans forward from the current index; if no later file qualifies, m_fileObj and the display
     * stay unchanged.
     */
    private void nextImgButtonActionPerformed(ActionEvent evt) {
        if (m_fileObj == null)
            return;
        DirectoryObject dirObj = (DirectoryObject) m_fileObj.getParent();
        int index = dirObj.getIndexOfFile(m_fileObj);
        int i;
        for (i = index + 1; i < dirObj.getFileCount(); i++) {
            FileObject fileObj = dirObj.getFileAt(i);
            if (fileObj.isToExport() && fileObj.getFileType() == FileObject.TYPE_IMAGE_PREVIEW) {
                m_fileObj = fileObj;
                loadImage();
                break;
            }
        }
    }

    /**
     * Mirror of the Next handler, scanning backwards toward index 0.
     */
    private void prevImgButtonActionPerformed(ActionEvent evt) {
        if (m_fileObj == null)
            return;
        DirectoryObject dirObj = (DirectoryObject) m_fileObj.getParent();
        int index = dirObj.getIndexOfFile(m_fileObj);
        int i;
        for (i = index - 1; i >= 0; i--) {
            FileObject fileObj = dirObj.getFileAt(i);
            if (fileObj.isToExport() && fileObj.getFileType() == FileObject.TYPE_IMAGE_PREVIEW) {
                m_fileObj = fileObj;
                loadImage();
                break;
            }
        }
    }

    /**
     * Hides and then disposes the dialog, the same as closing it from the window frame.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
}
