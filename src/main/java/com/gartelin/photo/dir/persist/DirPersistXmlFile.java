/*
 * Reads and writes a photo series' metadata as an XML file kept inside the series directory.
 * Loading parses the file and rejects documents that are not series files or that carry the
 * web-export marker. It then walks nested contents elements through readGroup and readDescription,
 * rebuilding DirectoryObject and FileObject children under the series object and filling in their
 * properties. Saving builds a DOM through writeDescription and writeGroupBody, which use the same
 * element and attribute names the reader expects, and serializes it with a Transformer. The same
 * code serves the web export, which drops unexported objects, lowercases names, marks the root so
 * the loader refuses it, and may use its own encoding.
 */
package com.gartelin.photo.dir.persist;

import com.gartelin.photo.AppInfo;
import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.settings.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DirPersistXmlFile extends AbstractDirPersist
{
    // xml element names
    private static final String DEFAULT_NAMESPACE = "http://www.photo-metadata.example/photo/metadata";

    /**
     * The element and attribute names below are shared by the reader and the writer, so renaming
     * one on only one side makes saved files unreadable.
     */
    private static final String ELEM_SERIES = "series";
    private static final String ELEM_GROUP = "group";
    private static final String ELEM_CONTENTS = "contents";
    private static final String ELEM_SEPARATOR = "separator";
    private static final String ELEM_FILE = "file";
    private static final String ELEM_TITLE = "title";
    private static final String ELEM_SUBTITLE = "subtitle";
    private static final String ELEM_LOCATION = "location";
    private static final String ELEM_DESCRIPTION = "description";
    private static final String ELEM_REMARK = "remark";
    private static final String ELEM_PROPERTY = "property";

    // attribute names
    private static final String ATTR_NAME = "name";
    private static final String ATTR_REFERENCE = "is-reference";
    private static final String ATTR_HREF = "href";
    private static final String ATTR_BEGIN_DATE = "begin-date";
    private static final String ATTR_END_DATE = "end-date";
    private static final String ATTR_EXPORT = "export";
    private static final String ATTR_EXPORT_QUALITY = "quality";
    private static final String ATTR_WEB_EXPORTED = "web-exported";

    // encodings
    private String m_saveXmlEncoding;
    /**
     * Encoding for the web export; internalSave picks this or m_saveXmlEncoding by its bForWeb
     * flag and uses it both as the declared XML encoding and for the byte stream.
     */
    private String m_exportXmlEncoding = "ISO-8859-1";

    public DirPersistXmlFile(Settings settings)
    {
        super(settings);

        // Both encodings start as ISO-8859-1 until setEncodings replaces them.
        m_saveXmlEncoding = "ISO-8859-1";
    }

    // ----------------------------------------------------------------------------
    // public interface
    //
    public void setEncodings(String saveXmlEncoding, String exportXmlEncoding)
    {
        // The names are not checked here; an unknown encoding only fails at save time, when the
        // output writer is created, and is then reported as a PersistException.
        m_saveXmlEncoding = saveXmlEncoding;
        m_exportXmlEncoding = exportXmlEncoding;
    }

    // ----------------------------------------------------------------------------
    // abstract implementation
    //
    protected String getMetaDataStoreName(DirectoryObject seriesDirObj, boolean bAbsolute)
    {
        // The file name comes from the directory name: lowercased, spaces turned into hyphens,
        // with a leading underscore and a "-metadata.xml" suffix, so "Summer Trip" gives
        // "_summer-trip-metadata.xml".
        String name = seriesDirObj.getFileName().toLowerCase();
        name = '_' + name.replace(' ', '-') + "-metadata.xml";
        if (!bAbsolute)
        {
            // The relative form prefixes the lowercased directory name with its spaces kept,
            // giving "summer trip" + separator + "_summer-trip-metadata.xml".
            return (seriesDirObj.getFileName().toLowerCase() + File.separator + name);
        }
        // The absolute form puts the file directly inside the directory's full path, which is the
        // path canLoad tests.
        return (seriesDirObj.getFullPath() + File.separator + name);
    }

    public boolean canLoad(DirectoryObject seriesDirObj)
    {
        // Only the file's existence is tested; its content is checked later, when
        // readMetaDataStore parses it.
        String fileName = getMetaDataStoreName(seriesDirObj, true);
        return (new File(fileName)).exists();
    }

    protected void readMetaDataStore( DirectoryObject seriesDirObj, String metaDataFileName ) throws PersistException
    {
        File metaDataFile = new File(metaDataFileName);
        Element rootElem;
        Document doc;
        try
        {
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            fac.setValidating(false);
            // do not resolve external entities
            fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = fac.newDocumentBuilder();
            // Parse and I/O failures land in the catch below and are reported as a
            // PersistException carrying the file's absolute path.
            doc = builder.parse(metaDataFile);
            rootElem = doc.getDocumentElement();

            // Tag names are compared as plain strings, and the writer gives the root no prefix, so
            // files written by internalSave pass this check.
            if( !rootElem.getTagName().equals(ELEM_SERIES) )
            {
                PersistException pe = new PersistException(
                        1,
                        seriesDirObj,
                        metaDataFile.getAbsolutePath(),
                        "This file is not a JPhoto-Explorer series meta data file as it does not have the <" + ELEM_SERIES + "> root element");
                pe.log();
                throw pe;
            }
            // Only the presence of the attribute matters; internalSave sets it for web exports,
            // which leave out unexported objects and the export flags.
            if( rootElem.hasAttribute(ATTR_WEB_EXPORTED) )
            {
                PersistException pe = new PersistException(
                        1,
                        seriesDirObj,
                        metaDataFile.getAbsolutePath(),
                        "This is a metadata file for a Web directory and cannot be loaded as series directory");
                pe.log();
                throw pe;
            }

            // Now everything is fine and we can start reading and parsing the xml file
            readDescription(seriesDirObj, rootElem);
            // The series object is described first from the root's own attributes and
            // sub-elements, then its children are rebuilt from the root's contents element.
            readGroup(seriesDirObj, rootElem);
        }
        catch (Exception exc)
        {
            PersistException pe = new PersistException(
                    1,
                    seriesDirObj,
                    metaDataFile.getAbsolutePath(),
                    exc);
            pe.log();
            throw pe;
        }
    }


    // ----------------------------------------------------------------------------
    // private implementation
    //
    private void readGroup( DirectoryObject parentDirObj, Element dirElement )
    {
        // Only the first contents child of dirElement is used; any later contents elements are
        // ignored.
        Element contentsElement = null;
        NodeList children = dirElement.getChildNodes();
        int i;
        for( i=0; i<children.getLength(); i++)
        {
            Node n = children.item(i);
            if( n instanceof Element )
            {
                Element elem = (Element) n;
                if( elem.getTagName().equals(ELEM_CONTENTS) )
                {
                    contentsElement = elem;
                    break;
                }
            }
        }
        // writeGroupBody always writes a contents element, even an empty one, so this branch is
        // reached only for files that lack it.
        if( contentsElement == null )
        {
            // this group is empty
            return;
        }

        children = contentsElement.getChildNodes();
        for( i=0; i<children.getLength(); i++)
        {
            Node n = children.item(i);
            if( n instanceof Element )
            {
                Element elem = (Element) n;
                String name = elem.getTagName();
                if( name.equals(ELEM_GROUP) )
                {
                    // Children are created with an empty name and attached in document order,
                    // before readDescription sets the name from the name attribute; nested groups
                    // recurse, so the tree depth follows the XML nesting.
                    DirectoryObject dirObj = new DirectoryObject("", parentDirObj);
                    parentDirObj.addChild(dirObj, -1);
                    readDescription(dirObj, elem);
                    readGroup(dirObj, elem); // recursive
                }
                else if( name.equals(ELEM_FILE) || name.equals(ELEM_SEPARATOR) )
                {
                    // A separator is read like a file and then flagged, matching writeGroupBody,
                    // which writes separator-flagged files under the separator tag; text nodes,
                    // comments and unknown tags are skipped.
                    FileObject fileObj = new FileObject("", parentDirObj);
                    parentDirObj.addChild(fileObj, -1);
                    readDescription(fileObj, elem);
                    if( name.equals(ELEM_SEPARATOR) )
                    {
                        fileObj.makeSeparator();
                    }
                }
            }
        }
    }

    /**
     * Copies the attributes and direct child elements of fsElement into fsObj under the property
     * keys that writeDescription reads back through getUsedPropertyNames, so a save followed by a
     * load keeps them.
     */
    private void readDescription( AbstractFSObject fsObj, Element fsElement )
    {
        String value;
        Attr attrib = fsElement.getAttributeNode(ATTR_NAME);
        if (attrib != null)
        {
            fsObj.setFileNamePart(attrib.getValue());
        }
        attrib = fsElement.getAttributeNode(ATTR_BEGIN_DATE);
        if (attrib != null)
        {
            fsObj.set("date-begin", attrib.getValue());
        }
        attrib = fsElement.getAttributeNode(ATTR_END_DATE);
        if (attrib != null)
        {
            fsObj.set("date-end", attrib.getValue());
        }
        // The presence of is-reference is enough, whatever its value, and href is read only for
        // references.
        if (fsElement.hasAttribute(ATTR_REFERENCE))
        {
            fsObj.setReference(true);
            attrib = fsElement.getAttributeNode(ATTR_HREF);
            if (attrib != null)
            {
                fsObj.set("href", attrib.getValue());
            }
        }
        // default is not to export anything!
        attrib = fsElement.getAttributeNode(ATTR_EXPORT);
        if (attrib != null)
        {
            // Only the first character after trimming counts and the test is case-sensitive:
            // "yes", "true" and "1" give true, while "no", "Yes" or an empty value give false; a
            // missing attribute also gives false.
            char ch = 'f';
            value = attrib.getValue();
            if( value != null )
            {
                value = value.trim();
            }
            if (value.length() > 0)
            {
                ch = value.charAt(0);
            }
            fsObj.setToExport((ch == 't') || (ch == 'y') || (ch == '1'));
        }
        else
        {
            fsObj.setToExport(false);
        }
        attrib = fsElement.getAttributeNode(ATTR_EXPORT_QUALITY);
        if( attrib != null )
        {
            // A quality that does not parse as an integer, such as "high", is ignored and leaves
            // the object's current quality unchanged.
            try
            {
                int quality = Integer.parseInt(attrib.getValue());
                fsObj.setConversionQuality(quality);
            }
            catch( Exception ignored ){}
        }

        // add titles and descriptions from sub-elements
        Node subNode = fsElement.getFirstChild();
        // Only direct children are visited; each known tag maps to a fixed property key, and
        // property elements use their name attribute as the key, so custom properties come back
        // under their saved names.
        while( subNode != null )
        {
            if( subNode instanceof Element )
            {
                String name = ((Element)subNode).getTagName();
                if( name.equals(ELEM_TITLE) )
                {
                    fsObj.set("title", getTextContent(subNode));
                }
                else if( name.equals(ELEM_SUBTITLE) )
                {
                    fsObj.set("subtitle", getTextContent(subNode));
                }
                else if( name.equals(ELEM_DESCRIPTION) )
                {
                    fsObj.set("description", getTextContent(subNode));
                }
                else if( name.equals(ELEM_LOCATION) )
                {
                    fsObj.set("location", getTextContent(subNode));
                }
                else if( name.equals(ELEM_REMARK) )
                {
                    fsObj.set("remark", getTextContent(subNode));
                }
                else if( name.equals(ELEM_PROPERTY) )
                {
                    name = ((Element)subNode).getAttributeNode(ATTR_NAME).getValue();
                    fsObj.set(name, getTextContent(subNode));
                }
            }
            subNode = subNode.getNextSibling();
        }

    }

    /**
     * Gets the text contents of the node and all of its child nodes in one
     * concatenated string.
     */
    private static String getTextContent( Node node )
    {
        int type = node.getNodeType();
        if (type == Node.COMMENT_NODE || type == Node.PROCESSING_INSTRUCTION_NODE)
        {
            // there is no text content in these kind of nodes
            return "";
        }

        // Element nodes have no value of their own, so their text comes only from the recursion,
        // while text and CDATA nodes contribute their value.
        StringBuffer text = new StringBuffer();
        String value = node.getNodeValue();
        if (value != null)
        {
            text.append(value);
        }
        if( node.hasChildNodes() )
        {
            NodeList children = node.getChildNodes();
            for( int i = 0; i < children.getLength(); i++ )
            {
                Node child = children.item(i);
                // Each child's text is trimmed before it is joined, so spaces at child boundaries
                // vanish: a title holding the text " A " followed by an element containing " B "
                // yields "AB", not "A B".
                text.append(getTextContent(child)); // recursive
            }
        }

        // trim away unnecessary leading and trailing white spaces.
        return text.toString().trim();
    }

    /**
     * Implements the writing of this directory's metadata to an xml file.
     */
    protected void internalSave(DirectoryObject seriesDirObj, String metadataStoreName, boolean bForWeb) throws PersistException
    {
        File metaDataFile = new File(metadataStoreName);
        PrintWriter writer = null;
        try
        {
            // create a xml doc
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            fac.setValidating(false);
            DocumentBuilder builder = fac.newDocumentBuilder();
            Document doc = builder.newDocument();

            // The comments are appended to the document before the root element, so they come
            // ahead of it in the output.
            Comment comment = doc.createComment("J Photo-Explorer (Version " + AppInfo.getVersionString() + ")" +
                    (bForWeb ? " Web-exported" : "") + " photo series metadata file.");
            doc.appendChild(comment);
            // The creation timestamp is formatted in the default locale, so its wording depends on
            // the machine that saves.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
            comment = doc.createComment("Created: " + df.format(new Date()));
            doc.appendChild(comment);
            if (bForWeb)
            {
                comment = doc.createComment("Metadata exported for the Web. Do not load as regular series metadata.");
                doc.appendChild(comment);
            }

            // write series data
            Element rootElem = doc.createElementNS(DEFAULT_NAMESPACE, ELEM_SERIES);
            // Only the root element is created in the namespace; the child elements below are
            // created without one.
            doc.appendChild(rootElem);
            if( bForWeb )
            {
                // This marker is what readMetaDataStore tests to refuse web exports.
                rootElem.setAttribute(ATTR_WEB_EXPORTED, "yes");
            }

            // The series description comes first, then the contents tree, which is the order the
            // loader reads them back.
            writeDescription(seriesDirObj, bForWeb, rootElem, doc);
            writeGroupBody(seriesDirObj, bForWeb, rootElem, doc);

            TransformerFactory xformFactory = TransformerFactory.newInstance();
            Transformer xForm = xformFactory.newTransformer();
            xForm.setOutputProperty(OutputKeys.ENCODING, (bForWeb ? m_exportXmlEncoding : m_saveXmlEncoding));
            xForm.setOutputProperty(OutputKeys.INDENT, "yes");
            Source input = new DOMSource(doc);
            // The same encoding goes into the XML declaration and into the OutputStreamWriter, so
            // the declared encoding matches the bytes on disk.
            writer = new PrintWriter(new java.io.OutputStreamWriter(new FileOutputStream(metaDataFile), (bForWeb ? m_exportXmlEncoding : m_saveXmlEncoding)));
            Result output = new StreamResult(writer);
            xForm.transform(input, output);
            // PrintWriter keeps its write errors (a full disk, for example) to itself until asked.
            if (writer.checkError())
                throw new java.io.IOException("Cannot write the file");
        }
        catch (Exception exc)
        {
            // Any failure while building or writing, including the write error raised above, is
            // logged and rethrown as a PersistException with the target file's path.
            PersistException pe = new PersistException(
                    3,
                    seriesDirObj,
                    metaDataFile.getAbsolutePath(),
                    exc);
            pe.log();
            throw pe;
        }
        finally
        {
            // Closing in finally releases the file even when the transform fails; writer is still
            // null if the failure came before the file was opened.
            if (writer != null)
            {
                writer.close();
            }
        }
    }

    /**
     * Writes contents elements to parent element dirElem that are filled with all the file objects
     * and directories.
     */
    private void writeGroupBody( DirectoryObject dirObj, boolean bForWeb, Element dirElem, Document doc ) throws Exception
    {
        // The contents element is appended even when dirObj has no children, so readGroup finds an
        // empty group.
        Element contentsElem = doc.createElement(ELEM_CONTENTS);
        dirElem.appendChild(contentsElem);

        // Subdirectories are written before files, so readGroup adds them back in that order: all
        // groups first, then all files and separators.
        Iterator<DirectoryObject> subDirIter = dirObj.getSubDirIterator();
        while( subDirIter.hasNext() )
        {
            DirectoryObject subDir = subDirIter.next();
            // In the web export an unexported subdirectory is skipped together with its whole
            // subtree; a regular save writes every child.
            if( bForWeb && !subDir.isToExport() )
            {
                continue;
            }
            Element elem = doc.createElement(ELEM_GROUP);
            contentsElem.appendChild(elem);
            writeDescription(subDir, bForWeb, elem, doc);
            writeGroupBody(subDir, bForWeb, elem, doc);
        }

        Iterator<FileObject> fileIter = dirObj.getFileIterator();
        while( fileIter.hasNext() )
        {
            FileObject fileObj = fileIter.next();
            if( bForWeb && !fileObj.isToExport() )
            {
                continue;
            }
            Element elem = doc.createElement(fileObj.isSeparator() ? ELEM_SEPARATOR : ELEM_FILE);
            contentsElem.appendChild(elem);
            writeDescription(fileObj, bForWeb, elem, doc);
        }
    }

    /**
     * Adds attributes and titles/group members to fsObjElem
     */
    private void writeDescription( AbstractFSObject fsObj, boolean bForWeb, Element fsObjElem, Document doc ) throws Exception
    {
        String val;
        String name;

        // The name attribute depends on the kind of object: directories use their file name,
        // references keep their name part, web-exported files are renamed as below, and other
        // files use their file name.
        if( fsObj instanceof DirectoryObject )
        {
            name = fsObj.getFileName();
        }
        else if( fsObj.isReference() )
        {
            // a reference keeps its reference name
            name = fsObj.getFileNamePart();
        }
        else if( bForWeb )
        {
            // only file type 1 is renamed to .jpg, other files keep their name
            FileObject fileObj = (FileObject) fsObj;
            // Only TYPE_IMAGE_PREVIEW files get their base name plus ".jpg", so base name "Beach"
            // becomes "beach.jpg" after lowercasing; other types keep their full file name.
            if (fileObj.getFileType() != FileObject.TYPE_IMAGE_PREVIEW)
            {
                name = fileObj.getFileName();
            }
            else
            {
                name = fileObj.getBaseFileName() + ".jpg";
            }
            name = name.toLowerCase();
        }
        else
        {
            name = fsObj.getFileName();
        }
        // An empty name from any branch falls back to the name part.
        if (name.length() == 0)
        {
            name = fsObj.getFileNamePart();
        }
        if( bForWeb )
        {
            name = name.toLowerCase();
        }
        fsObjElem.setAttribute("name", name);

        // Each used property is fetched with getTransformed(..., true), and blank values are
        // dropped, so an empty property leaves no attribute or element behind.
        String[] propNames = fsObj.getUsedPropertyNames();
        for( int i=0; i<propNames.length; i++ )
        {
            val = fsObj.getTransformed(propNames[i], true);
            if( val == null || val.trim().length() == 0 )
            {
                continue;
            }
            // Dates and href become attributes, the five text properties become CDATA elements,
            // and any other key becomes a property element named by its key, matching what
            // readDescription accepts.
            if( propNames[i].equals("date-begin") )
            {
                fsObjElem.setAttribute(ATTR_BEGIN_DATE, val);
            }
            else if( propNames[i].equals("date-end") )
            {
                fsObjElem.setAttribute(ATTR_END_DATE, val);
            }
            else if( propNames[i].equals("href") )
            {
                fsObjElem.setAttribute(ATTR_HREF, val);
            }
            else if( propNames[i].equals("title") )
            {
                Element elem = doc.createElement(ELEM_TITLE);
                // CDATA keeps markup characters in the text as they are; on load getTextContent
                // reads the section's value back, trimmed.
                elem.appendChild(doc.createCDATASection(val));
                fsObjElem.appendChild(elem);
            }
            else if( propNames[i].equals("subtitle") )
            {
                Element elem = doc.createElement(ELEM_SUBTITLE);
                elem.appendChild(doc.createCDATASection(val));
                fsObjElem.appendChild(elem);
            }
            else if( propNames[i].equals("description") )
            {
                Element elem = doc.createElement(ELEM_DESCRIPTION);
                elem.appendChild(doc.createCDATASection(val));
                fsObjElem.appendChild(elem);
            }
            else if( propNames[i].equals("location") )
            {
                Element elem = doc.createElement(ELEM_LOCATION);
                elem.appendChild(doc.createCDATASection(val));
                fsObjElem.appendChild(elem);
            }
            else if( propNames[i].equals("remark") )
            {
                Element elem = doc.createElement(ELEM_REMARK);
                elem.appendChild(doc.createCDATASection(val));
                fsObjElem.appendChild(elem);
            }
            else
            {
                // non-standard property
                Element elem = doc.createElement(ELEM_PROPERTY);
                elem.setAttribute(ATTR_NAME, propNames[i]);
                elem.appendChild(doc.createCDATASection(val));
                fsObjElem.appendChild(elem);
            }
        }
        if (fsObj.isReference())
        {
            // The reader only tests whether this attribute exists.
            fsObjElem.setAttribute(ATTR_REFERENCE, "yes");
        }
        // Web exports get no export or quality attributes; instead every element is given a title,
        // built from getTitle(true) when the accent-stripped getTitle(false) is empty.
        if( bForWeb )
        {
            // remove tildes and accents
            val = fsObj.getTitle(false);
            val = AbstractFSObject.transformAccents(val, true);
            if( val.length() == 0 )
            {
                // create a simple title from the name
                Element elem = doc.createElement(ELEM_TITLE);
                val = fsObj.getTitle(true);
                val = AbstractFSObject.transformAccents(val, true);
                elem.appendChild(doc.createCDATASection(val));
                fsObjElem.appendChild(elem);
            }
        }
        else if (fsObj.isToExport())
        {
            // "yes" and "no" pass readDescription's first-character test as true and false; the
            // quality is written only when positive, so a zero quality leaves nothing to restore.
            fsObjElem.setAttribute(ATTR_EXPORT, "yes");
            if (fsObj.getConversionQuality() > 0)
            {
                fsObjElem.setAttribute(ATTR_EXPORT_QUALITY, Integer.toString(fsObj.getConversionQuality()));
            }
        }
        else
        {
            fsObjElem.setAttribute(ATTR_EXPORT, "no");
        }
    }

}
