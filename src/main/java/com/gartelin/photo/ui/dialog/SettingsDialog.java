package com.gartelin.photo.ui.dialog;

import com.gartelin.photo.dir.SeriesContainer;
import com.gartelin.photo.dir.persist.PersistException;
import com.gartelin.photo.settings.Settings;
import com.gartelin.photo.ui.ExplorerMainFrame;
import com.gartelin.photo.ui.panel.DirTreePanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Edits the application settings: the series container folders, the Web export directory, the
 * gallery texts, the sizes and qualities of the exported images and whether the current folder
 * opens again at the next start. OK writes them into the settings and saves the settings file;
 * Cancel changes nothing. The caller checks showDialog and then refreshes.
 */
public class SettingsDialog extends JDialog {
    private ExplorerMainFrame m_frame;
    private SeriesContainer m_seriesContainer;
    private Settings m_settings;
    private boolean m_bIsChanged;

    // Not private, so the tests of this package can fill in the dialog.
    DefaultListModel<String> seriesListModel;
    JList<String> seriesList;
    JScrollPane seriesScrollPane;
    JPanel seriesPanel;
    JPanel seriesButtonPanel;
    JButton addSeriesButton;
    JButton removeSeriesButton;
    JPanel exportPanel;
    JLabel exportDirLabel;
    JTextField exportDirTextField;
    JButton exportDirButton;
    JLabel titleLabel;
    JTextField titleTextField;
    JLabel descLabel;
    JScrollPane descScrollPane;
    JTextArea descTextArea;
    JLabel copyrightLabel;
    JTextField copyrightTextField;
    JPanel imagePanel;
    JLabel mainLengthLabel;
    JTextField mainLengthTextField;
    JLabel mainQualityLabel;
    JTextField mainQualityTextField;
    JLabel mainMaxWidthLabel;
    JTextField mainMaxWidthTextField;
    JLabel mainMaxHeightLabel;
    JTextField mainMaxHeightTextField;
    JLabel indexLengthLabel;
    JTextField indexLengthTextField;
    JLabel indexQualityLabel;
    JTextField indexQualityTextField;
    JCheckBox saveCurrentDirCheckBox;
    JPanel buttonPanel;
    JButton okButton;
    JButton cancelButton;

    /**
     * Creates the dialog filled with the current settings. The panel settings of the frame are
     * saved into settings first, so the dialog shows them too.
     *
     * @param parent The main window; must be non-null, since its bounds are read here.
     * @param seriesContainer The series container that OK merges the container folders into.
     * @param settings The application settings.
     * @param modal True for a modal dialog.
     */
    public SettingsDialog(ExplorerMainFrame parent, SeriesContainer seriesContainer, Settings settings, boolean modal) {
        super(parent, modal);

        m_frame = parent;
        m_seriesContainer = seriesContainer;
        m_settings = settings;
        m_bIsChanged = false;

        // Brings DirTreePanel.SAVE_CURRENT_DIR_ON_EXIT into the settings; OK hands it back
        // through reloadSettings().
        m_frame.saveSettings();

        initComponents();

        Iterator<String> iter = m_settings.getSeriesContainerNameIterator();
        while (iter.hasNext()) {
            seriesListModel.addElement(iter.next());
        }
        exportDirTextField.setText(m_settings.get(Settings.EXPORT_DIRECTORY));
        titleTextField.setText(m_settings.get(Settings.GALLERY_TITLE));
        descTextArea.setText(m_settings.get(Settings.GALLERY_DESCRIPTION));
        copyrightTextField.setText(m_settings.get(Settings.GALLERY_COPYRIGHT, Settings.DEFAULT_COPYRIGHT_STRING));
        // The numbers shown are those the export uses, so a missing or unreadable value shows
        // its default.
        mainLengthTextField.setText(Integer.toString(m_settings.getInt(Settings.EXPORT_MAINIMG_LENGTH, Settings.EXPDEFAULT_MAINIMG_LENGTH)));
        mainMaxWidthTextField.setText(Integer.toString(m_settings.getInt(Settings.EXPORT_MAINIMG_MAX_WIDTH, Settings.EXPDEFAULT_MAINIMG_MAX_WIDTH)));
        mainMaxHeightTextField.setText(Integer.toString(m_settings.getInt(Settings.EXPORT_MAINIMG_MAX_HEIGHT, Settings.EXPDEFAULT_MAINIMG_MAX_HEIGHT)));
        mainQualityTextField.setText(Integer.toString(m_settings.getInt(Settings.EXPORT_MAINIMG_QUALITY, Settings.EXPDEFAULT_MAINIMG_QUALITY)));
        indexLengthTextField.setText(Integer.toString(m_settings.getInt(Settings.EXPORT_INDEXIMG_LENGTH, Settings.EXPDEFAULT_INDEXIMG_LENGTH)));
        indexQualityTextField.setText(Integer.toString(m_settings.getInt(Settings.EXPORT_INDEXIMG_QUALITY, Settings.EXPDEFAULT_INDEXIMG_QUALITY)));
        saveCurrentDirCheckBox.setSelected(m_settings.getBoolean(DirTreePanel.SAVE_CURRENT_DIR_ON_EXIT, false));

        Rectangle parentRect = parent.getBounds();
        Rectangle thisRect = getBounds();
        thisRect.x = parentRect.x + ((parentRect.width - thisRect.width) / 2);
        thisRect.y = parentRect.y + ((parentRect.height - thisRect.height) / 2);
        if (thisRect.x < 0) thisRect.x = 0;
        if (thisRect.y < 0) thisRect.y = 0;

        setBounds(thisRect);
    }

    /**
     * Shows the dialog. Returns true only if OK saved the settings. A non-modal dialog returns
     * at once, still false.
     *
     * @return True if the settings have been changed and saved.
     */
    public boolean showDialog() {
        setVisible(true);
        return m_bIsChanged;
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        seriesPanel = new JPanel();
        seriesListModel = new DefaultListModel<String>();
        seriesList = new JList<String>(seriesListModel);
        seriesScrollPane = new JScrollPane();
        seriesButtonPanel = new JPanel();
        addSeriesButton = new JButton();
        removeSeriesButton = new JButton();
        exportPanel = new JPanel();
        exportDirLabel = new JLabel();
        exportDirTextField = new JTextField();
        exportDirButton = new JButton();
        titleLabel = new JLabel();
        titleTextField = new JTextField();
        descLabel = new JLabel();
        descScrollPane = new JScrollPane();
        descTextArea = new JTextArea();
        copyrightLabel = new JLabel();
        copyrightTextField = new JTextField();
        imagePanel = new JPanel();
        mainLengthLabel = new JLabel();
        mainLengthTextField = new JTextField();
        mainQualityLabel = new JLabel();
        mainQualityTextField = new JTextField();
        mainMaxWidthLabel = new JLabel();
        mainMaxWidthTextField = new JTextField();
        mainMaxHeightLabel = new JLabel();
        mainMaxHeightTextField = new JTextField();
        indexLengthLabel = new JLabel();
        indexLengthTextField = new JTextField();
        indexQualityLabel = new JLabel();
        indexQualityTextField = new JTextField();
        saveCurrentDirCheckBox = new JCheckBox();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Preferences");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Series containers: the folders whose sub-folders are the series
        seriesPanel.setLayout(new GridBagLayout());
        seriesPanel.setBorder(BorderFactory.createTitledBorder("Series Container Folders"));

        seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        seriesList.setVisibleRowCount(4);
        seriesScrollPane.setViewportView(seriesList);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        seriesPanel.add(seriesScrollPane, gridBagConstraints);

        seriesButtonPanel.setLayout(new GridBagLayout());

        addSeriesButton.setText("Add...");
        addSeriesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSeriesButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        seriesButtonPanel.add(addSeriesButton, gridBagConstraints);

        removeSeriesButton.setText("Remove");
        removeSeriesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeSeriesButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        seriesButtonPanel.add(removeSeriesButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 0, 4, 4);
        seriesPanel.add(seriesButtonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        gridBagConstraints.insets = new Insets(6, 6, 0, 6);
        getContentPane().add(seriesPanel, gridBagConstraints);

        // Web export: directory and gallery texts
        exportPanel.setLayout(new GridBagLayout());
        exportPanel.setBorder(BorderFactory.createTitledBorder("Web Export"));

        exportDirLabel.setText("Export directory:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        exportPanel.add(exportDirLabel, gridBagConstraints);

        exportDirTextField.setColumns(30);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(4, 0, 0, 4);
        exportPanel.add(exportDirTextField, gridBagConstraints);

        exportDirButton.setText("...");
        exportDirButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportDirButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(4, 0, 0, 4);
        exportPanel.add(exportDirButton, gridBagConstraints);

        titleLabel.setText("Gallery title:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        exportPanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 0, 0, 4);
        exportPanel.add(titleTextField, gridBagConstraints);

        descLabel.setText("Description:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        exportPanel.add(descLabel, gridBagConstraints);

        // Several lines, since an empty line starts a new paragraph in the Web description.
        descTextArea.setRows(4);
        descTextArea.setLineWrap(true);
        descTextArea.setWrapStyleWord(true);
        descScrollPane.setViewportView(descTextArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(4, 0, 0, 4);
        exportPanel.add(descScrollPane, gridBagConstraints);

        copyrightLabel.setText("Copyright:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        exportPanel.add(copyrightLabel, gridBagConstraints);

        // The export replaces ${year} by the year of each photo.
        copyrightTextField.setToolTipText("${year} is replaced by the year of the photo");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 0, 4, 4);
        exportPanel.add(copyrightTextField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(6, 6, 0, 6);
        getContentPane().add(exportPanel, gridBagConstraints);

        // Exported images: sizes in pixels, JPEG qualities
        imagePanel.setLayout(new GridBagLayout());
        imagePanel.setBorder(BorderFactory.createTitledBorder("Exported Images"));

        mainLengthLabel.setText("Main image length:");
        addImageField(mainLengthLabel, mainLengthTextField, 0, 0);
        mainQualityLabel.setText("Main image quality:");
        addImageField(mainQualityLabel, mainQualityTextField, 2, 0);
        mainMaxWidthLabel.setText("Main image maximum width:");
        addImageField(mainMaxWidthLabel, mainMaxWidthTextField, 0, 1);
        mainMaxHeightLabel.setText("Main image maximum height:");
        addImageField(mainMaxHeightLabel, mainMaxHeightTextField, 2, 1);
        indexLengthLabel.setText("Index image length:");
        addImageField(indexLengthLabel, indexLengthTextField, 0, 2);
        indexQualityLabel.setText("Index image quality:");
        addImageField(indexQualityLabel, indexQualityTextField, 2, 2);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(6, 6, 0, 6);
        getContentPane().add(imagePanel, gridBagConstraints);

        saveCurrentDirCheckBox.setText("Open the current folder again at the next start");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 6, 0, 6);
        getContentPane().add(saveCurrentDirCheckBox, gridBagConstraints);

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
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        getContentPane().add(buttonPanel, gridBagConstraints);

        getRootPane().setDefaultButton(okButton);

        pack();
    }

    /**
     * Adds a label and its number field to the image panel, at column x and row y.
     */
    private void addImageField(JLabel label, JTextField field, int x, int y) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, (x == 0) ? 4 : 16, 4, 4);
        imagePanel.add(label, gridBagConstraints);

        field.setColumns(5);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x + 1;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 4, 4);
        imagePanel.add(field, gridBagConstraints);
    }

    /**
     * Adds the folder chosen by the user to the series container list, unless it is listed
     * already.
     */
    private void addSeriesButtonActionPerformed(ActionEvent evt) {
        JFileChooser choose = new JFileChooser();
        choose.setDialogTitle("Choose Series Container Folder");
        choose.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (choose.showDialog(this, "Select") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String name = choose.getSelectedFile().getPath();
        if (!seriesListModel.contains(name)) {
            seriesListModel.addElement(name);
        }
    }

    /**
     * Removes the selected folder from the series container list.
     */
    private void removeSeriesButtonActionPerformed(ActionEvent evt) {
        int i = seriesList.getSelectedIndex();
        if (i >= 0) {
            seriesListModel.remove(i);
        }
    }

    /**
     * Puts the folder chosen by the user into the export directory field.
     */
    private void exportDirButtonActionPerformed(ActionEvent evt) {
        // An empty or missing directory makes the chooser start in the user's home folder.
        JFileChooser choose = new JFileChooser(exportDirTextField.getText());
        choose.setDialogTitle("Choose Web Export Directory");
        choose.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (choose.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
            exportDirTextField.setText(choose.getSelectedFile().getPath());
        }
    }

    /**
     * Returns true if the field holds a whole number; otherwise tells the user, naming the
     * label, and returns false.
     */
    private boolean checkInt(JTextField field, JLabel label) {
        try {
            Integer.parseInt(field.getText().trim());
            return true;
        } catch (NumberFormatException exc) {
            JOptionPane.showMessageDialog
                (this, "\"" + field.getText() + "\" is not a whole number.\n\n"
                 + "Please enter a whole number for \"" + label.getText().replace(":", "") + "\".",
                 "J Photo-Explorer", JOptionPane.WARNING_MESSAGE);
            field.requestFocusInWindow();
            return false;
        }
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // The numbers are checked before anything changes, since Settings.getInt would silently
        // drop a value that is not a whole number and the export would use its default.
        if (!checkInt(mainLengthTextField, mainLengthLabel)
            || !checkInt(mainMaxWidthTextField, mainMaxWidthLabel)
            || !checkInt(mainMaxHeightTextField, mainMaxHeightLabel)
            || !checkInt(mainQualityTextField, mainQualityLabel)
            || !checkInt(indexLengthTextField, indexLengthLabel)
            || !checkInt(indexQualityTextField, indexQualityLabel)) {
            return;
        }

        // A folder that is not a directory is refused here and the dialog stays open. The
        // removals the merge has already made stay in the series container; the settings are
        // not touched.
        List<String> names = Collections.list(seriesListModel.elements());
        try {
            m_seriesContainer.mergeSeriesContainers(names);
        } catch (PersistException exc) {
            JOptionPane.showMessageDialog
                (this, exc.getMessage(), "J Photo-Explorer", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Settings has no way to remove a container but the iterator over its own list, so the
        // list is emptied through it and filled again in the dialog's order.
        Iterator<String> iter = m_settings.getSeriesContainerNameIterator();
        while (iter.hasNext()) {
            iter.next();
            iter.remove();
        }
        for (String name : names) {
            m_settings.addSeriesContainer(name);
        }

        // Empty texts are dropped by save(); the copyright then shows its default next time. The
        // numbers are stored as checked, trimmed, since Settings.getInt would drop "85 ".
        m_settings.set(Settings.EXPORT_DIRECTORY, exportDirTextField.getText());
        m_settings.set(Settings.GALLERY_TITLE, titleTextField.getText());
        m_settings.set(Settings.GALLERY_DESCRIPTION, descTextArea.getText());
        m_settings.set(Settings.GALLERY_COPYRIGHT, copyrightTextField.getText());
        m_settings.set(Settings.EXPORT_MAINIMG_LENGTH, mainLengthTextField.getText().trim());
        m_settings.set(Settings.EXPORT_MAINIMG_MAX_WIDTH, mainMaxWidthTextField.getText().trim());
        m_settings.set(Settings.EXPORT_MAINIMG_MAX_HEIGHT, mainMaxHeightTextField.getText().trim());
        m_settings.set(Settings.EXPORT_MAINIMG_QUALITY, mainQualityTextField.getText().trim());
        m_settings.set(Settings.EXPORT_INDEXIMG_LENGTH, indexLengthTextField.getText().trim());
        m_settings.set(Settings.EXPORT_INDEXIMG_QUALITY, indexQualityTextField.getText().trim());
        m_settings.setBoolean(DirTreePanel.SAVE_CURRENT_DIR_ON_EXIT, saveCurrentDirCheckBox.isSelected());
        m_settings.save();

        // The panels take the changed panel settings back.
        m_frame.reloadSettings();

        // Set before closing, so the blocking setVisible in showDialog returns true.
        m_bIsChanged = true;
        cancelButtonActionPerformed(evt);
    }

    /**
     * Hides and disposes the dialog. m_bIsChanged stays false.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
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
