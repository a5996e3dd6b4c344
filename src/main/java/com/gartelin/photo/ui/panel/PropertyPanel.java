package com.gartelin.photo.ui.panel;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.settings.Settings;
import com.gartelin.photo.ui.ExplorerMainFrame;
import com.gartelin.photo.ui.ImageHolder;
import com.gartelin.photo.webexport.ExportFactory;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JScrollPane;

/**
 * Property editor of the current selected objects. Of several selected objects it shows the
 * first, and its title says how many are selected. What the user types goes into the object when
 * the selection moves on or saveChanges is called; the change is then announced to the listeners.
 */
public class PropertyPanel extends AbstractExplorerPanel {

	private static final String PROP_PANE_TITLE = "Properties";

	private PropertyForm m_form;

	/**
	 * Creates the panel with an empty form.
	 * @param frm The main frame, which gives the image holder, the settings and the series.
	 */
	public PropertyPanel(ExplorerMainFrame frm)
	{
		super(frm, PROP_PANE_TITLE);

		setLayout(new BorderLayout());
		add(getTitleLabel(), BorderLayout.NORTH);

		// Previews of every selected photo are cached; a transient category is cleared when it
		// grows too large.
		frm.getImageHolder().addTransientScaleCategory(ImageHolder.SC_PROPERTIES);
		m_form = new PropertyForm(frm.getImageHolder(),
				ExportFactory.getExport(frm.getSettings(), frm.getSeriesContainer(), this));
		add(new JScrollPane(m_form, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
	}

	public void setupComponents() {}

	public void loadSettings(Settings settings) {}

	public void saveSettings(Settings settings) {}

	/**
	 * The frame calls this when the current directory changes, so the directory is also kept as
	 * the current directory of this panel.
	 */
	@Override
	public void setCurrentFSObject(AbstractFSObject fsObj) {
		setCurrentDirectory((fsObj instanceof DirectoryObject) ? (DirectoryObject)fsObj : null);
		super.setCurrentFSObject(fsObj);
	}

	/**
	 * Stores what was typed for the object shown so far, then shows the first of the given
	 * objects. A null or empty list empties the form.
	 */
	@Override
	public void setCurrentFSObjects(List<AbstractFSObject> currentFsObjects) {
		saveChanges();
		super.setCurrentFSObjects(currentFsObjects);

		int count = (currentFsObjects != null) ? currentFsObjects.size() : 0;
		if (count > 1)
			setTitle(PROP_PANE_TITLE + " (" + count + " objects selected)");
		else
			setTitle(PROP_PANE_TITLE);
		m_form.setFSObject((count > 0) ? currentFsObjects.get(0) : null);
	}

	/**
	 * Writes what was typed into the object shown. If something changed, the series is marked
	 * changed and the tree, the contents and the frame's title follow.
	 */
	public void saveChanges() {
		if (!m_form.storeValues())
			return;
		firePropertiesChanged(m_form.getFSObject());
		fireCurrentDirectoryTitle();
	}

	/**
	 * Shows the current values of the object again. Its title may have been changed elsewhere, so
	 * the frame's title follows as well.
	 */
	@Override
	public void refresh() {
		m_form.showValues();
		fireCurrentDirectoryTitle();
	}

	/**
	 * If the current directory is shown, the frame is told of it again, which makes the frame's
	 * title follow the directory's title (the frame only updates its title for this panel).
	 */
	private void fireCurrentDirectoryTitle() {
		if (getCurrentDirectory() != null && m_form.getFSObject() == getCurrentDirectory())
			fireCurrentDirectoryChanged(getCurrentDirectory());
	}
}
