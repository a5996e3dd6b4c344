package com.gartelin.photo.ui.dialog;

import com.gartelin.photo.ui.ExplorerMainFrame;
import com.gartelin.photo.webexport.ExportProgress;

import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Non-modal dialog showing the progress of a Web export: which file of how many is being
 * exported, its name and a progress bar. Stop asks the main frame to stop the export; the dialog
 * is closed by ExportTimerTask once the export thread has finished.
 */
public class ExportProgressDialog extends JDialog {
    private ExplorerMainFrame m_mainFrame;
    private int m_fileCount;

    private JPanel contentPanel;
    private JLabel descLabel;
    private JLabel countLabel;
    private JLabel fileLabel;
    private JProgressBar progressBar;
    private JPanel buttonPanel;
    private JButton stopButton;

    /**
     * Creates the (non-modal) dialog, centered on the main frame.
     * @param mainFrame the main frame, whose stopExport() the Stop button calls
     * @param exporterDesc the description of the export engine
     * @param fileCount the number of files to export
     */
    public ExportProgressDialog(ExplorerMainFrame mainFrame, String exporterDesc, int fileCount) {
        super(mainFrame, false);

        m_mainFrame = mainFrame;
        m_fileCount = fileCount;

        initComponents();

        descLabel.setText("Exporting " + fileCount + " files with " + exporterDesc);
        progressBar.setMaximum(fileCount);

        Rectangle parentRect = mainFrame.getBounds();
        Rectangle thisRect = getBounds();
        thisRect.x = parentRect.x + ((parentRect.width - thisRect.width) / 2);
        thisRect.y = parentRect.y + ((parentRect.height - thisRect.height) / 2);
        if (thisRect.x < 0) thisRect.x = 0;
        if (thisRect.y < 0) thisRect.y = 0;

        setBounds(thisRect);
        setResizable(false);
    }

    /**
     * Returns the number of files to export, as given to the constructor.
     */
    public int getFileCount() {
        return m_fileCount;
    }

    /**
     * Shows the file being exported. The bar counts the files already done.
     * @param progress the progress of the current file
     */
    public void setProgress(ExportProgress progress) {
        int n = progress.getCurrentFileNumber();
        countLabel.setText("File " + n + " of " + m_fileCount);
        fileLabel.setText(progress.getFileObject().getPath(true));
        progressBar.setValue(n - 1);
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        contentPanel = new JPanel();
        descLabel = new JLabel();
        countLabel = new JLabel();
        fileLabel = new JLabel();
        progressBar = new JProgressBar();
        buttonPanel = new JPanel();
        stopButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Web Export");
        // Closing the window stops the export like the Stop button; the timer then closes it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        contentPanel.setLayout(new GridBagLayout());

        descLabel.setText("Exporting files");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        contentPanel.add(descLabel, gridBagConstraints);

        countLabel.setText("Preparing export ...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        contentPanel.add(countLabel, gridBagConstraints);

        fileLabel.setText(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        contentPanel.add(fileLabel, gridBagConstraints);

        // The bar's width sets the width of the packed dialog, which the file name label fills.
        progressBar.setMinimum(0);
        progressBar.setValue(0);
        progressBar.setPreferredSize(new Dimension(400, progressBar.getPreferredSize().height));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        contentPanel.add(progressBar, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(6, 12, 6, 12);
        getContentPane().add(contentPanel, gridBagConstraints);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        stopButton.setText("Stop");
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(stopButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Asks the main frame to stop after the file being exported.
     */
    private void stopButtonActionPerformed(ActionEvent evt) {
        m_mainFrame.stopExport();
    }

    private void closeDialog(WindowEvent evt) {
        m_mainFrame.stopExport();
    }
}
