package com.gartelin.photo.ui.dialog;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.ui.ExplorerMainFrame;
import com.gartelin.photo.ui.ImageHolder;
import com.gartelin.photo.ui.panel.PropertyForm;
import com.gartelin.photo.webexport.ExportFactory;
import com.gartelin.photo.webexport.IWebExport;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Shows and edits the properties of one file, folder or reference. The values go into the object
 * only on OK, which also marks its series changed; Cancel leaves the object as it was. The caller
 * checks showDialog.
 */
public class PropertiesDialog extends JDialog {
    private AbstractFSObject m_fsObj;
    private boolean m_bIsChanged;

    private PropertyForm propertyForm;
    private JPanel buttonPanel;
    private JButton viewButton;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * @param imgHolder The image holder giving type icons and photo previews.
     * @param fsObj The object whose properties are shown.
     * @param exporter The Web exporter whose exported files of the object are listed; null takes
     *            the one ExportFactory gives for the settings and series of the main frame.
     * @param parent The main frame (an ExplorerMainFrame when exporter is null); the dialog is
     *            centred on it.
     * @param modal True for a modal dialog.
     */
    public PropertiesDialog(ImageHolder imgHolder, AbstractFSObject fsObj, IWebExport exporter, Frame parent, boolean modal) {
        super(parent, modal);

        m_fsObj = fsObj;
        m_bIsChanged = false;

        if (exporter == null) {
            ExplorerMainFrame frm = (ExplorerMainFrame) parent;
            exporter = ExportFactory.getExport(frm.getSettings(), frm.getSeriesContainer(), this);
        }
        // The form shows the object before pack() in initComponents, so the dialog fits its
        // contents.
        propertyForm = new PropertyForm(imgHolder, exporter);
        propertyForm.setFSObject(fsObj);

        initComponents();

        // Only a real file can be viewed
        viewButton.setVisible((fsObj instanceof FileObject) && !fsObj.isReference());
        if (fsObj.getFileName().length() > 0)
            setTitle("Properties of \"" + fsObj.getFileName() + "\"");

        Rectangle parentRect = parent.getBounds();
        Rectangle thisRect = getBounds();
        thisRect.x = parentRect.x + ((parentRect.width - thisRect.width) / 2);
        thisRect.y = parentRect.y + ((parentRect.height - thisRect.height) / 2);
        if (thisRect.x < 0) thisRect.x = 0;
        if (thisRect.y < 0) thisRect.y = 0;

        setBounds(thisRect);
    }

    /**
     * Returns true if OK was pressed (the values are then in the object), false on Cancel. A
     * non-modal dialog returns at once, still false.
     */
    public boolean showDialog () {
        setVisible (true);
        return m_bIsChanged;
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        buttonPanel = new JPanel();
        viewButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Properties");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        gridBagConstraints.insets = new Insets(6, 6, 0, 6);
        getContentPane().add(propertyForm, gridBagConstraints);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        viewButton.setText("View");
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(viewButton);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Opens the image viewer for images and the text viewer for any other file, with this dialog
     * as parent.
     */
    private void viewButtonActionPerformed(ActionEvent evt) {
        FileObject fileObj = (FileObject) m_fsObj;
        int fileType = fileObj.getFileType();
        if (fileType == FileObject.TYPE_IMAGE_PREVIEW || fileType == FileObject.TYPE_IMAGE) {
            ImageViewDialog dlg = new ImageViewDialog(fileObj, this, true);
            dlg.setVisible(true);
        } else {
            TextViewDialog dlg = new TextViewDialog(this, fileObj.getTitlePlain(), fileObj.getFullPath(), true);
            dlg.setVisible(true);
        }
    }

    /**
     * Hides and disposes the dialog. m_bIsChanged stays false and the object is untouched.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible (false);
        dispose ();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // storeValues also marks the series changed when a value has changed.
        propertyForm.storeValues();
        // Set before closing, so the blocking setVisible in showDialog returns true.
        m_bIsChanged = true;
        cancelButtonActionPerformed (evt);
    }

    /**
     * Closing the window behaves like Cancel.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible (false);
        dispose ();
    }
}
