/*
 * Asks the user for the name of a new subfolder under a given directory, rejecting empty names and
 * names already taken. The caller runs showDialog, which blocks while the dialog is modal, and
 * reads getDirName only when it returned true. OK checks the text against the parent's
 * subdirectories and files, and only a passing name sets m_bIsChanged before the dialog closes.
 * Cancel and the window close leave the flag false, and nothing is created on disk here.
 */
package com.gartelin.photo.ui.dialog;

import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;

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
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EnterDirNameDialog extends JDialog {
    /**
     * Directory whose subdirectories and files are checked for name clashes; its name also appears
     * in the description line.
     */
    private DirectoryObject m_parentDir;
    /**
     * Result flag: set to true only by a validated OK press, and never reset.
     */
    private boolean m_bIsChanged;

    private JPanel contentPanel;
    private JLabel descLabel;
    private JLabel descLabel2;
    private JLabel iconLabel;
    private JTextField dirNameTextField;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;

    public EnterDirNameDialog(Frame parent, DirectoryObject parentDir, boolean modal) {
        super(parent, modal);

        m_parentDir = parentDir;
        m_bIsChanged = false;

        initComponents();

        // Overwrites the placeholder text from initComponents with the parent folder's name, so
        // this line has to follow that call.
        descLabel.setText("This dialog creates a new folder under \"" + parentDir.getFileName () + "\".");

        Rectangle parentRect = parent.getBounds();
        Rectangle thisRect = getBounds();
        // Centres over the parent, e.g. parent y=50 and height 600 with a dialog 200 high give y =
        // 50 + (600 - 200) / 2 = 250; negative results are clamped to 0 below.
        thisRect.x = parentRect.x + ((parentRect.width - thisRect.width) / 2);
        thisRect.y = parentRect.y + ((parentRect.height - thisRect.height) / 2);
        if (thisRect.x < 0) thisRect.x = 0;
        if (thisRect.y < 0) thisRect.y = 0;

        setBounds(thisRect);
        setResizable (false);
    }

    /**
     * With modal set, setVisible blocks until OK or Cancel hides the dialog, so the returned flag
     * is the user's answer. A non-modal dialog returns at once, giving false unless OK had already
     * been pressed.
     */
    public boolean showDialog () {
        setVisible (true);
        return m_bIsChanged;
    }

    /**
     * Returns the field's current text unchanged, including any surrounding spaces; it is only
     * meaningful after showDialog returned true.
     */
    public String getDirName () {
        return dirNameTextField.getText ();
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        contentPanel = new JPanel();
        iconLabel = new JLabel();
        descLabel = new JLabel();
        descLabel2 = new JLabel();
        dirNameTextField = new JTextField();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle("New Subfolder");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        contentPanel.setLayout(new GridBagLayout());

        iconLabel.setIcon(new ImageIcon(getClass().getResource("/images/type-dir.gif")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The folder icon spans both description rows, to the left of the text.
        gridBagConstraints.gridheight = 2;
        contentPanel.add(iconLabel, gridBagConstraints);

        descLabel.setText("This dialog creates a new folder under");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 12, 0, 0);
        contentPanel.add(descLabel, gridBagConstraints);

        descLabel2.setText("Please enter the name of the new folder:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // The 150-pixel right inset widens the packed dialog, and with it the text field that
        // spans both columns below.
        gridBagConstraints.insets = new Insets(4, 12, 0, 150);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        contentPanel.add(descLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Spans the icon and text columns and stretches horizontally to the full panel width.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(6, 0, 6, 4);
        contentPanel.add(dirNameTextField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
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

        // Packs to preferred sizes; the constructor reads these bounds for centring.
        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible (false);
        dispose ();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        String name = dirNameTextField.getText ();

        // Empty input shows a warning and leaves the dialog open for another try.
        if (name == null || name.length () == 0) {
            JOptionPane.showMessageDialog
                (this, "Please enter a folder name.",
                 "J Photo-Explorer", JOptionPane.WARNING_MESSAGE);
            return;
        }

        boolean bFound = false;

        // The clash check ignores case: with an existing subfolder "Photos", typing "photos" is
        // rejected.
        Iterator <DirectoryObject> subDirIter = m_parentDir.getSubDirIterator ();

        while (subDirIter.hasNext ()) {
            DirectoryObject dirObj = subDirIter.next ();

            if (dirObj.getFileName ().equalsIgnoreCase (name)) {
                bFound = true;
                break;
            }
        }

        // Files are scanned only when no subfolder matched, since a single match is enough to
        // reject the name.
        if (!bFound) {
            Iterator <FileObject> fileIter = m_parentDir.getFileIterator ();

            while (fileIter.hasNext ()) {
                FileObject fileObj = fileIter.next ();

                if (fileObj.getFileName ().equalsIgnoreCase (name)) {
                    bFound = true;
                    break;
                }
            }
        }

        // Rejection keeps the dialog open and leaves m_bIsChanged false.
        if (bFound) {
            JOptionPane.showMessageDialog
                (this, "\"" + name + "\" is already used in the parent "
                 + "directory \"" + m_parentDir.getFileName () + "\".\n\n"
                 + "Please enter a different directory name.",
                 "J Photo-Explorer", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The flag is set before the shared close path runs, so showDialog sees true once
        // setVisible returns.
        m_bIsChanged = true;
        cancelButtonActionPerformed (evt);
    }

    /**
     * Closing from the window frame behaves like Cancel, leaving the result false.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible (false);
        dispose ();
    }
}
