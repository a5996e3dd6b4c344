package com.gartelin.photo.ui.dialog;

import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.SeriesContainer;
import com.gartelin.photo.settings.Settings;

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
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user choose what to export to the Web export directory: all series, one series or
 * one of its groups, main and/or index images, and whether images that are up to date are made
 * again. It exports nothing itself; the caller checks showDialog and then reads the getters.
 */
public class ExportSelDialog extends JDialog {
    private SeriesContainer m_seriesContainer;
    private DirectoryObject[] m_series;
    private List<DirectoryObject> m_groups;
    private boolean m_bIsOk;

    private JPanel contentPanel;
    private JLabel dirTitleLabel;
    private JLabel dirLabel;
    private JLabel seriesLabel;
    private JComboBox<String> seriesComboBox;
    private JLabel groupLabel;
    private JComboBox<String> groupComboBox;
    private JCheckBox mainCheckBox;
    private JCheckBox indexCheckBox;
    private JCheckBox forceCheckBox;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Creates the dialog with "All series" selected, main and index images ticked and force off.
     * @param parent the parent frame; the dialog is centered on it
     * @param seriesContainer the series container whose series are offered
     * @param settings the application settings holding the Web export directory
     * @param modal true for a modal dialog
     */
    public ExportSelDialog(Frame parent, SeriesContainer seriesContainer, Settings settings, boolean modal) {
        super(parent, modal);

        m_seriesContainer = seriesContainer;
        m_series = seriesContainer.getSeriesDirectories();
        m_groups = new ArrayList<DirectoryObject>(20);
        m_bIsOk = false;

        initComponents();

        // Index 0 of the series list stands for all series, so series i is at index i + 1.
        dirLabel.setText(new File(settings.get("export.dir")).getAbsolutePath());
        seriesComboBox.addItem("(All series)");
        for (int i = 0; i < m_series.length; i++) {
            seriesComboBox.addItem(m_series[i].getFileName());
        }
        seriesComboBox.setSelectedIndex(0);
        fillGroups();
        pack();

        Rectangle parentRect = parent.getBounds();
        Rectangle thisRect = getBounds();
        thisRect.x = parentRect.x + ((parentRect.width - thisRect.width) / 2);
        thisRect.y = parentRect.y + ((parentRect.height - thisRect.height) / 2);
        if (thisRect.x < 0) thisRect.x = 0;
        if (thisRect.y < 0) thisRect.y = 0;

        setBounds(thisRect);
        setResizable(false);
    }

    /**
     * Shows the dialog. Returns true only if it was closed with OK.
     */
    public boolean showDialog() {
        setVisible(true);
        return m_bIsOk;
    }

    /**
     * Returns the selected series, or null if all series are to be exported.
     */
    public DirectoryObject getSeries() {
        int i = seriesComboBox.getSelectedIndex();
        if (i <= 0) {
            return null;
        }
        return m_series[i - 1];
    }

    /**
     * Returns the selected group of the selected series, or null if the whole series (or all
     * series) is to be exported.
     */
    public DirectoryObject getGroup() {
        int i = groupComboBox.getSelectedIndex();
        if (i <= 0) {
            return null;
        }
        return m_groups.get(i - 1);
    }

    /**
     * Returns true if the main images are to be exported.
     */
    public boolean getExportMain() {
        return mainCheckBox.isSelected();
    }

    /**
     * Returns true if the index images are to be exported.
     */
    public boolean getExportIndex() {
        return indexCheckBox.isSelected();
    }

    /**
     * Returns true if images are to be exported even when their exported files are up to date.
     */
    public boolean getForceExport() {
        return forceCheckBox.isSelected();
    }

    /**
     * Lists the groups of the selected series, loading the series first. With all series selected
     * the group list only holds the whole-series entry and is disabled.
     */
    private void fillGroups() {
        m_groups.clear();
        groupComboBox.removeAllItems();
        groupComboBox.addItem("(Whole series)");

        DirectoryObject series = getSeries();
        if (series != null) {
            m_seriesContainer.ensureLoaded(series);
            addGroups(series, "");
        }
        groupComboBox.setSelectedIndex(0);
        groupComboBox.setEnabled(series != null);
    }

    /**
     * Adds the groups below dirObj depth-first; sub-groups are shown with their path, e.g. "a/b".
     */
    private void addGroups(DirectoryObject dirObj, String prefix) {
        Iterator<DirectoryObject> subDirIter = dirObj.getSubDirIterator();
        while (subDirIter.hasNext()) {
            DirectoryObject subDir = subDirIter.next();
            String name = prefix + subDir.getFileName();
            m_groups.add(subDir);
            groupComboBox.addItem(name);
            addGroups(subDir, name + "/");
        }
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        contentPanel = new JPanel();
        dirTitleLabel = new JLabel();
        dirLabel = new JLabel();
        seriesLabel = new JLabel();
        seriesComboBox = new JComboBox<String>();
        groupLabel = new JLabel();
        groupComboBox = new JComboBox<String>();
        mainCheckBox = new JCheckBox();
        indexCheckBox = new JCheckBox();
        forceCheckBox = new JCheckBox();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Web Export");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        contentPanel.setLayout(new GridBagLayout());

        dirTitleLabel.setText("Export directory:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        contentPanel.add(dirTitleLabel, gridBagConstraints);

        dirLabel.setText("export directory");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        contentPanel.add(dirLabel, gridBagConstraints);

        seriesLabel.setText("Series:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        contentPanel.add(seriesLabel, gridBagConstraints);

        // Choosing another series lists its groups.
        seriesComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                seriesComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        contentPanel.add(seriesComboBox, gridBagConstraints);

        groupLabel.setText("Group:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        contentPanel.add(groupLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        contentPanel.add(groupComboBox, gridBagConstraints);

        mainCheckBox.setSelected(true);
        mainCheckBox.setText("Export main images");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        contentPanel.add(mainCheckBox, gridBagConstraints);

        indexCheckBox.setSelected(true);
        indexCheckBox.setText("Export index images");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(indexCheckBox, gridBagConstraints);

        // Off: only images whose exported files are older than their source are made again.
        forceCheckBox.setText("Force export (also images that are up to date)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(forceCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(6, 12, 6, 12);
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

    private void seriesComboBoxActionPerformed(ActionEvent evt) {
        fillGroups();
    }

    /**
     * Hides and disposes the dialog. m_bIsOk stays false.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // Set before closing, so the blocking setVisible in showDialog returns true.
        m_bIsOk = true;
        setVisible(false);
        dispose();
    }

    /**
     * Closing the window behaves like Cancel.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
}
