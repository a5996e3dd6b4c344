package com.gartelin.photo.ui.panel.contents;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.ui.ImageHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 *  Timer listener that refreshes the contents table when new images are available
 */
class ImageTimerTask implements ActionListener {

    private ContentsTableModel m_model;
    private ImageHolder m_imgHolder;

    public ImageTimerTask(ContentsTableModel model, ImageHolder imgHolder) {
        m_model = model;
        m_imgHolder = imgHolder;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // A repaint happens only when images were produced since the last tick. The selection is
        // saved first and restored afterwards, because fireTableDataChanged clears it.
        if (m_imgHolder.hasNewImages()) {
            List<AbstractFSObject> fileObjs = null;
            if (m_model.m_parentComponent != null) {
                // Save selection before updating model
                fileObjs = m_model.m_parentPanel.getSelectedFiles();
            }
            // Update model (i.e. view)
            m_model.fireTableDataChanged();
            // restore selection after update as it was messed-up
            if (m_model.m_parentComponent != null && fileObjs != null && !fileObjs.isEmpty()) {
                m_model.m_parentPanel.selectCurrentFiles(false, fileObjs);
            }
        }
        //If all images are built, we stop the timer
        if (m_imgHolder.hasAllImages() && m_model.m_timer != null) {
            m_model.m_timer.stop();
        }
    }
}
