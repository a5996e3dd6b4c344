/*
 * Table model that lists only the non-reference files of a directory, in four read-only columns:
 * type icon, file name, title and modification time. setCurrentDir and refresh rebuild the
 * filtered list from the directory before calling the superclass. Row lookups made during that
 * superclass call therefore already see the new list.
 */
package com.gartelin.photo.ui.dialog;

import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.ui.ImageHolder;
import com.gartelin.photo.ui.panel.contents.ContentsTableModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class AssociateFileTableModel extends ContentsTableModel {
    private static final String [] s_columnNames = {
        "", "File Name", "Titel", "Modified"
        };
    private static final Class<?> [] s_columnTypes = {
        ImageIcon.class, String.class, String.class, String.class
        };

    /**
     * Filtered rows; this stays null until a directory is set, and in that case the table reports
     * zero rows.
     */
    private List <FileObject> m_files;

    public AssociateFileTableModel (Component parent, ImageHolder imgHolder) {
        super (parent, null, imgHolder);

        // Clears the inherited preview flag, so this table shows no image previews.
        m_bWithImagePreview = false;
        m_files = null;
    }

    /**
     * Copies, in directory order, every file whose isReference is false; e.g. 5 files with 2
     * references give 3 rows, at indexes 0 to 2.
     */
    private void setFileList (DirectoryObject dirObj) {
        int fileCount = dirObj.getFileCount ();

        m_files = new ArrayList <FileObject> (fileCount);

        for (int i = 0; i < fileCount; ++i) {
            FileObject fileObj = dirObj.getFileAt (i);

            if (!fileObj.isReference ()) {
                m_files.add (fileObj);
            }
        }
    }

    @Override
    public void setCurrentDir (DirectoryObject currentDir) {
        setFileList (currentDir);
        super.setCurrentDir (currentDir);
    }

    @Override
    public void refresh () {
        // Uses the directory held by the superclass, so setCurrentDir must have been called first.
        setFileList (m_currentDir);
        super.refresh ();
    }

    @Override
    public int getColumnCount () {
        return s_columnNames.length;
    }

    @Override
    public String getColumnName (int index) {
        return s_columnNames [index];
    }

    @Override
    public Class<?> getColumnClass (int index) {
        return s_columnTypes [index];
    }

    @Override
    public boolean isCellEditable (int row, int column) {
        return false;
    }

    @Override
    public int getRowCount () {
        return (m_files != null ? m_files.size () : 0);
    }

    /**
     * Returns null for any index outside 0..size-1, or before a list exists; getValueAt turns that
     * null into an empty cell.
     */
    public FileObject getFileAt (int index) {
        if (m_files != null && index >= 0 && index < m_files.size ()) {
            return m_files.get (index);
        }
        return null;
    }

    @Override
    public Object getValueAt (int row, int column) {
        FileObject fe = getFileAt (row);

        if (fe == null) return "";

        switch (column) {
        case 0:
            return getTypeImage (fe);
        case 1:
            return fe.getFileName ();
        case 2:
            // Separator entries show a dashed line in the title column instead of their title.
            if (fe.isSeparator ()) {
                return "---------";
            }
            return fe.getTitle(true);
        case 3:
            return fe.getModDateTimeString (true);
        }
        return "";
    }
}
