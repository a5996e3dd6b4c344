/*
 * Opens the directory context menu at the pointer when either a press or a release is the
 * platform's popup trigger, because platforms differ on which of the two events is the trigger.
 */
package com.gartelin.photo.ui.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class DirTreeMouseListener extends MouseAdapter {
	private DirTreePanel m_parentPanel;

	public DirTreeMouseListener(DirTreePanel parentPanel)
	{
		m_parentPanel = parentPanel;
	}

	public void mousePressed(MouseEvent e)
	{
		if(e.isPopupTrigger())
			m_parentPanel.showDirContextMenu(e.getX(), e.getY());
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if(e.isPopupTrigger())
			m_parentPanel.showDirContextMenu(e.getX(), e.getY());
	}
}
