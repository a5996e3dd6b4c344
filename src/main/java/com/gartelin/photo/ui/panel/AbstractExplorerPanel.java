/*
 * Base panel for the explorer's panes. It holds the owning frame, a title component that starts in
 * inactive colours, the current directory, the current selection of file-system objects, and a
 * list of change listeners. Subclasses update the directory or selection through the setters,
 * which only store values and notify no one. They then call the fire methods, which pass this
 * panel as the source to each registered listener in registration order.
 */
package com.gartelin.photo.ui.panel;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.ui.ExplorerMainFrame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public abstract class AbstractExplorerPanel extends JPanel implements IExplorerPanel {
	private ExplorerMainFrame m_frame;
	private PanelTitleComponent m_panelTitleComponent;
	private List<IExplorerPanelChangeListener> m_changeListeners;

	private DirectoryObject m_currentDirectory;
	private List<AbstractFSObject>	m_currentFsObjects;
	
	public AbstractExplorerPanel(ExplorerMainFrame frm, String initialTitleText)
	{
		m_frame = frm;
		m_panelTitleComponent = new PanelTitleComponent(initialTitleText);
		m_panelTitleComponent.setInactiveColors();
		
		// Listeners live in a plain list: adding the same listener twice makes it receive every
		// event twice, and remove takes out only its first entry.
		m_changeListeners = new ArrayList<IExplorerPanelChangeListener>(2);
		
		m_currentDirectory = null;
		m_currentFsObjects = null;
	}

	@Override
	public JPanel getRootComponent() {
		return this;
	}
	
	public PanelTitleComponent getTitleLabel() {
		return m_panelTitleComponent;
	}
	
	public ExplorerMainFrame getFrame() {
		return m_frame;
	}
	
	public void addChangeListener(IExplorerPanelChangeListener listener)
	{
		m_changeListeners.add(listener);
	}

	public void removeChangeListener(IExplorerPanelChangeListener listener)
	{
		m_changeListeners.remove(listener);
	}

	public void setTitle(String title)
	{
		// A null or empty title is replaced by a single space, so the title component never
		// receives empty text.
		m_panelTitleComponent.setText(((title == null) || title.length() == 0) ? " " : title);
	}
	
	@Override
	public void setActiveColors() {
		m_panelTitleComponent.setActiveColors();
	}
	
	@Override
	public void setInactiveColors() {
		m_panelTitleComponent.setInactiveColors();
	}

	public DirectoryObject getCurrentDirectory()
	{
		return m_currentDirectory;
	}

	@Override
	public void setCurrentDirectory(DirectoryObject currentDirectory) {
		m_currentDirectory = currentDirectory;
	}

	public List<AbstractFSObject> getCurrentFSObjects()
	{
		return m_currentFsObjects;
	}

	@Override
	public void setCurrentFSObjects(List<AbstractFSObject> currentFsObjects) {
		m_currentFsObjects = currentFsObjects;
	}
	
	@Override
	public void setCurrentFSObject(AbstractFSObject fsObj) {
		// Wraps the one object in a new one-element list. A null argument gives a list holding one
		// null, not a null list.
		List<AbstractFSObject> objs = new ArrayList<AbstractFSObject>(1);
		objs.add(fsObj);
		setCurrentFSObjects(objs);
	}

	/**
	 * Storing and announcing are separate steps: callers normally set the current directory and
	 * then fire, and the fire methods do not change stored state.
	 */
	public void fireCurrentDirectoryChanged(DirectoryObject currentDirObj)
	{
		Iterator<IExplorerPanelChangeListener> iter = m_changeListeners.iterator();
		while(iter.hasNext())
			iter.next().onCurrentDirectoryChanged(this, currentDirObj);
	}
	
	public void fireSelectionChanged(List<AbstractFSObject> currentFsObjects)
	{
		Iterator<IExplorerPanelChangeListener> iter = m_changeListeners.iterator();
		while(iter.hasNext())
			iter.next().onSelectionChanged(this, currentFsObjects);
	}

	public void firePropertiesChanged(AbstractFSObject fsObj)
	{
		Iterator<IExplorerPanelChangeListener> iter = m_changeListeners.iterator();
		while(iter.hasNext())
			iter.next().onPropertiesChanged(this, fsObj);
	}
}
