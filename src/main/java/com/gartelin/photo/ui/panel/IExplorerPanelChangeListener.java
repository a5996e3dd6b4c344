package com.gartelin.photo.ui.panel;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;

import java.util.List;

/**
 * <p><b>Title:</b><br>
 * IExplorerPanelChangeListener
 * <hr>
 * <p><b>Description:</b><br>
 * Callback interface to inform a client about changes
 * that a specific explorer panel has changed or withstood.
 */
public interface IExplorerPanelChangeListener
{
    /**
     * Called when the current directory in this panel has
     * changed
     * @param panel The panel which has changed
     * @param dirObj The new current directory
     */
    public void onCurrentDirectoryChanged(IExplorerPanel panel, DirectoryObject dirObj);

    /**
     * Called when the file selection in this panel has
     * changed.
     * @param panel The panel which has changed
     * @param newSelectedObjects The new selection
     */
    public void onSelectionChanged(IExplorerPanel panel, List<AbstractFSObject> newSelectedObjects);

    /**
     * Called when the file structure in this panel has
     * changed (add, delete, rename)
     * @param panel The panel which has changed
     * @param dirObj The directory whose structure has changed
     */
    public void onStructureChanged(IExplorerPanel panel, DirectoryObject dirObj);

    /**
     * Called when the properties in this panel has
     * changed
     * @param panel The panel which has changed
     * @param fsObj The object whose properties have changed
     */
    public void onPropertiesChanged(IExplorerPanel panel, AbstractFSObject fsObj);
}
