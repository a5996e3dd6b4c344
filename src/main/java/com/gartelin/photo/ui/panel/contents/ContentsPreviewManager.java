package com.gartelin.photo.ui.panel.contents;

import com.gartelin.photo.AppInfo;
import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.settings.Settings;
import com.gartelin.photo.ui.dialog.ExportedImageViewDialog;
import com.gartelin.photo.webexport.ExportFactory;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Renders the current directory as an HTML page in the pane and handles clicks on its links:
 * switching between main and index images, entering a sub-group, and opening an exported image.
 */
public class ContentsPreviewManager
                implements HyperlinkListener {
    /** Configuration setting:
     *  File list: show main images instead of the index images.
     *  (boolean) */
    public static final String PREVIEW_MAIN_IMAGES =
                    "contents.preview.main_images";

    /** Tag within the description of a group, that is replaced with
     * all sub-groups (= directories). */
    private static final String TAG_SUB_GROUP_LIST = "<sub-group-list>";

    /** Tag within the description of a group, that is replaced with
     * all files of a group. */
    private static final String TAG_FILE_LIST = "<file-list>";

    /** Number of columns to be used in the table in the "index" view. */
    private static final int NUM_INDEX_COLS = 3;

    /** Number of columns to be used in the table in the "main" view. */
    private static final int NUM_MAIN_COLS = 2;

    /** Parent ContentsPanel */
    private ContentsPanel m_parentPanel;

    /** 'Document viewer' for the HTML field */
    private JEditorPane m_htmlView;

    /** The directory whose contents will be displayed */
    private DirectoryObject m_currentDirectory;

    /** Indicates whether the 'Preview' mode is currently active */
    private boolean m_bIsActive;

    /** Indicates whether the 'Preview' mode needs a refresh. This flag is
     * only taken into account if m_bIsActive is true. */
    private boolean m_bNeedRefresh;

    /** If TRUE, show main images instead of index images */
    private boolean m_bShowMainImages;

    /** Maps link targets to the objects the user can navigate to.
     *  Key: URL of a main image or "#dir:" link, value: the corresponding
     *  FileObject or DirectoryObject */
    private Map<Object,AbstractFSObject> m_imageMap;


    /** Flags for the 'part of the file list' loop */
    private static final int SHOW_NOTHING = 0, SHOW_SUBDIRS = 1, SHOW_FILES = 2;



    /** Constructor.
     * @param parentPanel the parent ContentsPanel.
     * @param htmlView The JEditorPane (HTML view) */
    public ContentsPreviewManager(ContentsPanel parentPanel,
                                  JEditorPane htmlView)
    {
        m_parentPanel = parentPanel;
        m_htmlView = htmlView;

        m_currentDirectory = null;
        m_bIsActive = false;
        m_bNeedRefresh = false;
        m_bShowMainImages = false;
        m_imageMap = new HashMap<>();

        m_htmlView.setContentType("text/html");
        // The pane must be non-editable, otherwise JEditorPane does not deliver hyperlink events
        // to the listener registered below.
        m_htmlView.setEditable(false);

        m_htmlView.addHyperlinkListener(this);
    }


    /** Change the current directory that will be displayed.
     * @param currentDir the current directory or null */
    public void setCurrentDirectory(DirectoryObject currentDir)
    {
        m_currentDirectory = currentDir;
        // While the preview is inactive nothing is rendered here. setActive(true) rebuilds the
        // page later.
        m_bNeedRefresh = true;

        refresh();
    }


    /** Makes the 'Preview' mode active or inactive. Should only be called
     * if the 'Preview' mode really becomes active or not.
     * @param bActive if true, the 'Preview' mode is becoming active. */
    public void setActive(boolean bActive)
    {
        m_bIsActive = bActive;
        if (m_bIsActive) {
            // Update contents, since something might have changed while
            // the preview mode was inactive.
            m_bNeedRefresh = true;
            refresh();
        }
    }


    /** Update the contents of the HTML view. */
    public void refresh()
    {
        // Rendering happens only while the preview is active and something has changed. Callers
        // set m_bNeedRefresh and then call refresh.
        if (!m_bIsActive || !m_bNeedRefresh) {
            return;
        }

        // Cleared up front. Later calls return at once until a caller sets the flag again.
        m_bNeedRefresh = false;

        if (m_currentDirectory == null) {

            // With no directory selected, the application information page is shown instead.
            m_htmlView.setText(showOff());
            // Puts the caret at the start so the view shows the top of the new page.
            m_htmlView.select(0, -1);

            return;
        }
        URL styleSheetURL = getClass().getClassLoader()
                        .getResource("images/styles.css");

        // Show the contents of the current directory.
        StringBuffer html = new StringBuffer(10000);
        html.append("<html><head><title>HTML Preview</title>\n");
        // The stylesheet link is written only if the resource was found.
        if (styleSheetURL != null)
            html.append("<link rel='stylesheet' type='text/css' href='")
                            .append(styleSheetURL.toExternalForm())
                            .append("'>\n");
        html.append("</head>\n")
            .append("<body>\n");

        // Show title and short description about the content
        html.append("<h1><font color='#999999'>Contents of ");
        // A directory without a parent is the top level and is labelled a series, otherwise a
        // group.
        if (m_currentDirectory.getParent() == null)
            html.append("series");
        else
            html.append("group");
        html.append("</font> <font color='#D32C58'>")
            .append(m_currentDirectory.getTitle(true))
            .append("</font></h1>\n");

        // If there are exported files: Show option to switch from 'Main'
        // to 'Index' view and vice versa. Else: show message.
        boolean bHaveExportedFiles = false;
        // The toggle between main and index images is offered only if at least one file is marked
        // for export.
        Iterator<FileObject> iter = m_currentDirectory.getFileIterator();
        while (iter.hasNext()) {
            FileObject fileObj = iter.next();
            if (fileObj.isToExport()) {
                bHaveExportedFiles = true;
                break;
            }
        }

        if (bHaveExportedFiles) {
            html.append("<p><font color='#999999'>");

            if (m_bShowMainImages) {
                html.append("The following shows all main images.</font>")
                    .append(" <a href='#index'><b>Show index images</b>.</a>");
            } else {
                html.append("The following shows all index images.</font>")
                                .append(" <a href='#main'>")
                                .append("<b>Show main images</b>.</a>");
            }
            html.append("</p>\n");
        }

        // Link targets are rebuilt on every render, so only links on the current page resolve.
        m_imageMap.clear();
        if (showDirOverview(html))
            showAllFiles(html);

        if (!bHaveExportedFiles) {
            html.append("<p>&nbsp;</p><h2><font color='#999999'>")
                            .append("There are ")
                            .append("no exported files in this group.")
                            .append("</font></h2>\n");
        }

        html.append("</body></html>");

        m_htmlView.setText(html.toString());
        m_htmlView.select(0, -1);
    }



    /** Shows an overview of the name and title of all contents.
     *
     * @param html this is where the HTML gets written to.
     * @return true if the files still need to be shown afterwards, false if
     *         they were already shown or there is no current directory.
     */
    private boolean showDirOverview(StringBuffer html)
    {
        if (m_currentDirectory == null)
            return false;

        boolean bShowFiles = true;
        boolean bShowSubDirs = true;

        String desc = m_currentDirectory.get("description");
        if (desc != null  &&  desc.length() > 0)
        {
            String descBegin, descMiddle, descEnd = "";
            int firstOp = SHOW_NOTHING, secondOp = SHOW_NOTHING;
            final int posSubGroups, posFiles;


            // Image URLs are rewritten before the tag positions are searched, because the rewrite
            // lengthens the string and would shift those positions.
            desc = processImgElements(desc);

            // Only the first occurrence of each tag is used. A later duplicate stays in the text
            // as it is.
            posSubGroups = desc.indexOf(TAG_SUB_GROUP_LIST);
            posFiles = desc.indexOf(TAG_FILE_LIST);
            if (posSubGroups < 0  &&  posFiles < 0)
            {
                descBegin = desc;
                descMiddle = "";
            }
            else if (posFiles < 0)
            {
                descBegin = desc.substring(0, posSubGroups).trim();
                descMiddle
                        = desc.substring(posSubGroups+TAG_SUB_GROUP_LIST.length());
                firstOp = SHOW_SUBDIRS;
            }
            else if (posSubGroups < 0)
            {
                descBegin = desc.substring(0, posFiles).trim();
                descMiddle = desc.substring(posFiles+TAG_FILE_LIST.length()).trim();
                firstOp = SHOW_FILES;
            }
            else
            {
                final int pos1, len1, pos2, len2;

                if (posSubGroups < posFiles)
                {
                    pos1 =posSubGroups; len1 = TAG_SUB_GROUP_LIST.length();
                    pos2 =posFiles    ; len2 = TAG_FILE_LIST.length();
                    firstOp = SHOW_SUBDIRS;
                    secondOp = SHOW_FILES;
                }
                else
                {
                    pos1 =posFiles    ; len1 = TAG_FILE_LIST.length();
                    pos2 =posSubGroups; len2 = TAG_SUB_GROUP_LIST.length();
                    firstOp = SHOW_FILES;
                    secondOp = SHOW_SUBDIRS;
                }
                descBegin = desc.substring(0, pos1).trim();
                descMiddle = desc.substring(pos1+len1, pos2)
                                .trim();
                descEnd = desc.substring(pos2+len2).trim();
            }

            // Blank lines in the description become paragraph breaks.
            String repl = "</p>\n<p>";

            html.append("<p>");
            html.append(descBegin.replaceAll("\n\n", repl)).append("\n");

            if (firstOp == SHOW_SUBDIRS)
            {
                showAllSubDirectories(false, html);
                bShowSubDirs = false;
            }
            else if (firstOp == SHOW_FILES)
            {
                showAllFiles(html);
                bShowFiles = false;
            }

            if (descMiddle.length() > 0)
                html.append(descMiddle.replaceAll("\n\n", repl)).append("\n");

            if (secondOp == SHOW_SUBDIRS)
            {
                showAllSubDirectories(false, html);
                bShowSubDirs = false;
            }
            else if (secondOp == SHOW_FILES)
            {
                showAllFiles(html);
                bShowFiles = false;
            }

            if (descEnd.length() > 0)
                html.append(descEnd.replaceAll("\n\n", repl)).append("\n");

            html.append("</p>\n");
        }

        // Sub-groups not placed inline are listed afterwards under a heading.
        if (bShowSubDirs)
            showAllSubDirectories(true, html);

        // False tells refresh that the files were already placed inline and must not be listed
        // again.
        return bShowFiles;
    }


    /** Processes all &lt;img&gt; elements within a description string
     * of a group and replaces relative URLs (img source) with absolute URLs
     * that point to the export directory.
     * @param descStr the description string of a group
     * @return the description with absolute image URLs
     */
    private String processImgElements(String descStr)
    {
        URL exportDirUrl;

        // If the export directory setting cannot be turned into a URL, the description is used
        // unchanged.
        try {
            exportDirUrl = (new File(m_parentPanel.getFrame()
                            .getSettings().get("export.dir")))
                            .toURI().toURL();
        }
        catch (Exception exc) {
            return descStr;
        }

        StringBuffer sb = new StringBuffer(descStr.length()+222);
        int i = 0, index;

        // For each "src=", spaces and tabs are skipped and the next character, the opening quote,
        // is copied. Unless the value then starts with '/', the export directory URL and a slash
        // are inserted in front of it, so src='a.jpg' points into the export directory.
        while ((index = descStr.indexOf("src=", i)) >= 0)
        {
            sb.append(descStr.substring(i, index+4));
            i = index+4;

            while (i < descStr.length()  &&
                   (descStr.charAt(i) == ' '  ||  descStr.charAt(i) == '\t'))
                ++i;

            sb.append(descStr.charAt(i++));

            if (descStr.charAt(i) != '/')
                sb.append(exportDirUrl.toExternalForm()).append('/');
        }
        // i stays 0 only when no "src=" was found, so the original string is returned.
        if (i == 0)
            return descStr;
        sb.append(descStr.substring(i));
        return sb.toString();
    }


    /** Adds the names and titles of all sub-directories of a group.
     *
     * @param bWithHeading if true, show heading if needed.
     * @param html this is where the HTML gets written to.
     */
    private void showAllSubDirectories(boolean bWithHeading,
                                       StringBuffer html)
    {
        if (m_currentDirectory == null
                        ||  m_currentDirectory.getSubDirCount() == 0)
            return;

        boolean bHaveDir = false;
        URL arrowURL = getClass().getClassLoader()
                        .getResource("images/nav-arrow.gif");
        // Entries collect in a separate buffer, so neither the heading nor an empty paragraph is
        // written when no sub-directory is marked for export.
        StringBuffer sb = new StringBuffer(1000);
        DirectoryObject dirObj;
        String link;

        sb.append("<p>\n");

        Iterator<DirectoryObject> iter;
        iter = m_currentDirectory.getSubDirIterator();
        while (iter.hasNext()) {
            dirObj = iter.next();
            // Only sub-directories marked for export are listed.
            if (!dirObj.isToExport())
                continue;

            sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
                            .append("<img src='")
                            .append(arrowURL.toExternalForm()).append("'>");

            // This "#dir:" text is the map key that hyperlinkUpdate looks up.
            link = "#dir:" + dirObj.getFileName();
            m_imageMap.put(link, dirObj);

            sb.append("&nbsp;&nbsp;<a href='")
                            .append(link).append("'><b>")
                            .append(dirObj.getTitle(true))
                            .append("</b></a><br>\n");

            bHaveDir = true;
        }

        sb.append("</p>\n");

        if (bHaveDir) {
            if (bWithHeading)
                html.append("<h2>Sub Groups</h2>\n");
            html.append(sb);
        }
    }


    /** Adds all files to the output.
     *
     * @param html this is where the HTML gets written to.
     */
    private void showAllFiles(StringBuffer html)
    {
        String tag;
        int i = 0, numColumns;
        boolean bIsFirstRow = true, bNewRowBefore = false;

        // Main images get two columns only when the view is at least 1000 pixels wide, otherwise
        // one. Index images always use three.
        if (m_bShowMainImages) {
            if (m_htmlView.getWidth() >= 1000)
                numColumns = NUM_MAIN_COLS;
            else
                numColumns = 1;
        }
        else
            numColumns = NUM_INDEX_COLS;

        html.append("<table border='0' cellpadding='8' cellspacing='8'>\n");

        Iterator<FileObject> iter;
        iter = m_currentDirectory.getFileIterator();
        while (iter.hasNext()) {
            FileObject fileObj = iter.next();
            if (!fileObj.isToExport())
                continue;

            // A separator or reference that would land mid-row closes the open row first, so it
            // starts at the left edge. bNewRowBefore then makes the next cell open a fresh row
            // even though i is not a multiple of numColumns.
            if ((fileObj.isSeparator()  ||  fileObj.isReference())
                            &&  i%numColumns != 0)
            {
                bNewRowBefore = true;
                if (!bIsFirstRow)
                    html.append(" </tr>\n");
            }

            // A failure for one file puts the exception text in its cell instead of aborting the
            // whole page.
            try {
                tag = showOneFile(fileObj);
            }
            catch (Exception exc) {
                tag = exc.toString();
            }

            // A new row opens for the first cell, after a separator or reference forced a break,
            // or when the column counter reaches a multiple of numColumns. With 3 columns, cells
            // 0, 3 and 6 open rows.
            if (bIsFirstRow  ||  bNewRowBefore  ||  i%numColumns == 0)
            {
                html.append(" <tr>\n");
                bNewRowBefore = false;
            }

            if (fileObj.isReference())
            {
                html.append("  <td colspan='"+numColumns+"'>")
                                .append(tag)
                                .append("</td>\n");
            }
            else
            {
                html.append("  <td width='33%' valign='bottom' nowrap>")
                                .append(tag)
                                .append("</td>\n");
            }

            ++i;
            // A reference spans every column, so the counter jumps to numColumns and the row is
            // closed right after it.
            if (fileObj.isReference())
                i = numColumns;

            // A row closes when it is full or at the iterator's last file.
            if (i%numColumns == 0  ||  !iter.hasNext())
                html.append(" </tr>\n");

            bIsFirstRow = false;
        }

        html.append("</table>\n\n");
    }


    /** Adds information about a single file to the output.
     *
     * @param fileObj the file object
     *
     * @return the generated HTML text.
     */
    private String showOneFile(FileObject fileObj) throws Exception
    {
        if (fileObj.isSeparator())
        {
            return "<hr noshade size='1' width='22%' color='#666666'>";
        }
        else if (fileObj.isReference())
        {
            String tag = "<p>";
            if (fileObj.get("href").length() > 0)
            {
                tag += "<a href='"+fileObj.get("href")
                                +"'><b>"+fileObj.getTitle(true)+"</b></a>"
                                +"<br>\n";
            }
            return tag + fileObj.get("description")+"</p>\n";
        }
        else if (fileObj.getFileType() != FileObject.TYPE_IMAGE_PREVIEW)
        {
            // Not a photo: show title and description only
            return "<p><b>"+fileObj.getTitle(true)+"</b><br>\n"
                    + fileObj.get("description")+"</p>\n";
        }

        File[] exportedFiles;
        exportedFiles = ExportFactory.getExport(
                        m_parentPanel.getFrame().getSettings(),
                        m_parentPanel.getFrame().getSeriesContainer(),
                        m_parentPanel)
                        .getExportedFiles(fileObj);
        // Index 0 holds the main image and index 1 the index image. Both must exist for a picture
        // to be shown.
        if (exportedFiles == null  ||  exportedFiles.length < 2
                        ||  exportedFiles[0] == null
                        ||  exportedFiles[1] == null)
            return "<p><b>"+fileObj.getTitle(true)+"</b><br>"
                            +"There are no exported files."
                            +"</p>\n";

        URL mainFileUrl = exportedFiles[0].toURI().toURL();
        // In main view the thumbnail shown is the main image itself.
        URL indexFileUrl = (m_bShowMainImages)
                ? mainFileUrl
                : exportedFiles[1].toURI().toURL();

        // Registers the main image URL so that a click on it opens the image dialog for this file.
        m_imageMap.put(mainFileUrl, fileObj);

        String indexSize = "--", mainSize = "--";
        long len;

        if (exportedFiles[0] != null) {
            // Sizes use integer division by 1024, so 1536 bytes shows "1 KB" and anything under
            // 1024 bytes shows "--".
            len = (exportedFiles[0].length()/1024);
            if (len > 0)
                mainSize = Long.toString(len) + " KB";
        }
        if (exportedFiles[1] != null) {
            len = (exportedFiles[1].length()/1024);
            if (len > 0)
                indexSize = Long.toString(len) + " KB";
        }

        return "<a href='"+mainFileUrl.toExternalForm()
                        +"'><img src='"+indexFileUrl.toExternalForm()
                        +"' border='0'></a><br>\n"
                        +"<a href='"+mainFileUrl.toExternalForm()
                        +"'><b>"
                        +fileObj.getTitle(true)+"</b></a>"
                        +((m_bShowMainImages) ? " &nbsp; " : "<br>")
                        +"("+"Main: "+mainSize+", Index: "+indexSize+")\n";
    }


    /** Handle hyperlink events in the HTML view.
     *  @param e HyperlinkEvent */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Only clicks are handled. Mouse enter and exit events are ignored.
        if(e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
            return;

        String desc = e.getDescription();

        if ("#main".equals(desc))
        {
            // E.g. "Show main images"
            m_bShowMainImages = true;
            m_bNeedRefresh = true;
            refresh();
        }
        else if ("#index".equals(desc))
        {
            // E.g. "Show index images"
            m_bShowMainImages = false;
            m_bNeedRefresh = true;
            refresh();
        }
        else if (desc != null  &&  desc.startsWith("#dir:"))
        {
            // E.g. change to a sub directory
            DirectoryObject dirObj;
            // Directory links are looked up by their "#dir:" text. An unknown one is ignored.
            dirObj = (DirectoryObject)m_imageMap.get(desc);

            if (dirObj != null)
                m_parentPanel.fireCurrentDirectoryChanged(dirObj);
        }
        else
        {
            // E.g. show one file in 'original sized'
            FileObject fileObj = (FileObject)m_imageMap.get(e.getURL());
            // File links are looked up by URL. Anything not recorded, such as the href of a
            // reference, only produces a warning.
            if (fileObj == null)
            {
                JOptionPane.showMessageDialog(m_parentPanel,
                        "J Photo-Explorer cannot follow this link:\n" + desc,
                        "J Photo-Explorer", JOptionPane.WARNING_MESSAGE);
                return;
            }

            ExportedImageViewDialog dlg = new ExportedImageViewDialog(
                                fileObj,
                                m_parentPanel.getFrame().getSettings(),
                                m_parentPanel.getFrame().getSeriesContainer(),
                                m_parentPanel.getFrame(), true);
            dlg.setVisible(true);
        }
    }


    /** Load saved settings.
     * @param settings application settings */
    public void loadSettings(Settings settings)
    {
        m_bShowMainImages = settings.getBoolean(PREVIEW_MAIN_IMAGES, false);
        // Only marks the view for refresh. The loaded mode appears on the next refresh while the
        // preview is active.
        m_bNeedRefresh = true;
    }


    /** Save settings.
     * @param settings application settings */
    public void saveSettings(Settings settings)
    {
        // Persists the current view mode so that loadSettings can restore it.
        settings.setBoolean(PREVIEW_MAIN_IMAGES, m_bShowMainImages);
    }


    /** Returns an HTML text containing information about this application.
     * @return the HTML page */
    private String showOff()
    {
        StringBuffer html = new StringBuffer(900);
        URL styleSheetURL = getClass().getClassLoader()
                        .getResource("images/styles.css");
        URL appLogoURL = getClass().getClassLoader()
                        .getResource("images/jp-logo.jpg");

        html = new StringBuffer(10000);
        html.append("<html><head><title>HTML Preview</title>\n");
        if (styleSheetURL != null)
            html.append("<link rel='stylesheet' type='text/css' href='")
                            .append(styleSheetURL.toExternalForm())
                            .append("'>\n");
        html.append("</head>\n")
            .append("<body>\n");

        html.append("<table border='0' cellpadding='0' cellspacing='0' ")
                        .append("width='95%'>\n")
            .append("<tr><td height='95%' align='center'>\n");


        html.append("<table border='0' cellpadding='0' cellspacing='0'>\n")
                        .append("<tr>")
                        .append("<td height='95%'>\n");
        html.append("<p></p>\n");

        html.append("<h1>").append("J Photo-Explorer").append("</h1>\n");

        html.append("<p><b>Version ")
            .append(AppInfo.getVersionString())
            .append("</b><br>")
            .append(AppInfo.getBuildDate(false))
            .append("</b></p>");
        if (appLogoURL != null) {
            html.append("<p><img src='")
                            .append(appLogoURL.toExternalForm())
                            .append("'></p>\n");
        }

        html.append("<p>Copyright \u00a9 ").append(2014)
                        .append(" by Jane Example</p>");

        html.append("</td></tr>\n")
            .append("</table>");

        html.append("</td></tr>\n")
            .append("</table>");

        html.append("</body>\n</html>");

        return html.toString();
    }
}
