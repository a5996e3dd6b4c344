package com.gartelin.photo.ui.panel;

/**
 * <p><b>Title:</b><br>
 * PanelTitleChangeListener
 * <hr>
 * <p><b>Description:</b><br>
 * Notifies a client about selection changes of a PanelTitleComponent
 * between the two states <code>SEL_NORMAL</code> usually used to display
 * a panel for a specific mode and <code>SEL_PREVIEW</code> usually used
 * to display a preview panel of the selected object.
 */
public interface PanelTitleChangeListener
{
    /**
     * Values passed to onTitleSelectionChanged. SEL_PREVIEW means the preview panel has just been
     * shown, and SEL_NORMAL means it has been hidden.
     */
    public static final int SEL_NORMAL = 0;
    public static final int SEL_PREVIEW = 1;

    /**
     * Called by PanelTitleComponent when an item has
     * been selected.
     * @param selType SEL_NORMAL or SEL_PREVIEW
     */
    public void onTitleSelectionChanged(int selType);
}
