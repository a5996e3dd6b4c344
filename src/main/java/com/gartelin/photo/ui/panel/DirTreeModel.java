/*
 * Swing tree model over the photo series. A fixed FileObject sentinel is the root, its children
 * are the series directories, and deeper levels come from each DirectoryObject's subdirectories.
 * The series list is a snapshot taken by refresh(null), so new or removed series appear only after
 * that call. Changes reach listeners as tree-structure events carrying the path from the sentinel
 * down to the changed node. Editing a node label calls valueForPathChanged, which renames the
 * directory, saves its series and refreshes the frame's contents panel.
 */
package com.gartelin.photo.ui.panel;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.dir.SeriesContainer;
import com.gartelin.photo.dir.persist.PersistException;
import com.gartelin.photo.ui.ExplorerMainFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class DirTreeModel implements TreeModel {
	private ExplorerMainFrame m_mainFrame;
	private List<TreeModelListener> m_treeModelListeners;
	
	private SeriesContainer m_seriesContainer;
	private FileObject m_root;
	private DirectoryObject[] m_seriesDirs;
	
	public DirTreeModel(SeriesContainer seriesContainer, ExplorerMainFrame parent)
	{
		m_seriesContainer = seriesContainer;
		m_mainFrame = parent;
		
		m_treeModelListeners = new ArrayList<TreeModelListener>();
		
		m_root = new FileObject("Series Directories", null);

		refresh(null);
	}
	
	public void refresh(AbstractFSObject node)
	{
		// A null node re-reads the series directories and then announces a change to the whole
		// tree. A given node keeps the current snapshot and announces only its own subtree.
		if(node == null) {
			m_seriesDirs = m_seriesContainer.getSeriesDirectories();
			fireTreeStructureChanged(null);
		}
		else
			fireTreeStructureChanged(node);
	}
	
	public void fireTreeStructureChanged(AbstractFSObject node)
	{
		int len = m_treeModelListeners.size();
		TreeModelEvent event;
		Object []path;
		if(node == null)
		{
			path = new Object[1];
			path[0] = m_root;
		} else {
			// Walks up the parent links collecting nodes child-first, appends the sentinel, then
			// reverses. Example: node C with parent B, whose parent A has none, collects [C, B, A,
			// root] and yields the path [root, A, B, C].
			List<AbstractFSObject> nodes = new ArrayList<AbstractFSObject>();			
			while (node.getParent() != null){
				nodes.add(node);
				node = node.getParent();
			}
			nodes.add(node); //root
			nodes.add(this.m_root); //root2
			path = new Object[nodes.size()];
			int i, j = 0;
			for (i = nodes.size() - 1; i >= 0; i--) {
				path[j++] = nodes.get(i);
			}
		}
		
		event = new TreeModelEvent(this, path);
		for(int i = 0; i < len; i++)
			m_treeModelListeners.get(i).treeStructureChanged(event);
	}
	
	public void addTreeModelListener(TreeModelListener l) {
		m_treeModelListeners.add(l);
	}

    public void removeTreeModelListener(TreeModelListener l) {
    	m_treeModelListeners.remove(l);
    }
    
	@Override
	public Object getChild(Object parent, int index) {
		// Children of a FileObject parent are taken by index from the series snapshot; any other
		// parent is cast to DirectoryObject.
		if(parent instanceof FileObject)
			return m_seriesDirs[index];
		else {
			DirectoryObject dirParent = (DirectoryObject)parent;
			return dirParent.getSubDirAt(index);
		}
	}

	@Override
	public int getChildCount(Object parent) {
		if(parent instanceof FileObject)
			return m_seriesDirs.length;
		else {
			DirectoryObject dirParent = (DirectoryObject)parent;
			return dirParent.getSubDirCount();
		}
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		DirectoryObject childDir = (DirectoryObject)child;
		if(parent instanceof FileObject)
		{
			for(int i = 0; i < m_seriesDirs.length; i++)
				if(childDir == m_seriesDirs[i])
					return i;
			return -1;
		} else {
			DirectoryObject dirParent = (DirectoryObject)parent;
			return dirParent.getIndexOfSubDir(childDir);
		}
	}

	@Override
	public Object getRoot() {
		return m_root;
	}

	@Override
	public boolean isLeaf(Object node) {
		// Always false, so every node, even a directory with no subdirectories, is drawn with an
		// expand handle.
		return false;
	}

	/**
	 * Resolves a tree path by name rather than by object identity. Element 0 is skipped, element 1
	 * is matched case-insensitively against series names, and each later element is matched
	 * against the subdirectories of the previous match. With bExact true, an unmatched name yields
	 * null. With false, the previous directory is kept and the next name is searched under it.
	 */
	public DirectoryObject getDirObjectForPath(TreePath treePath, boolean bExact)
	{
		if(treePath == null)
			return null;
    	DirectoryObject dirObj = null;
		Object []path = treePath.getPath();
		if(path.length >= 2) {
			String str = path[1].toString();
			for(int i = 0; i < m_seriesDirs.length; i++) {
				if(m_seriesDirs[i].getFileName().equalsIgnoreCase(str)) {
					dirObj = m_seriesDirs[i];
					break;
				}
			}
		}
		for(int i = 2; ((dirObj != null) && (i < path.length)); i++) {
    		String str = path[i].toString();

    		Iterator<DirectoryObject> subDirIter = dirObj.getSubDirIterator();

    		if(bExact)
    			dirObj = null;
    		while(subDirIter.hasNext()) {
    			DirectoryObject subDir = subDirIter.next();
    			if(subDir.getFileName().equalsIgnoreCase(str))
    			{
    				dirObj = subDir;
    				break;
    			}
    		}
    	}
    	return dirObj;
	}
	
    public void valueForPathChanged(TreePath treePath, Object newValue) {
    
    	DirectoryObject dirObj = getDirObjectForPath(treePath, true);
    	
    	if(dirObj == null || newValue == null)
    		return;
    	
    	String str = newValue.toString().trim();
   		// Refuses the rename when a file or directory with the new name already exists beside this
   		// one. Top-level series have no parent, so they skip this check.
   		if(dirObj.getParent() != null) {
			File f = new File(dirObj.getParent().getFullPath(), str);
			if(f.exists()) {
				JOptionPane.showMessageDialog(m_mainFrame,
						"Cannot rename as a directory or file with the following name already exists:\n"
						+ f.getAbsolutePath(), "J Photo-Explorer", JOptionPane.WARNING_MESSAGE);
				return;
			}
    	}
    	
		// The frame is told about the rename before the directory object itself takes the new name
		// and its series is saved.
		if(m_mainFrame != null) {
			m_mainFrame.renameExportedFiles(dirObj, null, str);
		}

    	dirObj.setFileName(str, true);

		try {
			m_seriesContainer.saveSeries(dirObj, true);
		} catch (PersistException pe) {
			JOptionPane.showMessageDialog(m_mainFrame, pe.getMessage(), "J Photo-Explorer", JOptionPane.ERROR_MESSAGE);
		}
    	m_mainFrame.getDirContentsPanel().refresh();
	}
}
