package com.gartelin.photo.ui.panel;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.settings.Settings;

import java.util.List;

import javax.swing.JPanel;

/**
 * <p><b>Title:</b><br>
 * IExplorerPanel
 * <hr>
 * <p><b>Description:</b><br>
 * The main interface that any view type in the explorer must implement
 */
public interface IExplorerPanel
{
    /**
     * Returns the root component of this panel which is
     * provided in the CENTER section for any type of
     * explorer panel.
     * @return The root component of this panel.
     */
    public JPanel getRootComponent();

    /**
     * Called to setup all necessary components in this
     * panel.
     */
    public void setupComponents();

    /**
     * Load up all internal settings required for this
     * panel from the settings object provided.
     * @param settings The settings this panel should be loaded from
     */
    public void loadSettings(Settings settings);

    /**
     * Save all settings requred for this panel
     * to settings object provided.
     * @param settings The settings to save this panel to
     */
    public void saveSettings(Settings settings);

    /**
     * Add a change listener to this panel to notify
     * various types of changes that are being done
     * in this panel.
     * @param changeListener The change listener to add
     */
    public void addChangeListener(IExplorerPanelChangeListener changeListener);

    /**
     * Remove a change listener to this panel.
     * @param changeListener The change listener to remove
     */
    public void removeChangeListener(IExplorerPanelChangeListener changeListener);

    /**
     * Mark this panel as active
     */
    public void setActiveColors();

    /**
     * Mark this panel as inactive
     */
    public void setInactiveColors();

    /**
     * Set the directory viewed in this panel
     * @param currentDirectory The directory which should be viewed in this panel
     */
    public void setCurrentDirectory(DirectoryObject currentDirectory);

    /**
     * Selects the object in this panel which correspondends to the given
     * file system object. This can be a directory or file within the
     * current directory of the panel.
     * @param object The file system object to select in this panel
     */
    public void setCurrentFSObject(AbstractFSObject object);

    /**
     * Selects the objects in this panel which correspondends to the given
     * file system objects. This can be directories or files within the
     * current directory of the panel.
     * @param objects The file system objects to select in this panel
     */
    public void setCurrentFSObjects(List<AbstractFSObject> objects);

    /**
     * Used to do some save actions that should try to save
     * any changes in various viewers.
     */
    public void saveChanges();
    
    /**
     * Refresh the view in this panel (e.g. reload row data of table ...)
     */
    public void refresh();
}
