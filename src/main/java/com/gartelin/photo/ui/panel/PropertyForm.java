package com.gartelin.photo.ui.panel;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.ui.ImageHolder;
import com.gartelin.photo.webexport.IWebExport;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.JTextComponent;

/**
 * Form showing one file, folder or reference (name, type, size, modification date, preview and
 * exported files) and editing what the series' XML file keeps for it: title, subtitle, begin and
 * end date, location, description, remark, href, export flag and JPEG quality. It is shared by
 * PropertyPanel and PropertiesDialog; the values go into the object only by storeValues.
 */
public class PropertyForm extends JPanel {

	/** Maximum width or height of the photo preview, in pixels */
	private static final int PREVIEW_SIZE = 160;

	/** Type names indexed by the FileObject.TYPE_... constants */
	private static final String[] TYPE_NAMES = { "File", "Image", "Image", "HTML document",
		"XML document", "PDF document", "MS Word document", "MS Visio document", "Text document",
		"CAD drawing", "Archive", "Reference", "Web link", "Separator" };

	private ImageHolder m_imgHolder;
	private IWebExport m_exporter;
	private AbstractFSObject m_fsObj;

	/** Text fields by the name of the property they edit, in the order of the form */
	private Map<String, JTextComponent> m_textFields;
	/** Property values as they were last shown or stored, by property name */
	private Map<String, String> m_shownValues;
	private boolean m_bShownToExport;
	private int m_shownQuality;

	private JLabel iconLabel;
	private JLabel nameLabel;
	private JLabel nameValueLabel;
	private JLabel typeLabel;
	private JLabel typeValueLabel;
	private JLabel sizeLabel;
	private JLabel sizeValueLabel;
	private JLabel dateLabel;
	private JLabel dateValueLabel;
	private JLabel exportedLabel;
	private JLabel exportedValueLabel;
	private JSeparator separator;
	private JLabel titleLabel;
	private JTextField titleTextField;
	private JLabel subtitleLabel;
	private JTextField subtitleTextField;
	private JLabel beginDateLabel;
	private JTextField beginDateTextField;
	private JLabel beginDateTextLabel;
	private JLabel endDateLabel;
	private JTextField endDateTextField;
	private JLabel endDateTextLabel;
	private JLabel locationLabel;
	private JTextField locationTextField;
	private JLabel descriptionLabel;
	private JScrollPane descriptionScrollPane;
	private JTextArea descriptionTextArea;
	private JLabel remarkLabel;
	private JTextField remarkTextField;
	private JLabel hrefLabel;
	private JTextField hrefTextField;
	private JCheckBox exportCheckBox;
	private JLabel qualityLabel;
	private JSpinner qualitySpinner;
	private JLabel qualityHintLabel;

	/**
	 * Creates an empty form; setFSObject gives it the object to show.
	 * @param imgHolder The image holder giving type icons and photo previews.
	 * @param exporter The Web exporter whose exported files of the object are listed.
	 */
	public PropertyForm(ImageHolder imgHolder, IWebExport exporter) {
		m_imgHolder = imgHolder;
		m_exporter = exporter;
		m_fsObj = null;
		m_shownValues = new HashMap<String, String>(10);

		initComponents();

		m_textFields = new LinkedHashMap<String, JTextComponent>(10);
		m_textFields.put(AbstractFSObject.TITLE, titleTextField);
		m_textFields.put(AbstractFSObject.SUBTITLE, subtitleTextField);
		m_textFields.put(AbstractFSObject.DATE_BEGIN, beginDateTextField);
		m_textFields.put(AbstractFSObject.DATE_END, endDateTextField);
		m_textFields.put(AbstractFSObject.LOCATION, locationTextField);
		m_textFields.put(AbstractFSObject.DESCRIPTION, descriptionTextArea);
		m_textFields.put(AbstractFSObject.REMARK, remarkTextField);
		m_textFields.put(AbstractFSObject.HREF, hrefTextField);

		showValues();
	}

	/**
	 * Returns the object shown, or null.
	 */
	public AbstractFSObject getFSObject() {
		return m_fsObj;
	}

	/**
	 * Shows the given object; null empties the form and disables its fields. Values typed for the
	 * object shown before are dropped, so call storeValues first to keep them.
	 */
	public void setFSObject(AbstractFSObject fsObj) {
		m_fsObj = fsObj;
		showValues();
	}

	/**
	 * Shows the current values of the object again.
	 */
	public void showValues() {
		boolean bHasObj = (m_fsObj != null);
		Iterator<JTextComponent> fieldIter = m_textFields.values().iterator();
		while (fieldIter.hasNext())
			fieldIter.next().setEnabled(bHasObj);
		exportCheckBox.setEnabled(bHasObj);
		qualitySpinner.setEnabled(bHasObj);
		// The href is kept only for references (DirPersistXmlFile reads it only for them).
		hrefLabel.setVisible(bHasObj && m_fsObj.isReference());
		hrefTextField.setVisible(bHasObj && m_fsObj.isReference());

		m_shownValues.clear();
		if (!bHasObj) {
			iconLabel.setIcon(null);
			setLabelText(nameValueLabel, "");
			setLabelText(typeValueLabel, "");
			setLabelText(sizeValueLabel, "");
			setLabelText(dateValueLabel, "");
			setLabelText(exportedValueLabel, "");
			setLabelText(beginDateTextLabel, "");
			setLabelText(endDateTextLabel, "");
			setLabelText(qualityHintLabel, "");
			fieldIter = m_textFields.values().iterator();
			while (fieldIter.hasNext())
				fieldIter.next().setText("");
			exportCheckBox.setSelected(false);
			qualitySpinner.setValue(Integer.valueOf(0));
			return;
		}

		// A photo shows its preview, anything else its type icon. The preview is read at once so
		// that it is there when the form is.
		iconLabel.setIcon(m_imgHolder.getTypeImage(m_fsObj, true, ImageHolder.SC_PROPERTIES,
				PREVIEW_SIZE, this, true));
		setLabelText(nameValueLabel, m_fsObj.getFileName());
		setLabelText(typeValueLabel, getTypeName());
		// References have no file, and directories give no size.
		String str = m_fsObj.isReference() ? null : m_fsObj.getFileSizeStr(true);
		setLabelText(sizeValueLabel, (str != null) ? str : "");
		setLabelText(dateValueLabel, m_fsObj.getModDateTimeString(false));
		setLabelText(exportedValueLabel, getExportedFilesText());

		Iterator<Map.Entry<String, JTextComponent>> iter = m_textFields.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, JTextComponent> entry = iter.next();
			String name = entry.getKey();
			String value;
			// A directory named with a leading year gets that year as its begin date.
			if (name.equals(AbstractFSObject.DATE_BEGIN))
				value = m_fsObj.getBeginDate(false);
			else
				value = m_fsObj.get(name);
			entry.getValue().setText(value);
			entry.getValue().setCaretPosition(0);
			m_shownValues.put(name, value);
		}
		setLabelText(beginDateTextLabel, m_fsObj.getBeginDate(true));
		setLabelText(endDateTextLabel, m_fsObj.getEndDate(true));

		m_bShownToExport = m_fsObj.isToExport();
		exportCheckBox.setSelected(m_bShownToExport);

		// getConversionQuality gives the parent's quality when the object has none (0), so a
		// quality equal to the parent's is shown as 0.
		int parentQuality = (m_fsObj.getParent() != null) ? m_fsObj.getParent().getConversionQuality() : 0;
		m_shownQuality = m_fsObj.getConversionQuality();
		if (m_shownQuality == parentQuality)
			m_shownQuality = 0;
		qualitySpinner.setValue(Integer.valueOf(m_shownQuality));
		if (parentQuality > 0)
			setLabelText(qualityHintLabel, "0 = parent's (" + parentQuality + ")");
		else
			setLabelText(qualityHintLabel, "0 = default");
	}

	/**
	 * Writes the values changed in the form since they were shown into the object and marks its
	 * series changed.
	 * @return True if a value of the object has changed.
	 */
	public boolean storeValues() {
		if (m_fsObj == null)
			return false;
		boolean bChanged = false;

		Iterator<Map.Entry<String, JTextComponent>> iter = m_textFields.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, JTextComponent> entry = iter.next();
			String name = entry.getKey();
			// Stored values are read back trimmed, so they are trimmed here as well.
			String value = entry.getValue().getText().trim();
			if (!value.equals(m_shownValues.get(name))) {
				m_fsObj.set(name, value);
				m_shownValues.put(name, value);
				bChanged = true;
			}
		}

		if (exportCheckBox.isSelected() != m_bShownToExport) {
			m_bShownToExport = exportCheckBox.isSelected();
			m_fsObj.setToExport(m_bShownToExport);
			bChanged = true;
		}

		// A number typed into the spinner counts even if Enter was not pressed.
		try {
			qualitySpinner.commitEdit();
		} catch (java.text.ParseException pe) {
			// The last valid value stays
		}
		int quality = ((Integer) qualitySpinner.getValue()).intValue();
		if (quality != m_shownQuality) {
			m_shownQuality = quality;
			m_fsObj.setConversionQuality(quality);
			bChanged = true;
		}

		if (bChanged) {
			// The series' changed flag is kept by its directories
			AbstractFSObject dirObj = (m_fsObj instanceof DirectoryObject) ? m_fsObj : m_fsObj.getParent();
			if (dirObj != null)
				((DirectoryObject) dirObj).setChanged();
		}
		return bChanged;
	}

	/**
	 * Returns the type of the object shown as text.
	 */
	private String getTypeName() {
		if (m_fsObj instanceof DirectoryObject)
			return (m_fsObj.getParent() == null) ? "Series" : "Group";
		int fileType = ((FileObject) m_fsObj).getFileType();
		if (fileType >= 0 && fileType < TYPE_NAMES.length)
			return TYPE_NAMES[fileType];
		return TYPE_NAMES[FileObject.TYPE_UNKNOWN];
	}

	/**
	 * Returns the names of the exported files of the object shown, or "None".
	 */
	private String getExportedFilesText() {
		File[] files = m_exporter.getExportedFiles(m_fsObj);
		String str = "";
		// Missing files are null entries
		for (int i = 0; (files != null) && (i < files.length); i++) {
			if (files[i] == null)
				continue;
			if (str.length() > 0)
				str += ", ";
			str += files[i].getName();
		}
		return (str.length() > 0) ? str : "None";
	}

	/**
	 * An empty text is shown as a single space, so the label keeps its height.
	 */
	private static void setLabelText(JLabel label, String text) {
		label.setText(((text == null) || (text.length() == 0)) ? " " : text);
	}

	private void initComponents() {
		iconLabel = new JLabel();
		nameLabel = new JLabel();
		nameValueLabel = new JLabel();
		typeLabel = new JLabel();
		typeValueLabel = new JLabel();
		sizeLabel = new JLabel();
		sizeValueLabel = new JLabel();
		dateLabel = new JLabel();
		dateValueLabel = new JLabel();
		exportedLabel = new JLabel();
		exportedValueLabel = new JLabel();
		separator = new JSeparator();
		titleLabel = new JLabel();
		titleTextField = new JTextField();
		subtitleLabel = new JLabel();
		subtitleTextField = new JTextField();
		beginDateLabel = new JLabel();
		beginDateTextField = new JTextField();
		beginDateTextLabel = new JLabel();
		endDateLabel = new JLabel();
		endDateTextField = new JTextField();
		endDateTextLabel = new JLabel();
		locationLabel = new JLabel();
		locationTextField = new JTextField();
		descriptionLabel = new JLabel();
		descriptionScrollPane = new JScrollPane();
		descriptionTextArea = new JTextArea();
		remarkLabel = new JLabel();
		remarkTextField = new JTextField();
		hrefLabel = new JLabel();
		hrefTextField = new JTextField();
		exportCheckBox = new JCheckBox();
		qualityLabel = new JLabel();
		qualitySpinner = new JSpinner();
		qualityHintLabel = new JLabel();

		setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		add(iconLabel, gridBagConstraints);

		// Rows of caption and value; the value spans the two right columns
		addRow(1, nameLabel, "Name:", nameValueLabel, null, false);
		addRow(2, typeLabel, "Type:", typeValueLabel, null, false);
		addRow(3, sizeLabel, "Size:", sizeValueLabel, null, false);
		addRow(4, dateLabel, "Modified:", dateValueLabel, null, false);
		addRow(5, exportedLabel, "Exported files:", exportedValueLabel, null, false);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(6, 4, 6, 4);
		add(separator, gridBagConstraints);

		titleTextField.setColumns(10);
		addRow(7, titleLabel, "Title:", titleTextField, null, false);
		subtitleTextField.setColumns(10);
		addRow(8, subtitleLabel, "Subtitle:", subtitleTextField, null, false);
		// Dates are typed as year-month-day-hour-min-sec; the text form is shown beside them.
		beginDateTextField.setColumns(8);
		beginDateTextField.setToolTipText("year-month-day-hour-min-sec, e.g. 2021-03-05");
		addRow(9, beginDateLabel, "Begin date:", beginDateTextField, beginDateTextLabel, false);
		endDateTextField.setColumns(8);
		endDateTextField.setToolTipText("year-month-day-hour-min-sec, e.g. 2021-03-05");
		addRow(10, endDateLabel, "End date:", endDateTextField, endDateTextLabel, false);
		locationTextField.setColumns(10);
		addRow(11, locationLabel, "Location:", locationTextField, null, false);

		descriptionTextArea.setColumns(10);
		descriptionTextArea.setRows(4);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setWrapStyleWord(true);
		descriptionScrollPane.setViewportView(descriptionTextArea);
		addRow(12, descriptionLabel, "Description:", descriptionScrollPane, null, true);
		descriptionLabel.setLabelFor(descriptionTextArea);

		remarkTextField.setColumns(10);
		addRow(13, remarkLabel, "Remark:", remarkTextField, null, false);
		hrefTextField.setColumns(10);
		addRow(14, hrefLabel, "Link (href):", hrefTextField, null, false);

		exportCheckBox.setText("Export to the Web");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 15;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 0, 2, 4);
		add(exportCheckBox, gridBagConstraints);

		qualitySpinner.setModel(new SpinnerNumberModel(0, 0, 100, 1));
		((JSpinner.DefaultEditor) qualitySpinner.getEditor()).getTextField().setColumns(3);
		qualitySpinner.setToolTipText("JPEG quality of the exported images, 1 to 100; 0 takes the parent's quality");
		addRow(16, qualityLabel, "JPEG quality:", qualitySpinner, qualityHintLabel, false);
	}

	/**
	 * Adds a caption in column 0 and a component in column 1, followed by extra in column 2 or,
	 * without extra, spanning both columns.
	 */
	private void addRow(int row, JLabel label, String caption, Component comp, JLabel extra, boolean bFillBoth) {
		label.setText(caption);
		label.setLabelFor(comp);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = row;
		gridBagConstraints.anchor = bFillBoth ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 4, 2, 6);
		add(label, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = row;
		gridBagConstraints.gridwidth = (extra == null) ? 2 : 1;
		gridBagConstraints.fill = bFillBoth ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 100.0;
		gridBagConstraints.weighty = bFillBoth ? 100.0 : 0.0;
		gridBagConstraints.insets = new Insets(2, 0, 2, 4);
		add(comp, gridBagConstraints);

		if (extra != null) {
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = row;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 4);
			add(extra, gridBagConstraints);
		}
	}
}
