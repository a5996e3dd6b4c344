/*
 * Pane showing the series directory tree. It builds a DirTreeModel from the frame's series
 * container and shows it in an editable, single-selection JTree. Tree selection becomes the
 * panel's current directory, which is then announced to listeners. Top-level series are loaded
 * lazily when first selected or expanded, and a context menu sends properties, export, new
 * subfolder, cut, paste and delete to the frame. When enabled in the settings, the selected path
 * is stored as newline-joined node names and re-selected by name on the next load.
 */
package com.gartelin.photo.ui.panel;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.persist.PersistException;
import com.gartelin.photo.settings.Settings;
import com.gartelin.photo.ui.ExplorerMainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DirTreePanel extends AbstractExplorerPanel
	implements TreeSelectionListener, TreeExpansionListener, ActionListener, FocusListener {
	
	/**
	 * Settings keys: a flag choosing whether the selected path is kept across runs, and the stored
	 * path itself.
	 */
	public static final String SAVE_CURRENT_DIR_ON_EXIT = "dirtree.save_current_dir_on_exit";
	public static final String CURRENT_DIR = "dirtree.current_dir";
	
	private static final String DIR_PANE_TITLE = "Series"; 

	private JTree m_dirTree;
	private DirTreeModel m_dirTreeModel;
	private boolean m_bSaveCurrentDirOnExit;
	
	private JPopupMenu m_dirPopupMenu = null;
	private JMenuItem m_dpNewDir;
	private JMenuItem m_dpPaste;
	private JMenuItem m_dpProperties;
	private JMenuItem m_dpCut;
	private JMenuItem m_dpDelete;
	private JMenuItem m_dpExport;

	public DirTreePanel(ExplorerMainFrame frm)
	{
		super(frm, DIR_PANE_TITLE);
		
		m_bSaveCurrentDirOnExit = false;
		
	    setLayout(new BorderLayout());
	    add(getTitleLabel(), BorderLayout.NORTH);

	    m_dirTreeModel = new DirTreeModel(getFrame().getSeriesContainer(), getFrame());
	    m_dirTree = new JTree(m_dirTreeModel);
	    m_dirTree.setVisibleRowCount(80);
	    m_dirTree.setEditable(true);
	    m_dirTree.putClientProperty("JTree.lineStyle", "Angled");
	    m_dirTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    m_dirTree.addTreeSelectionListener(this);
	    m_dirTree.addTreeExpansionListener(this);
	    m_dirTree.addMouseListener(new DirTreeMouseListener(this));
	    m_dirTree.addFocusListener(this);
	    add(new JScrollPane(m_dirTree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

	    // Expanding row 0 reveals the series list. Selecting that row also runs valueChanged
	    // through the selection listener registered above.
	    if(m_dirTree.getRowCount() > 0) {
	    	m_dirTree.expandRow(0);
		    m_dirTree.setSelectionRow(0);
		}
	}

	public void setupComponents() {}

	/**
	 * Returns the tree of series and groups, which the contents table tells of renamed and
	 * removed folders.
	 * @return The tree.
	 */
	public JTree getDirTree() {
		return m_dirTree;
	}
	
	/**
	 * When the new directory is a direct subdirectory of the old one, the selected path is
	 * expanded and extended by that child, so the tree selection follows. Any other change only
	 * updates the stored directory.
	 */
	public void setCurrentDirectory(DirectoryObject currentDirectory) {
		DirectoryObject oldDir = getCurrentDirectory();
		super.setCurrentDirectory(currentDirectory);
		if(oldDir.getIndexOfSubDir(currentDirectory) >= 0)
		{
		    TreePath selPath = m_dirTree.getSelectionPath();
		    m_dirTree.expandPath(selPath);
		    
			Object [] oldPath = selPath.getPath();
			Object [] newPath = new Object[oldPath.length + 1];
			int i;
			for(i = 0; i < oldPath.length; i++)
				newPath[i] = oldPath[i];
			newPath[i] = currentDirectory;
			m_dirTree.setSelectionPath(new TreePath(newPath));
		}
	}

	/**
	 * Expanding a top-level series (one with no parent) first makes the container load it, then
	 * fires a structure change so the tree re-reads the loaded subdirectories.
	 */
	public void treeExpanded(TreeExpansionEvent event) {
		Object node = event.getPath().getLastPathComponent();
		if(node != null && (node instanceof DirectoryObject)) {
			DirectoryObject dir = (DirectoryObject)node;
			if(dir.getParent() == null) {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				getFrame().getSeriesContainer().ensureLoaded(dir);
				m_dirTreeModel.fireTreeStructureChanged(dir);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}			
	    }
	}
	
	public void treeCollapsed(TreeExpansionEvent event) {
	}

	public void valueChanged(TreeSelectionEvent e) {

		// The frame saves before the current directory switches to the new selection.
		this.getFrame().save();
		
	    Object node = m_dirTree.getLastSelectedPathComponent();
	    if(node != null && (node instanceof DirectoryObject)) {
    		DirectoryObject currentDir = (DirectoryObject)node;
    		
    		super.setCurrentDirectory(currentDir);
    		
			// A top-level series is loaded on demand before listeners hear of the new directory.
			if(currentDir.getParent() == null) {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				getFrame().getSeriesContainer().ensureLoaded(currentDir);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			
			fireCurrentDirectoryChanged(currentDir);
	    } else {
	    	super.setCurrentDirectory(null);
			fireCurrentDirectoryChanged(null);
	    }
	}
	
	public DirectoryObject selectDirForPath(TreePath treePath, boolean bExact)
	{
	    if(treePath != null && m_dirTree!= null && m_dirTree.getRowCount() != 0) {
			return selectDirForPathInternal(treePath.getPath(), bExact);
	    }
	    return null;
	}
		
	/**
	 * Matches names case-insensitively, skipping element 0, in the same way as
	 * DirTreeModel.getDirObjectForPath. It also expands each matched level and finally selects the
	 * built path, which runs valueChanged. Element 1 must name a series, otherwise null is
	 * returned and nothing is selected. With bExact false, an unmatched deeper name keeps the last
	 * match.
	 */
	private DirectoryObject selectDirForPathInternal(Object [] objPath, boolean bExact)
	{
		if(objPath == null || objPath.length < 2)
			return null;
	    	DirectoryObject dirObj = null;
			List<Object> newPathList = new ArrayList<Object>(objPath.length);
			newPathList.add(m_dirTreeModel.getRoot());
			
			m_dirTree.expandRow(0);
			
			DirectoryObject [] seriesDirs = getFrame().getSeriesContainer().getSeriesDirectories();
			
			String str;
			
			str = objPath[1].toString();
			int i;
			for(i = 0; i < seriesDirs.length; i++) {
				if(seriesDirs[i].getFileName().equalsIgnoreCase(str)) {
					dirObj = seriesDirs[i];
					newPathList.add(seriesDirs[i]);
					break;
				}
			}
			
			if(dirObj == null)
				return null;
					
			for(i = 2; ((dirObj != null) && (i < objPath.length)); i++) {
					m_dirTree.expandPath(new TreePath(newPathList.toArray()));
	        	str = objPath[i].toString();
	        	
	        	Iterator<DirectoryObject> subDirIter = dirObj.getSubDirIterator();
	        	
	        	if(bExact)
	        		dirObj = null;
	        	while(subDirIter.hasNext()) {
	        		DirectoryObject subDir = subDirIter.next();
	    			if(subDir.getFileName().equalsIgnoreCase(str)) {
	    				dirObj = subDir;
	    				newPathList.add(subDir);
	    				break;
	    			}
	        	}
			}
			if(dirObj != null)
				m_dirTree.setSelectionPath(new TreePath(newPathList.toArray()));
		return dirObj;
	}


	
	public void saveChanges() {
		// nothing to save here
		
	}

	@Override
	public void refresh() {
		// The selected path is captured before the model reloads and is then found again by node
		// names in the reloaded tree. If it no longer resolves, the root row is selected instead.
		TreePath treePath = m_dirTree.getSelectionPath();

		m_dirTreeModel.refresh(null);
		
		DirectoryObject selDir = selectDirForPath(treePath, false);
		
		if(selDir != null) {
			// Listeners are notified only when the resolved directory differs from the stored
			// current one.
			if(selDir != getCurrentDirectory()) {
				setCurrentDirectory(selDir);
				fireCurrentDirectoryChanged(selDir);
			}
		} else {
			if(m_dirTree.getRowCount() > 0) {
				m_dirTree.expandRow(0);
			    m_dirTree.setSelectionRow(0);
			}
		}
	}
	/**
	 * Announces one subtree without re-reading the list of series.
	 */
	public void refresh(DirectoryObject dirObject) {
		m_dirTreeModel.refresh(dirObject);
	}
	
	public void onTreeStructureChanged(DirectoryObject dirObject) {
		m_dirTreeModel.fireTreeStructureChanged(dirObject);
	}
	
	/**
	 * Builds the menu once and reuses it; every item reports to actionPerformed on this panel.
	 */
	private void createDirContextMenu() {
		if(m_dirPopupMenu != null) // Already installed 
			return;
		m_dirPopupMenu = new JPopupMenu("Directory Menu");
		m_dpNewDir = new JMenuItem("New Subfolder ...");
		m_dpNewDir.addActionListener(this);

		m_dpProperties = new JMenuItem("Properties");
		m_dpProperties.addActionListener(this);

		m_dpExport = new JMenuItem("Export");
		m_dpExport.addActionListener(this);

		m_dpCut = new JMenuItem("Cut");
		m_dpCut.addActionListener(this);

		m_dpPaste = new JMenuItem("Paste");
		m_dpPaste.addActionListener(this);

		m_dpDelete = new JMenuItem("Delete");
		m_dpDelete.addActionListener(this);

		m_dirPopupMenu.add(m_dpProperties);
		JSeparator sep = new JSeparator();
		sep.setBackground(new Color(255,255,255));
		sep.setForeground(new Color(0x99,0x99,0x99));
		m_dirPopupMenu.add(sep);

		m_dirPopupMenu.add(m_dpExport);

		sep = new JSeparator();
		sep.setBackground(new Color(255,255,255));
		sep.setForeground(new Color(0x99,0x99,0x99));
		m_dirPopupMenu.add(sep);

		m_dirPopupMenu.add(m_dpNewDir);

		sep = new JSeparator();
		sep.setBackground(new Color(255,255,255));
		sep.setForeground(new Color(0x99,0x99,0x99));
		m_dirPopupMenu.add(sep);

		m_dirPopupMenu.add(m_dpCut);
		m_dirPopupMenu.add(m_dpPaste);

		sep = new JSeparator();
		sep.setBackground(new Color(255,255,255));
		sep.setForeground(new Color(0x99,0x99,0x99));
		m_dirPopupMenu.add(sep);

		m_dirPopupMenu.add(m_dpDelete);
	}
	public void showDirContextMenu(int x, int y)
    {
		// The row under the pointer is selected first, so the clicked directory becomes current
		// and is the menu's target. A click on empty space keeps the old selection. Paste is
		// re-enabled or disabled from the frame each time the menu opens.
		int rowIndex = m_dirTree.getRowForLocation(x, y);
    	if(rowIndex >= 0) {
    		m_dirTree.setSelectionRow(rowIndex);
    	}
		if(getCurrentDirectory() == null)
			return;
		createDirContextMenu();
		m_dpPaste.setEnabled(getFrame().canPaste());
		m_dirPopupMenu.show(m_dirTree, x, y);
    }
	
	public void actionPerformed(ActionEvent e) {
		Object evtSource = e.getSource();
		DirectoryObject currentDir = getCurrentDirectory();
		if(evtSource == m_dpProperties) {
			if(getFrame().showProperties(currentDir)) {
				// The node is redrawn and listeners are told only when showProperties returns
				// true.
				m_dirTreeModel.fireTreeStructureChanged(currentDir);
				firePropertiesChanged(currentDir);
			}
			return;
		} else if(evtSource == m_dpExport) {
			if(currentDir == null)
				return;
			getFrame().startExport(currentDir, true, true, false);
		} else if (evtSource == m_dpNewDir) {
			getFrame().newDirectory(currentDir);
		} else if(evtSource == m_dpCut) {
			if(currentDir == null)
				return;
			List<AbstractFSObject> fsObjs = new ArrayList<AbstractFSObject>(1);
			fsObjs.add(getCurrentDirectory());
			getFrame().cut(fsObjs);
		} else if(evtSource == m_dpPaste) {
			getFrame().paste();
		} else if(evtSource == m_dpDelete) {
			if(currentDir == null)
				return;
			int res = JOptionPane.showConfirmDialog(this,
					"Do you really want to delete the directory \"" + currentDir.getFileName() + "\" \nand destroy its complete contents?",
					"J Photo-Explorer", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if(res != JOptionPane.OK_OPTION)
				return;
			// When deletion fails, the series is reloaded through the container and a warning is
			// shown. In both outcomes the tree refreshes and listeners get a properties change for
			// the directory.
			if(!currentDir.delete(true))
			{
				try {
					getFrame().getSeriesContainer().loadSeries(currentDir);
					JOptionPane.showMessageDialog(this,
							"Cannot delete directory \"" + currentDir.getFileName() + "\"",
							"J Photo-Explorer", JOptionPane.WARNING_MESSAGE);
				} catch (PersistException pe) {
					JOptionPane.showMessageDialog(this, pe.getMessage(), "J Photo-Explorer", JOptionPane.ERROR_MESSAGE);
				}
			}
			refresh();
			firePropertiesChanged(currentDir);
		}
	}

	public void loadSettings(Settings settings) {
		m_bSaveCurrentDirOnExit = settings.getBoolean(SAVE_CURRENT_DIR_ON_EXIT, false);
		
		if(!m_bSaveCurrentDirOnExit)
			return;
		// The stored path holds one line per tree node, with element 0 the root. For example,
		// three lines root, Holidays, Beach select Beach under the series Holidays; if Beach is
		// not found, Holidays stays selected.
		String currentDirStr = settings.get(CURRENT_DIR);
		if(currentDirStr == null || currentDirStr.length() == 0)
			return;
		
		StringTokenizer tok = new StringTokenizer(currentDirStr, "\n");
		Object [] currentDirPath = new Object[tok.countTokens()];
		int i = 0;
		while(tok.hasMoreTokens())
			currentDirPath[i++] = tok.nextToken();
		selectDirForPathInternal(currentDirPath, false);
	}
	
	public void saveSettings(Settings settings) {
		settings.setBoolean(SAVE_CURRENT_DIR_ON_EXIT, m_bSaveCurrentDirOnExit);

		// The stored path is removed when saving is off or no directory is current, so
		// loadSettings has nothing stale to restore.
		if(!m_bSaveCurrentDirOnExit || (getCurrentDirectory() == null)) {
			settings.remove(CURRENT_DIR);
			return;
	    }
	    
		// Joins each node's toString with newlines, with no trailing newline, in the form
		// loadSettings splits. A current directory is taken to mean that a tree selection exists.
		Object [] currentDirPath = m_dirTree.getSelectionPath().getPath();
		String str = "";
		
		for(int i = 0; i < currentDirPath.length; i++) {
			str += currentDirPath[i].toString();
			if(i < currentDirPath.length - 1)
				str += "\n";
		}
		settings.set(CURRENT_DIR, str);
	}

	public void focusGained(FocusEvent e) {
		// Gaining focus re-announces the current directory to listeners as a one-item selection.
		if(getCurrentDirectory() != null) {
			List<AbstractFSObject> ls = new ArrayList<AbstractFSObject>(1);
			ls.add(getCurrentDirectory());
			fireSelectionChanged(ls);
		}
	}

	public void focusLost(FocusEvent e) {
		
	}
}
