package com.gartelin.photo.ui.panel.contents;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.settings.Settings;
import com.gartelin.photo.ui.ExplorerMainFrame;
import com.gartelin.photo.ui.dialog.AssociateDialog;
import com.gartelin.photo.ui.dialog.ImageViewDialog;
import com.gartelin.photo.ui.dialog.TextViewDialog;
import com.gartelin.photo.ui.panel.AbstractExplorerPanel;
import com.gartelin.photo.ui.panel.PanelTitleChangeListener;
import com.gartelin.photo.ui.panel.PanelTitleComponent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * Contents panel of the current series or group: a table of its folders, then its files, or, as
 * the preview card, an HTML page of the folder. A selection made in the table is announced to the
 * listeners; selections made by the program are announced only when asked for.
 */
public class ContentsPanel extends AbstractExplorerPanel
	implements ListSelectionListener, ActionListener, FocusListener, PanelTitleChangeListener {

	private static final String CONTENTS_PANE_TITLE = "Contents";

	/** Row height of the table, enough for the 50-pixel thumbnails. */
	private static final int ROW_HEIGHT = 54;

	private JTable m_table;
	private ContentsTableModel m_tableModel;
	private JEditorPane m_htmlView;
	private ContentsPreviewManager m_previewManager;

	/** True while the program itself changes the table selection; the change is not announced. */
	private boolean m_bSelecting;

	/** True once removeFSObject has recorded the entry before the first object removed. */
	private boolean m_bHaveRemoved;
	/** The entry just before the first object removed, or null. */
	private AbstractFSObject m_previousFile;

	private JPopupMenu m_filePopupMenu = null;
	private JMenuItem m_fpOpen;
	private JMenuItem m_fpProperties;
	private JMenuItem m_fpExport;
	private JMenuItem m_fpNewFile;
	private JMenuItem m_fpNewRef;
	private JMenuItem m_fpNewSep;
	private JMenuItem m_fpCut;
	private JMenuItem m_fpPaste;
	private JMenuItem m_fpDelete;
	private JMenuItem m_fpMoveUp;
	private JMenuItem m_fpMoveDown;
	private JMenuItem m_fpSortByName;
	private JMenuItem m_fpAssociate;

	/**
	 * Builds the title, the table card and the preview card.
	 * @param frm The main window.
	 */
	public ContentsPanel(ExplorerMainFrame frm)
	{
		super(frm, CONTENTS_PANE_TITLE);

		m_bSelecting = false;
		m_bHaveRemoved = false;
		m_previousFile = null;

		setLayout(new BorderLayout());
		add(getTitleLabel(), BorderLayout.NORTH);

		// The thumbnails of the list may be dropped from the cache when it grows too large.
		getFrame().getImageHolder().addTransientScaleCategory("list");

		m_tableModel = new ContentsTableModel(this, this, getFrame().getImageHolder());
		m_table = new JTable(m_tableModel)
		{
			public void tableChanged(TableModelEvent e)
			{
				// A change of the model clears the selection. That is no choice of the user, so it
				// is not announced; whoever changed the model selects again if needed.
				boolean bOldSelecting = m_bSelecting;
				m_bSelecting = true;
				try {
					super.tableChanged(e);
				} finally {
					m_bSelecting = bOldSelecting;
				}
			}
		};
		m_table.setRowHeight(ROW_HEIGHT);
		// The table fills the view, so a right-click below the last row (or in an empty folder)
		// still opens the menu.
		m_table.setFillsViewportHeight(true);
		m_table.getColumnModel().getColumn(0).setPreferredWidth(ROW_HEIGHT + 4);
		m_table.getColumnModel().getColumn(0).setMaxWidth(ROW_HEIGHT + 4);
		m_table.getColumnModel().getColumn(1).setPreferredWidth(160);
		m_table.getColumnModel().getColumn(2).setPreferredWidth(300);
		m_table.getColumnModel().getColumn(3).setPreferredWidth(110);
		m_table.getColumnModel().getColumn(4).setPreferredWidth(50);
		m_table.getSelectionModel().addListSelectionListener(this);
		m_table.addFocusListener(this);
		m_table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double click on an editable cell starts editing it instead.
				if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && !m_table.isEditing()) {
					int row = m_table.rowAtPoint(e.getPoint());
					if(row >= 0)
						openFSObject(m_tableModel.getFSObjectAt(row));
				}
			}

			public void mousePressed(MouseEvent e)
			{
				// Which event is the popup trigger differs by platform, so both press and release
				// are checked.
				if(e.isPopupTrigger())
					showFileContextMenu(e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e)
			{
				if(e.isPopupTrigger())
					showFileContextMenu(e.getX(), e.getY());
			}
		});

		m_htmlView = new JEditorPane();
		m_previewManager = new ContentsPreviewManager(this, m_htmlView);

		// The card panel holds the table and the preview under the names PanelTitleComponent
		// shows them by.
		JPanel cardPanel = new JPanel(new CardLayout());
		JPanel normalPanel = new JPanel(new BorderLayout());
		normalPanel.add(new JScrollPane(m_table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.add(new JScrollPane(m_htmlView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		cardPanel.add(normalPanel, PanelTitleComponent.CARD_NORMAL);
		cardPanel.add(previewPanel, PanelTitleComponent.CARD_PREVIEW);
		add(cardPanel, BorderLayout.CENTER);

		getTitleLabel().setPanelComponents(cardPanel, normalPanel, previewPanel, false);
		getTitleLabel().addChangeListener(this);
	}

	public void setupComponents() {}

	/**
	 * Hands the series tree on to the table model, so the tree follows folders renamed or removed
	 * in the table.
	 * @param dirTree The tree of the tree panel.
	 */
	public void setDirTree(JTree dirTree) {
		m_tableModel.setDirTree(dirTree);
	}

	/**
	 * Shows the contents of the directory in the table and the preview, and names it in the title.
	 */
	public void setCurrentDirectory(DirectoryObject currentDirectory) {
		super.setCurrentDirectory(currentDirectory);
		m_tableModel.setCurrentDir(currentDirectory);
		m_previewManager.setCurrentDirectory(currentDirectory);
		setTitle(currentDirectory != null ? currentDirectory.getTitlePlain() : CONTENTS_PANE_TITLE);
	}

	/**
	 * Reloads the table, keeping its selection, and the preview.
	 */
	public void refresh() {
		List<AbstractFSObject> selObjs = getSelectedFiles();
		m_tableModel.refresh();
		selectCurrentFiles(false, selObjs);
		// Setting the directory again makes the preview render anew.
		m_previewManager.setCurrentDirectory(getCurrentDirectory());
		if(getCurrentDirectory() != null)
			setTitle(getCurrentDirectory().getTitlePlain());
	}

	/**
	 * Ends a cell edit in progress, so that the edited value is kept.
	 */
	public void saveChanges() {
		if(m_table.isEditing())
			m_table.getCellEditor().stopCellEditing();
	}

	public void loadSettings(Settings settings) {
		m_previewManager.loadSettings(settings);
	}

	public void saveSettings(Settings settings) {
		m_previewManager.saveSettings(settings);
	}

	/**
	 * Returns the objects of the selected rows, in row order.
	 * @return A new list, empty if nothing is selected.
	 */
	public List<AbstractFSObject> getSelectedFiles()
	{
		int [] rows = m_table.getSelectedRows();
		List<AbstractFSObject> fsObjs = new ArrayList<AbstractFSObject>(rows.length);
		for(int i = 0; i < rows.length; i++) {
			AbstractFSObject fsObj = m_tableModel.getFSObjectAt(rows[i]);
			if(fsObj != null)
				fsObjs.add(fsObj);
		}
		return fsObjs;
	}

	/**
	 * Selects the rows of the given objects; objects not shown here are skipped.
	 * @param bNotify True to tell the listeners of the new selection.
	 * @param fsObjs The objects to select; an empty list clears the selection.
	 */
	public void selectCurrentFiles(boolean bNotify, List<AbstractFSObject> fsObjs)
	{
		m_bSelecting = true;
		try {
			m_table.clearSelection();
			for(int i = 0; i < fsObjs.size(); i++) {
				int row = m_tableModel.getIndexOfFSObject(fsObjs.get(i));
				if(row >= 0)
					m_table.addRowSelectionInterval(row, row);
			}
		} finally {
			m_bSelecting = false;
		}
		if(bNotify)
			fireTableSelection();
	}

	/**
	 * Adds a new file, reference, separator or folder to the current directory, at the selected row
	 * or else at the end, and selects it.
	 * @param fsObj The new object.
	 */
	public void addNewFSObject(AbstractFSObject fsObj)
	{
		if(!m_tableModel.addFSObject(fsObj, m_table.getSelectedRow()))
			return;
		// The tree shows the folders, so it follows a new one.
		if(fsObj instanceof DirectoryObject)
			getFrame().onStructureChanged(this, getCurrentDirectory());
		List<AbstractFSObject> fsObjs = new ArrayList<AbstractFSObject>(1);
		fsObjs.add(fsObj);
		selectCurrentFiles(true, fsObjs);
		scrollToRow(m_tableModel.getIndexOfFSObject(fsObj));
	}

	/**
	 * Removes an object from the current directory (nothing on disk). The entry before the first
	 * object removed is kept for getPreviousFile.
	 * @param fsObj The object to remove.
	 */
	public void removeFSObject(AbstractFSObject fsObj)
	{
		if(!m_bHaveRemoved) {
			int row = m_tableModel.getIndexOfFSObject(fsObj);
			if(row >= 0) {
				m_bHaveRemoved = true;
				m_previousFile = m_tableModel.getFSObjectAt(row - 1);
			}
		}
		// The model refreshes the table only for files, and tells the tree of a folder.
		if(!m_tableModel.removeFSObject(fsObj))
			m_tableModel.refresh();
	}

	/**
	 * Returns the entry just before the first object removed since the last call.
	 * @return The entry, or null if the first row was removed or nothing was.
	 */
	public AbstractFSObject getPreviousFile()
	{
		AbstractFSObject fsObj = m_previousFile;
		m_bHaveRemoved = false;
		m_previousFile = null;
		return fsObj;
	}

	/**
	 * Renames or moves the exported files and thumbnails of an object; handed on to the main
	 * window.
	 */
	public void renameExportedFiles(AbstractFSObject oldFsObj, DirectoryObject newParent, String newName)
	{
		getFrame().renameExportedFiles(oldFsObj, newParent, newName);
	}

	/**
	 * Opens an object as a double click does: a folder becomes the current directory, an image
	 * opens the image viewer, a text, XML or HTML file the text viewer, anything else the
	 * properties.
	 */
	private void openFSObject(AbstractFSObject fsObj)
	{
		if(fsObj == null)
			return;
		if(fsObj instanceof DirectoryObject) {
			// The tree selects the folder, and the main window hands it back to this panel.
			fireCurrentDirectoryChanged((DirectoryObject)fsObj);
			return;
		}
		FileObject fileObj = (FileObject)fsObj;
		switch(fileObj.getFileType()) {
			case FileObject.TYPE_IMAGE_PREVIEW:
			case FileObject.TYPE_IMAGE:
				ImageViewDialog imgDlg = new ImageViewDialog(fileObj, getFrame(), true);
				imgDlg.setVisible(true);
				break;
			case FileObject.TYPE_TEXT_DOC:
			case FileObject.TYPE_XML_DOC:
			case FileObject.TYPE_HTML_DOC:
				TextViewDialog txtDlg = new TextViewDialog(getFrame(), fileObj.getFileName(), fileObj.getFullPath(), true);
				txtDlg.setVisible(true);
				break;
			default:
				showProperties(fileObj);
				break;
		}
	}

	private void showProperties(AbstractFSObject fsObj)
	{
		if(getFrame().showProperties(fsObj)) {
			refresh();
			firePropertiesChanged(fsObj);
		}
	}

	/**
	 * Tells the listeners of the table selection; with nothing selected, of the current folder.
	 */
	private void fireTableSelection()
	{
		List<AbstractFSObject> fsObjs = getSelectedFiles();
		if(fsObjs.isEmpty())
			fsObjs.add(getCurrentDirectory());
		setCurrentFSObjects(fsObjs);
		fireSelectionChanged(fsObjs);
	}

	private void scrollToRow(int row)
	{
		if(row >= 0)
			m_table.scrollRectToVisible(m_table.getCellRect(row, 0, true));
	}

	/**
	 * Moves the single selected entry one place up or down among the folders or the files.
	 */
	private void moveSelected(boolean bUp)
	{
		DirectoryObject currentDir = getCurrentDirectory();
		List<AbstractFSObject> selObjs = getSelectedFiles();
		if(currentDir == null || selObjs.size() != 1)
			return;
		AbstractFSObject fsObj = selObjs.get(0);
		if(bUp ? !currentDir.canMoveUp(fsObj) : !currentDir.canMoveDown(fsObj))
			return;
		if(fsObj instanceof DirectoryObject) {
			if(bUp)
				currentDir.moveSubDirUp((DirectoryObject)fsObj);
			else
				currentDir.moveSubDirDown((DirectoryObject)fsObj);
		} else {
			if(bUp)
				currentDir.moveFileUp((FileObject)fsObj);
			else
				currentDir.moveFileDown((FileObject)fsObj);
		}
		currentDir.setChanged();
		m_tableModel.refresh();
		selectCurrentFiles(false, selObjs);
		scrollToRow(m_tableModel.getIndexOfFSObject(fsObj));
		// The tree lists the folders in this order too.
		if(fsObj instanceof DirectoryObject)
			getFrame().onStructureChanged(this, currentDir);
	}

	/**
	 * Lets the user choose a file of the current folder for a reference whose file has gone. The
	 * file takes the reference's metadata and the reference entry is removed.
	 */
	private void associateReference(FileObject refObj)
	{
		DirectoryObject currentDir = getCurrentDirectory();
		AssociateDialog dlg = new AssociateDialog(getFrame(), getFrame().getImageHolder(), currentDir, true);
		FileObject fileObj = dlg.showDialog();
		if(fileObj == null)
			return;
		String [] propNames = { AbstractFSObject.TITLE, AbstractFSObject.SUBTITLE,
				AbstractFSObject.DATE_BEGIN, AbstractFSObject.DATE_END, AbstractFSObject.LOCATION,
				AbstractFSObject.DESCRIPTION, AbstractFSObject.REMARK };
		for(int i = 0; i < propNames.length; i++)
			fileObj.set(propNames[i], refObj.get(propNames[i]));
		fileObj.setToExport(refObj.isToExport());
		fileObj.setConversionQuality(refObj.getConversionQuality());
		currentDir.removeFile(refObj);
		currentDir.setChanged();
		m_tableModel.refresh();
		List<AbstractFSObject> fsObjs = new ArrayList<AbstractFSObject>(1);
		fsObjs.add(fileObj);
		selectCurrentFiles(true, fsObjs);
		firePropertiesChanged(fileObj);
	}

	private JSeparator createMenuSeparator()
	{
		JSeparator sep = new JSeparator();
		sep.setBackground(new Color(255,255,255));
		sep.setForeground(new Color(0x99,0x99,0x99));
		return sep;
	}

	private JMenuItem createMenuItem(String text)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		return item;
	}

	private void createFileContextMenu() {
		// The menu is built once, on first use.
		if(m_filePopupMenu != null) // Already installed
			return;
		m_filePopupMenu = new JPopupMenu("File Menu");
		m_fpOpen = createMenuItem("Open");
		m_fpProperties = createMenuItem("Properties");
		m_fpExport = createMenuItem("Export");
		m_fpNewFile = createMenuItem("New File...");
		m_fpNewRef = createMenuItem("New Reference");
		m_fpNewSep = createMenuItem("New Separator");
		m_fpAssociate = createMenuItem("Associate with File...");
		m_fpCut = createMenuItem("Cut");
		m_fpPaste = createMenuItem("Paste");
		m_fpDelete = createMenuItem("Delete");
		m_fpMoveUp = createMenuItem("Move Up");
		m_fpMoveDown = createMenuItem("Move Down");
		m_fpSortByName = createMenuItem("Sort by Name");

		m_filePopupMenu.add(m_fpOpen);
		m_filePopupMenu.add(m_fpProperties);
		m_filePopupMenu.add(createMenuSeparator());
		m_filePopupMenu.add(m_fpExport);
		m_filePopupMenu.add(createMenuSeparator());
		m_filePopupMenu.add(m_fpNewFile);
		m_filePopupMenu.add(m_fpNewRef);
		m_filePopupMenu.add(m_fpNewSep);
		m_filePopupMenu.add(m_fpAssociate);
		m_filePopupMenu.add(createMenuSeparator());
		m_filePopupMenu.add(m_fpCut);
		m_filePopupMenu.add(m_fpPaste);
		m_filePopupMenu.add(createMenuSeparator());
		m_filePopupMenu.add(m_fpDelete);
		m_filePopupMenu.add(createMenuSeparator());
		m_filePopupMenu.add(m_fpMoveUp);
		m_filePopupMenu.add(m_fpMoveDown);
		m_filePopupMenu.add(m_fpSortByName);
	}

	private void showFileContextMenu(int x, int y)
	{
		// A right-click on a row outside the selection selects that row, so the menu acts on it. A
		// click on empty space keeps the selection.
		int row = m_table.rowAtPoint(new Point(x, y));
		if(row >= 0 && !m_table.isRowSelected(row))
			m_table.setRowSelectionInterval(row, row);
		DirectoryObject currentDir = getCurrentDirectory();
		// With no directory shown, no menu is shown.
		if(currentDir == null)
			return;
		createFileContextMenu();
		List<AbstractFSObject> selObjs = getSelectedFiles();
		AbstractFSObject selObj = (selObjs.size() == 1) ? selObjs.get(0) : null;
		m_fpOpen.setEnabled(selObj != null);
		m_fpProperties.setEnabled(selObj != null);
		m_fpExport.setEnabled(selObj != null);
		m_fpAssociate.setEnabled(selObj instanceof FileObject && selObj.isReference()
				&& !((FileObject)selObj).isSeparator());
		m_fpCut.setEnabled(!selObjs.isEmpty());
		// The paste state is re-read every time the menu opens.
		m_fpPaste.setEnabled(getFrame().canPaste());
		m_fpDelete.setEnabled(!selObjs.isEmpty());
		m_fpMoveUp.setEnabled(selObj != null && currentDir.canMoveUp(selObj));
		m_fpMoveDown.setEnabled(selObj != null && currentDir.canMoveDown(selObj));
		m_filePopupMenu.show(m_table, x, y);
	}

	public void actionPerformed(ActionEvent e) {
		Object evtSource = e.getSource();
		DirectoryObject currentDir = getCurrentDirectory();
		if(currentDir == null)
			return;
		List<AbstractFSObject> selObjs = getSelectedFiles();
		AbstractFSObject selObj = (selObjs.size() == 1) ? selObjs.get(0) : null;
		if(evtSource == m_fpOpen) {
			openFSObject(selObj);
		} else if(evtSource == m_fpProperties) {
			if(selObj != null)
				showProperties(selObj);
		} else if(evtSource == m_fpExport) {
			if(selObj != null)
				getFrame().startExport(selObj, true, true, false);
		} else if(evtSource == m_fpNewFile) {
			getFrame().newFile(currentDir);
		} else if(evtSource == m_fpNewRef) {
			FileObject refObj = new FileObject("", currentDir);
			refObj.setReference(true);
			getFrame().finishFileObj(refObj);
		} else if(evtSource == m_fpNewSep) {
			FileObject sepObj = new FileObject("", currentDir);
			sepObj.makeSeparator();
			getFrame().finishFileObj(sepObj);
		} else if(evtSource == m_fpAssociate) {
			if(selObj instanceof FileObject)
				associateReference((FileObject)selObj);
		} else if(evtSource == m_fpCut) {
			if(!selObjs.isEmpty())
				getFrame().cut(selObjs);
		} else if(evtSource == m_fpPaste) {
			getFrame().paste();
		} else if(evtSource == m_fpDelete) {
			// A delete starts a new record of the entry before the first one removed.
			m_bHaveRemoved = false;
			m_previousFile = null;
			getFrame().delete(selObjs);
		} else if(evtSource == m_fpMoveUp) {
			moveSelected(true);
		} else if(evtSource == m_fpMoveDown) {
			moveSelected(false);
		} else if(evtSource == m_fpSortByName) {
			currentDir.orderFilesByFileName();
			currentDir.setChanged();
			m_tableModel.refresh();
			selectCurrentFiles(false, selObjs);
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		if(e.getValueIsAdjusting() || m_bSelecting)
			return;
		fireTableSelection();
	}

	public void onTitleSelectionChanged(int selType) {
		m_previewManager.setActive(selType == PanelTitleChangeListener.SEL_PREVIEW);
	}

	public void focusGained(FocusEvent e) {
		// On focus, the table selection is announced, so listeners follow the focused panel.
		if(getCurrentDirectory() != null)
			fireTableSelection();
	}

	public void focusLost(FocusEvent e) {

	}
}
