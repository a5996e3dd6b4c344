package com.gartelin.photo.ui.panel.contents;

import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.ui.ImageHolder;
import com.gartelin.photo.ui.panel.DirTreeModel;
import com.gartelin.photo.webexport.ExportException;
import com.gartelin.photo.webexport.ExportFactory;
import com.gartelin.photo.webexport.IWebExport;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 *  This class is the table model for the ContentsPanel objects
 */
public class ContentsTableModel extends AbstractTableModel {

    /**
     * Column order fixes the indices used by getValueAt, isCellEditable and setValueAt: 0 image, 1
     * name, 2 title, 3 modified date, 4 export flag. This array and s_columnTypes must keep the
     * same length and order.
     */
    private static final String[] s_columnNames = {"Image", "Name", "Title", "Modified", "Export"};
    /**
     * Declaring Boolean for column 4 lets JTable show and edit the export flag as a check box, and
     * ImageIcon lets column 0 render as an icon.
     */
    private static final Class<?>[] s_columnTypes = {ImageIcon.class, String.class, String.class, String.class, Boolean.class};

    public Component m_parentComponent;
    public ContentsPanel m_parentPanel;
    public Timer m_timer;

    protected JTree m_dirTree;
    protected DirTreeModel m_dirTreeModel;
    protected ImageHolder m_imgHolder;
    protected DirectoryObject m_currentDir = null;
    protected boolean m_bWithImagePreview;

    /**
     *  @param parent  Parent UI object
     *  @param parentPanel  The contents panel owning this model
     *  @param imgHolder  The holder providing the type and preview images
     */
    public ContentsTableModel(Component parent, ContentsPanel parentPanel, ImageHolder imgHolder) {
        m_parentComponent = parent;
        m_parentPanel = parentPanel;
        m_imgHolder = imgHolder;
        m_dirTree = null;
        m_dirTreeModel = null;
        m_bWithImagePreview = true;
        m_timer = null;
    }

    /**
     * The tree's model must be a DirTreeModel, or the cast throws ClassCastException. A null tree
     * clears the model, so later directory changes notify no tree.
     */
    public void setDirTree(JTree dirTree) {
        m_dirTree = dirTree;
        if (m_dirTree != null) {
            m_dirTreeModel = (DirTreeModel) m_dirTree.getModel();
        } else {
            m_dirTreeModel = null;
        }
    }

    /**
     *  Sets the current directory shown in this list
     *  @param currentDir  The DirectoryObject whose contents must be displayed
     */
    public void setCurrentDir(DirectoryObject currentDir) {
        // Loading for the previous directory is stopped before the change event. The repaint that
        // follows calls getTypeImage, which restarts the timer for the new directory.
        m_currentDir = currentDir;

        // First, stop any background task in progress
        m_imgHolder.stopBackgroundImageLoading();
        if (m_timer != null) {
            m_timer.stop();
        }

        // An event built from only the source tells listeners that every row may have changed,
        // including the row count.
        TableModelEvent evt = new TableModelEvent(this);
        fireTableChanged(evt);
    }

    /**
     *  Refreshes the contents of this model
     */
    public void refresh() {
        TableModelEvent evt = new TableModelEvent(this);
        fireTableChanged(evt);
    }

    /**
     *  Returns the number of columns in the model
     */
    @Override
    public int getColumnCount() {
        return s_columnNames.length;
    }

    /**
     *  Returns the name of the column specified as parameter
     *  @param index  The index of the column for which the name is desired
     */
    @Override
    public String getColumnName(int index) {
        return s_columnNames[index];
    }

    /**
     *  Returns the class of the elements in the column specified as parameter
     *  @param index  The index of the column for which the class is desired
     */
    @Override
    public Class<?> getColumnClass(int index) {
        return s_columnTypes[index];
    }

    /**
     *  Returns the image icon for the table cell corresponding to the file system object
     *  specified as parameter
     *  @param fsObj   The file system object
     */
    public ImageIcon getTypeImage(AbstractFSObject fsObj) {
        // This runs on each paint of column 0. While previews are incomplete, the one-second timer
        // is created once and restarted whenever it has stopped, so ImageTimerTask can repaint as
        // images arrive.
        ImageIcon icon = m_imgHolder.getTypeImage(fsObj, m_bWithImagePreview, "list", 50,
                m_parentComponent, false);
        if (m_bWithImagePreview && !m_imgHolder.hasAllImages()) {
            if (m_timer == null) {
                // ImageTimerTask stops this timer once hasAllImages is true, and setCurrentDir
                // stops it on a directory change.
                m_timer = new Timer(1000, new ImageTimerTask(this, m_imgHolder));
                // 1000 = 1 second
                m_timer.start();
                //Launch background task
            } else {
                if (!m_timer.isRunning()) {
                    //Launch background task
                    m_timer.start();
                }
            }
        }
        return icon;
    }

    /**
     *  Returns the number of rows in the model
     */
    @Override
    public int getRowCount() {
        // Rows list the subdirectories first, then the files. The table is empty while no
        // directory is set.
        return m_currentDir != null ? m_currentDir.getSubDirCount() + m_currentDir.getFileCount() : 0;
    }

    /**
     *  Returns the FSObject whose row index is given as parameter
     *  @param rowIndex  The index of the object whose FSObject is desired
     */
    public AbstractFSObject getFSObjectAt(int rowIndex) {
        // Out-of-range rows give null instead of throwing, which getValueAt and isCellEditable
        // turn into an empty or read-only cell.
        if (m_currentDir == null || rowIndex < 0 || rowIndex >= getRowCount()) {
            //rowIndex can be equal to size when reaching end of list
            return null;
        }
        // With 3 subdirectories, row 2 is subdirectory 2 and row 4 is file 1.
        int dirCount = m_currentDir.getSubDirCount();
        if (rowIndex < dirCount) {
            return m_currentDir.getSubDirAt(rowIndex);
        } else {
            return m_currentDir.getFileAt(rowIndex - dirCount);
        }
    }

    /**
     *  Returns the row index of the file system object specified as parameter
     *  @param fsObj  The file system object whose index is desired
     */
    public int getIndexOfFSObject(AbstractFSObject fsObj) {
        if (m_currentDir == null) {
            return -1;
        }
        if (fsObj instanceof DirectoryObject) {
            return m_currentDir.getIndexOfSubDir((DirectoryObject) fsObj);
        } else if (fsObj instanceof FileObject) {
            // File indices are shifted by the subdirectory count to match row order. Objects that
            // are not found or are of another type give -1.
            int index = m_currentDir.getIndexOfFile((FileObject) fsObj);
            if (index >= 0) {
                return index + m_currentDir.getSubDirCount();
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     *  Adds the file system object specified as paramater, at the index also specified
     *  as parameter
     *  @param fsObj   The file system object to add
     *  @param rowIndex  The index at which to add the file system object
     */
    public boolean addFSObject(AbstractFSObject fsObj, int rowIndex) {
        if (m_currentDir == null) {
            return false;
        }
        // rowIndex is a table row. For files it becomes a file-list index: with 2 subdirectories,
        // row 5 inserts at file index 3. Directories use the row as is.
        if (fsObj instanceof FileObject) {
            rowIndex -= m_currentDir.getSubDirCount();
        }
        m_currentDir.addChild(fsObj, rowIndex);
        refresh();
        return true;
    }

    /**
     *  Removes the file system object specified as parameter from the current list
     *  @param fsObj   The file system object to remove
     */
    public boolean removeFSObject(AbstractFSObject fsObj) {
        if (m_currentDir == null) {
            return false;
        }
        // Only a file removal refreshes the table and returns true. A subdirectory removal
        // notifies the directory tree instead.
        if (fsObj instanceof FileObject) {
            m_currentDir.removeFile((FileObject) fsObj);
            refresh();
            return true;
        } else if (fsObj instanceof DirectoryObject) {
            m_currentDir.removeSubDir((DirectoryObject) fsObj);
            if (m_dirTreeModel != null) {
                m_dirTreeModel.fireTreeStructureChanged(m_currentDir);
            }
        }
        return false;
    }

    /**
     *  Returns the value of the table cell located at the specified (0-based)
     *  row and column
     *  @param row  The row index
     *  @param column  The column index
     */
    @Override
    public Object getValueAt(int row, int column) {
        // Invalid coordinates yield an empty string rather than an exception.
        if (column < 0 || column >= getColumnCount()) {
            return "";
        }
        AbstractFSObject fsObj = getFSObjectAt(row);
        if (fsObj == null) {
            return "";
        }

        switch (column) {
            case 0:
                return getTypeImage(fsObj);
            case 1:
                return fsObj.getFileName();
            case 2:
                // Separator files show a fixed dashed line in place of a title.
                if (fsObj instanceof FileObject && ((FileObject) fsObj).isSeparator()) {
                    return "-------------------------------";
                } else {
                    return AbstractFSObject.transformAccents(fsObj.getTitle(true), false);
                }
            case 3:
                return fsObj.getModDateTimeString(true);
            case 4:
                return Boolean.valueOf(fsObj.isToExport());
            default:
                return "";
        }
    }

    /**
     *  Determines whether the specified cell can be edited
     *  @param row  The row index of the cell
     *  @param column  The column index of the cell
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        if (m_currentDir == null
                || row < 0 || row >= getRowCount()
                || column < 0 || column >= getColumnCount()) {
            return false;
        }
        AbstractFSObject fsObj = getFSObjectAt(row);
        if (fsObj == null) {
            return false;
        }
        // Separators allow only the export flag to be edited, and references keep their name
        // fixed. The image and modified columns are never editable.
        if (fsObj instanceof FileObject && ((FileObject) fsObj).isSeparator()) {
            return column == 4;
        }
        if (fsObj.isReference() && column == 1) {
            return false;
        }
        return column != 0 && column != 3;
    }

    /**
     *  Modifies the cell located at (row, column) with the value specified as parameter
     *  @param newVal The new value for the cell
     *  @param row  The row index
     *  @param column  The column index
     */
    @Override
    public void setValueAt(Object newVal, int row, int column) {
        if (column < 0 || column >= getColumnCount() || newVal == null) {
            return;
        }
        AbstractFSObject fsObj = getFSObjectAt(row);
        if (fsObj == null) {
            return;
        }

        // Every column works on the trimmed text. Column 4 also accepts a Boolean directly.
        String str = newVal.toString().trim();
        File f;

        switch (column) {
            case 1:
                // The name compare ignores case, so a change of case alone is dropped.
                if (fsObj.isReference() || fsObj.getFileName().equalsIgnoreCase(str)) {
                    return;
                }
                // The rename is refused when a file of the new name already exists in the parent
                // directory.
                if (fsObj.getParent() != null) {
                    f = new File(fsObj.getParent().getFullPath(), str);
                    if (f.exists()) {
                        JOptionPane.showMessageDialog(m_parentComponent,
                                "Cannot rename as a file with the following name already exists:\n"
                                + f.getAbsolutePath(),
                                "J Photo-Explorer", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }

                // Thumbnails and exported files are renamed before setFileName, while fsObj still
                // carries its old name to locate them. Without a parent panel, no renaming happens
                // at all.
                if (m_parentPanel != null) {
                    // rename the corresponding thumbnails or medium-sized images
                    m_imgHolder.renameThumbnails(fsObj, str);
                    //rename the corresponding exported files
                    m_parentPanel.renameExportedFiles(fsObj, null, str);
                    fsObj.setFileName(str, true);
                }

                // If we renamed a directory, the tree must be updated
                if (fsObj instanceof DirectoryObject && m_dirTreeModel != null) {
                    m_dirTreeModel.fireTreeStructureChanged(m_currentDir);
                }
                break;

            case 2:
                if (fsObj instanceof FileObject && ((FileObject) fsObj).isSeparator()) {
                    return;
                }
                fsObj.set("title", str);
                break;

            case 4: // Exported flag
                // For text, a first character of y, t or 1 (any case) means true. Anything else,
                // including empty text, means false.
                boolean bVal = false;
                if (newVal instanceof Boolean) {
                    bVal = ((Boolean) newVal).booleanValue();
                } else if (str.length() > 0) {
                    char ch = str.toLowerCase().charAt(0);
                    if (ch == 'y' || ch == 't' || ch == '1') {
                        bVal = true;
                    }
                }
                fsObj.setToExport(bVal);
                // Clearing the flag of a file deletes both its exported main and index files
                // (EXPORT_ALL). A failure of that deletion is ignored.
                if (!bVal && fsObj instanceof FileObject) {
                    //delete the corresponding exported files (main and index)
                    try {
                        ExportFactory.getExport(m_parentPanel.getFrame().getSettings(),
                                m_parentPanel.getFrame().getSeriesContainer(),
                                m_parentPanel).deleteExportedFiles(fsObj, IWebExport.EXPORT_ALL);
                    } catch (ExportException e) {
                    }
                }
                break;
        }

        // This is reached only after an edit falls through its case. The early returns above leave
        // the directory unmarked and fire no property change.
        m_currentDir.setChanged();
        m_parentPanel.firePropertiesChanged(fsObj);
    }
}
