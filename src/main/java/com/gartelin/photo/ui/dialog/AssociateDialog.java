package com.gartelin.photo.ui.dialog;

import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.ui.ImageHolder;

import java.awt.Dimension;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Lets the user choose a file of a folder, references left out, to be associated with a reference
 * whose file has gone. It moves no metadata itself. The caller takes the file from showDialog.
 */
public class AssociateDialog extends JDialog {
    private AssociateFileTableModel m_tableModel;
    private FileObject m_selectedFile;

    private JPanel contentPanel;
    private JLabel descLabel;
    private JScrollPane fileScrollPane;
    private JTable fileTable;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Both parent and folder must be non-null, since their bounds and files are read here.
     *
     * @param parent  the frame the dialog is centred on
     * @param imgHolder  the holder providing the type images of the table
     * @param folder  the folder whose files are listed
     * @param modal  true for a modal dialog
     */
    public AssociateDialog(Frame parent, ImageHolder imgHolder, DirectoryObject folder, boolean modal) {
        super(parent, modal);

        m_selectedFile = null;
        // The dialog is the model's parent component, which the image holder needs to load the
        // type images.
        m_tableModel = new AssociateFileTableModel (this, imgHolder);

        initComponents();

        // Filled after initComponents, so the table exists when the model announces its rows.
        m_tableModel.setCurrentDir (folder);
        descLabel.setText("Please select the file in \"" + folder.getFileName () + "\" to associate with:");
        // Packed again, so a long folder name widens the dialog instead of being cut off.
        pack();

        Rectangle parentRect = parent.getBounds();
        Rectangle thisRect = getBounds();
        thisRect.x = parentRect.x + ((parentRect.width - thisRect.width) / 2);
        thisRect.y = parentRect.y + ((parentRect.height - thisRect.height) / 2);
        if (thisRect.x < 0) thisRect.x = 0;
        if (thisRect.y < 0) thisRect.y = 0;

        setBounds(thisRect);
    }

    /**
     * Returns the file chosen with OK or a double click, or null after Cancel. A non-modal dialog
     * returns at once, still null.
     */
    public FileObject showDialog () {
        setVisible (true);
        return m_selectedFile;
    }

    /**
     * Takes the selected file and closes the dialog. With no file selected it says so and the
     * dialog stays open. The OK button and a double click in the table both come here.
     */
    public void invokeOkButtonAction () {
        // A row of -1 gives null from the model.
        FileObject fileObj = m_tableModel.getFileAt (fileTable.getSelectedRow ());

        if (fileObj == null) {
            JOptionPane.showMessageDialog
                (this, "Please select a file.",
                 "J Photo-Explorer", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Set before closing, so the blocking setVisible in showDialog returns the file.
        m_selectedFile = fileObj;
        setVisible (false);
        dispose ();
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        contentPanel = new JPanel();
        descLabel = new JLabel();
        fileScrollPane = new JScrollPane();
        fileTable = new JTable();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Associate with File");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        contentPanel.setLayout(new GridBagLayout());

        descLabel.setText("Please select the file to associate with:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 6, 0);
        contentPanel.add(descLabel, gridBagConstraints);

        fileTable.setModel(m_tableModel);
        fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileTable.addMouseListener(new AssocTableMouseListener(this));
        // The type icons are 16 pixels wide, so the icon column needs little room.
        fileTable.getColumnModel().getColumn(0).setMaxWidth(24);
        fileScrollPane.setViewportView(fileTable);
        fileScrollPane.setPreferredSize(new Dimension(520, 300));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        contentPanel.add(fileScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(contentPanel, gridBagConstraints);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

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
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        invokeOkButtonAction ();
    }

    /**
     * Hides and disposes the dialog. m_selectedFile stays null.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible (false);
        dispose ();
    }

    /**
     * Closing the window behaves like Cancel.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible (false);
        dispose ();
    }
}
