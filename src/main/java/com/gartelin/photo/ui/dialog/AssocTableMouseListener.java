/*
 * Treats a double-click (click count above one) on the associate table as pressing the owning
 * AssociateDialog's OK button, via invokeOkButtonAction.
 */
package com.gartelin.photo.ui.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class AssocTableMouseListener extends MouseAdapter {
    private AssociateDialog m_parent;

    public AssocTableMouseListener (AssociateDialog parent) {
        m_parent = parent;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() > 1) {
            m_parent.invokeOkButtonAction();
        }
    }
}
