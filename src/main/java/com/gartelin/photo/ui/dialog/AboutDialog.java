package com.gartelin.photo.ui.dialog;

import com.gartelin.photo.AppInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialog extends JDialog {
    /**
     * Text labels and logo share grid column 0 of this panel, and the logo spans rows 0 to 2, so
     * the three labels are laid out inside the logo's area rather than beside it.
     */
    private JPanel descPanel;
    private JLabel copyrightLabel;
    private JLabel dateLabel;
    private JLabel iconLabel;
    private JLabel versionLabel;
    private JButton closeButton;

    /**
     * The parent must be non-null, since its bounds are read for centring; with modal set,
     * setVisible(true) blocks the caller until the dialog is hidden.
     */
    public AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Must run first: the labels filled below are created here, and the pack() call inside it
        // produces the bounds used for centring.
        initComponents();

        setResizable(false);
        // Replaces the shorter title set inside initComponents.
        setTitle("About J Photo-Explorer");

        versionLabel.setText("Version " + AppInfo.getVersionString());
        dateLabel.setText(AppInfo.getBuildDate(false));
        copyrightLabel.setText("Copyright © 2014 by Alex Sample");

        Font fn = versionLabel.getFont();
        Font newFont = fn.deriveFont(Font.BOLD, 14);
        versionLabel.setFont(newFont);
        copyrightLabel.setFont(newFont);

        Rectangle parentRect = parent.getBounds();
        Rectangle thisRect = getBounds();
        // Centres on the parent: for a parent at x=100 and width 800, a dialog 400 wide gets x =
        // 100 + (800 - 400) / 2 = 300; the same rule applies vertically.
        thisRect.x = parentRect.x + ((parentRect.width - thisRect.width) / 2);
        thisRect.y = parentRect.y + ((parentRect.height - thisRect.height) / 2);
        // A parent smaller than the dialog can give a negative offset, e.g. parent x=0, width 200
        // and dialog width 400 give -100, which is clamped to 0 so the dialog never starts left of
        // or above the screen origin.
        if (thisRect.x < 0) thisRect.x = 0;
        if (thisRect.y < 0) thisRect.y = 0;

        setBounds(thisRect);
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        descPanel = new JPanel();
        versionLabel = new JLabel();
        dateLabel = new JLabel();
        copyrightLabel = new JLabel();
        iconLabel = new JLabel();
        closeButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle("About");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        descPanel.setLayout(new GridBagLayout());

        versionLabel.setText("Version");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        // The 84-pixel top and 72-pixel left insets place the version text inside the logo's area;
        // the date label below uses the same 72-pixel left inset so the two lines align.
        gridBagConstraints.insets = new Insets(84, 72, 0, 0);
        descPanel.add(versionLabel, gridBagConstraints);

        dateLabel.setText("of");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(0, 72, 0, 0);
        descPanel.add(dateLabel, gridBagConstraints);

        // White text placed at the bottom of the logo area, with only a 5-pixel left inset.
        copyrightLabel.setForeground(new Color(255, 255, 255));
        copyrightLabel.setText("Copyright");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(0, 5, 1, 0);
        descPanel.add(copyrightLabel, gridBagConstraints);

        iconLabel.setIcon(new ImageIcon(getClass().getResource("/images/jp-logo.jpg")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // Added after the three labels, so it gets a higher child index and Swing paints it
        // beneath them.
        descPanel.add(iconLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        getContentPane().add(descPanel, gridBagConstraints);

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(closeButton, gridBagConstraints);

        // Sizes the dialog from the preferred sizes at this point, before the constructor enlarges
        // the fonts; centring uses these packed bounds.
        pack();
    }

    /**
     * Only hides the dialog; unlike closeDialog it does not dispose it, so the same instance can
     * be shown again.
     */
    private void closeButtonActionPerformed (ActionEvent evt) {
        setVisible (false);
    }

    /**
     * Window-frame close: hides the dialog and releases its native window resources.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible (false);
        dispose ();
    }
}
