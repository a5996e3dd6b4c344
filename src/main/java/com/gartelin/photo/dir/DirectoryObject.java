package com.gartelin.photo.dir;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Eine Instanz dieser Klasse repräsentiert ein Verzeichnis.
 */
public class DirectoryObject extends AbstractFSObject
{
    /**
     * Liste der Unterverzeichnisse dieses Verzeichnisses
     */
    private ArrayList<DirectoryObject> m_subDirectories;
    /**
     * Liste der Dateien in diesem Verzeichnis.
     */
    private ArrayList<FileObject> m_files;
    /**
     * Modifikationsflag für dieses Verzeichnis.
     * Nur gültig, wenn das Verzeichnis die Wurzel des Baumes ist.
     */
    private boolean m_isChanged;
    /**
     * Auftreten eines nicht fixierbaren Fehlers
     */
    private boolean m_isError;
	
    /**
     * Erzeugt ein neues Verzeichnisobjekt.
     */
    public DirectoryObject(String name, DirectoryObject parentDirObj)
    {
        // For a root, m_fileName is still "" here, so setFileName stores the given path verbatim
        // and it becomes the root's full path.
        super(parentDirObj);
        setFileName(name, false);
	    m_subDirectories = new ArrayList<DirectoryObject>(10);
	    m_files = new ArrayList<FileObject>(40);
	    m_isError = false;
	    m_isChanged = false;
    }	
    
	/**
	 * Decided by the disk only, not by the child lists or properties. A path that is not a
	 * directory, or an empty path, counts as empty.
	 */
	public boolean isEmpty()
    {
	    File dir = new File(getFullPath());
	    if (dir.isDirectory() && dir.list() != null && dir.list().length > 0)
	        return false;
	    return true;
    }

	/**
	 * Returns the own file name part of a directory object.
	 */
	public String getFileName()
	{
	    // Only the root strips its path: "/home/u/Photos" gives "Photos". A trailing separator
	    // leaves the whole name. getFullPath reads m_fileName directly and still sees the full
	    // path.
	    String name = super.getFileName();
		if (name.length() == 0 || getParent() != null)
		    return name;
		
		// der root-Folder hat einen vollstaendigen Pfad,
		// nur den letzten Teil ausgeben
		int i = name.lastIndexOf(File.separator);
		if (i < 0) // auch '/' als Trenner pruefen
		    i = name.lastIndexOf("/");
		if (i >= 0 && i < name.length() - 1)
		    return name.substring(i + 1);
		return name;
	}

	/**
     * Liefert die Anzahl der Unterverzeichnisse.
     */
    public int getSubDirCount()
    {
        return m_subDirectories.size();
    }	
    
    /**
     * Returns the child specified by index.
     * @param i i-th child, index start with 0
     */
    public DirectoryObject getSubDirAt(int i)
    {
        // An out-of-range index gives null, not an exception.
        if (i >= 0 && i < m_subDirectories.size())
            return m_subDirectories.get(i);
        else return null;
    }
    
    /**
     * Liefert die Position eines Unterobjektes.
     * @param subDirObj Element, dessen Position bestimmt werden soll
     */
    public int getIndexOfSubDir(DirectoryObject subDirObj)
    {
        return m_subDirectories.indexOf(subDirObj);
    }
    
    /**
	 * Method returns an iterator over the DirectoryObject elements in this directory.
	 */
    public Iterator<DirectoryObject> getSubDirIterator()
    {
        return m_subDirectories.iterator();
    }

    /**
     * Liefert die Anzahl der Dateien.
     */
    public int getFileCount()
    {
        return m_files.size();
    }
    
    /**
     * Liefert das i-te Kind zurück. Grundlage ist die Sortierung.
     * @param i i-tes Kind (ab 0)
     */
    public FileObject getFileAt(int i)
    {
        if (i >= 0 && i < m_files.size())
            return m_files.get(i);
        else return null;
    }
    
    /**
     * Liefert die Position eines Unterobjektes.
     * @param fileObj Element, dessen Position bestimmt werden soll
     */
    public int getIndexOfFile(FileObject fileObj)
    {
        return m_files.indexOf(fileObj);
    }
    
    /**
	 * Method returns an iterator over the FileObject elements in this directory.
	 */
    public Iterator<FileObject> getFileIterator()
    {
        return m_files.iterator();
    }

    /**
     * Methode fügt ein neues Kind hinzu.
     * Sie ermittelt automatisch, ob es sich um ein Verzeichnis oder eine
     * Datei handelt.<br>
     * Das Kind muss ein von AbstractFSObject erbendes Objekt sein.
     * @param fsObj Objekt, welches hinzugefügt werden soll
     * @param index -1, wenn das Objekt angehängt werden soll, ansonsten die Insert-Position
     */
    public boolean addChild(AbstractFSObject fsObj, int index)
    {
        // Moves fsObj here from any previous parent. The old index and disk path are captured
        // before detaching, because getFullPath depends on the parent. Objects without a file name
        // move only in the tree. An index of -1 or out of range appends.
        DirectoryObject oldParent = null;
        int oldIndex = -1;
        File oldFile = null;
        DirectoryObject d = fsObj instanceof DirectoryObject ? (DirectoryObject) fsObj : null;
        FileObject f = fsObj instanceof FileObject ? (FileObject) fsObj : null;
    
        if (d == null && f == null)
            return false;

       	// ehemaligen Namen des Objektes ueberpruefen
       	oldParent = (DirectoryObject)fsObj.getParent();
       	if (oldParent != null) {
       	    if (fsObj.getFileName().length() > 0) { 
            	// falls ein Dateiname da ist, ehem. Position speichern 
           		if (d != null)
           			oldIndex = oldParent.getIndexOfSubDir(d);
           		else oldIndex = oldParent.getIndexOfFile(f);
           		oldFile = new File(fsObj.getFullPath());
       	    }
			if (d != null)
				oldParent.removeSubDir(d);
			else oldParent.removeFile(f);		
        }
	    
        // Must be set before getFullPath is asked for the new location.
        fsObj.m_parent = this;
	    if (d != null) {
			if (index >= 0 && index <= m_subDirectories.size())
			    m_subDirectories.add(index, d);
			else m_subDirectories.add(d);
	    }
	    else if (index >= 0 && index <= m_files.size())
			m_files.add(index, f);
		else m_files.add(f);
        setChanged();
        
        // The disk rename runs after re-attaching. On failure the object is taken out again and
        // re-added to its old parent at its old index, with m_parent set to null. The null parent
        // keeps that nested call from attempting another rename. A move onto a file or folder of the
        // same name fails too, as renameTo would replace it.
        if (oldFile != null) {
            File newFile = new File(fsObj.getFullPath());
            if ((oldParent == this || !newFile.exists()) && oldFile.renameTo(newFile))
                return true;
            // Anfangszustand herstellen
    	    fsObj.m_parent = null;
    	    if (d != null)
    	    	removeSubDir(d);
    	    else removeFile(f);
    	    oldParent.addChild(fsObj, oldIndex);
    	    return false;
        }
        return true;
    }
    
    /**
     * Entfernt ein Unterverzeichnis dieses Verzeichnisses.
     */
    public void removeSubDir(DirectoryObject dirObj)
    {
        // Changes only the tree. Nothing on disk is touched, and the removed object keeps its
        // parent reference.
        setChanged();
        m_subDirectories.remove(dirObj);
    }
    
    /**
     * Entfernt eine Datei aus diesem Verzeichnis.
     */
    public void removeFile(FileObject fileObj)
    {
        setChanged();
        m_files.remove(fileObj);
    }
    
    /**
     * Methode liefert <i>false</i>, wenn die Datei/das Verzeichnis nicht verschoben werden kann.
     */
    public boolean canMoveUp(AbstractFSObject fsObj) 
    {
    	// The first element (index 0) or one not contained (-1) cannot move up. Objects of other
    	// types return false.
    	if (fsObj instanceof DirectoryObject) {
            int index = m_subDirectories.indexOf(fsObj);
            if (index > 0 && index < m_subDirectories.size())
                return true;
            return false;
    	}
    	if (fsObj instanceof FileObject) {
            int index = m_files.indexOf(fsObj);
            if (index > 0 && index < m_files.size())
                return true;
            return false;
    	}
    	return false;
    }

    /**
     * Methode liefert <i>false</i>, wenn die Datei/das Verzeichnis nicht verschoben werden kann.
     */
    public boolean canMoveDown(AbstractFSObject fsObj) 
    {
    	// The last element, or one not contained, cannot move down.
    	if (fsObj instanceof DirectoryObject) {
            int index = m_subDirectories.indexOf(fsObj);
            if (index >= 0 && index < m_subDirectories.size() - 1)
                return true;
            return false;
    	}
    	if (fsObj instanceof FileObject) {
            int index = m_files.indexOf(fsObj);
            if (index >= 0 && index < m_files.size() - 1)
                return true;
            return false;
    	}
    	return false;
    }

    /**
     * Bewegt diese Datei im Verzeichnisbaum um eine
     * Position nach oben.
     */
    public void moveFileUp(FileObject fileObj)
    {
        // Swaps with the preceding neighbour. Does nothing if the file is first or not contained.
        int index = m_files.indexOf(fileObj);
        if (index > 0 && index < m_files.size()) {
            FileObject eBefore = m_files.get(index - 1);
            m_files.set(index - 1, fileObj);
            m_files.set(index, eBefore);
            setChanged();
        }
    }

    /**
     * Bewegt diese Datei im Verzeichnisbaum um eine
     * Position nach unten.
     */
    public void moveFileDown(FileObject fileObj)
    {
        int index = m_files.indexOf(fileObj);
        if (index >= 0 && index < m_files.size() - 1) {
            FileObject eAfter = m_files.get(index + 1);
            m_files.set(index + 1, fileObj);
            m_files.set(index, eAfter);
            setChanged();
        }
    }

    /**
     * Bewegt dieses Verzeichnis im Verzeichnisbaum um eine
     * Position nach oben.
     */
    public void moveSubDirUp(DirectoryObject dirObj)
    {
        int index = m_subDirectories.indexOf(dirObj);
        if (index > 0 && index < m_subDirectories.size()) {
            DirectoryObject eBefore = m_subDirectories.get(index - 1);
            m_subDirectories.set(index - 1, dirObj);
            m_subDirectories.set(index, eBefore);
            setChanged();
        }
    }

    /**
     * Bewegt dieses Verzeichnis im Verzeichnisbaum um eine
     * Position nach unten.
     */
    public void moveSubDirDown(DirectoryObject dirObj)
    {
        int index = m_subDirectories.indexOf(dirObj);
        if (index >= 0 && index < m_subDirectories.size() - 1) {
            DirectoryObject eAfter = m_subDirectories.get(index + 1);
            m_subDirectories.set(index + 1, dirObj);
            m_subDirectories.set(index, eAfter);
            setChanged();
        }
    }

    /**
     * Die Methode ermöglicht das Sortieren aller Dateien aufsteigend nach der
     * lokalen Namensgebung.
     */
    public void orderFilesByFileName()
    {
        // Uses case-sensitive String.compareTo, so "Z.jpg" sorts before "a.jpg". Null objects and
        // null names sort first.
        Collections.sort(m_files, new Comparator<FileObject>() {
            public int compare(FileObject file1, FileObject file2) {
                if (file1 == file2)
                    return 0;
                if (file1 == null)
                    return file2 == null ? 0 : -1;
                if (file2 == null)
                    return 1;
                if (file1.getFileName() == null)
                    return file2.getFileName() == null ? 0 : -1;
                return file1.getFileName().compareTo(file2.getFileName());
            }
         });
    }
    
    /**
     * Diese Methode löscht alle Unterverzeichnisse und Dateien.
     */
    public void clear()
    {
        // Only the tree is cleared; files on disk remain. A new load starts without an error.
        m_subDirectories.clear();
        m_files.clear();
        m_isError = false;
        setChanged();
    }
    
    /**
     * Diese Methode setzt das Modifikationsflag des Verzeichnisses oder,
     * wenn es sich nicht um den Wurzel des Baumes handelt, des übergeordneten
     * Wurzel.
     */
    public void setChanged()
    {
        // Only the root's flag is used; setChanged, setSaved and setError walk up the parent
        // chain. Every parent must be a DirectoryObject, or the cast fails.
        if (getParent() != null)
            ((DirectoryObject) getParent()).setChanged();
        else m_isChanged = true;
    }

    /**
     * Diese Methode bestätigt das Speichern des Verzeichnisses.
     * Handelt es sich nicht um die Wurzel, wird die Methode
     * auf übergeordnete Verzeichnisobjekte delegiert.
     */
    public void setSaved()
    {
        if (getParent() != null)
            ((DirectoryObject) getParent()).setSaved();
        else m_isChanged = false;
    }
    
    /**
     * Diese Methode liefert das Modifikationsflag des Verzeichnisses oder,
     * wenn es sich nicht um den Wurzel des Baumes handelt, des übergeordneten
     * Wurzel.
     */
    public boolean isChanged()
    {
        // Reads the root's flag. A child's own m_isChanged is never read through here.
        DirectoryObject dirObj;
        
        dirObj = this;
        while (dirObj.getParent() != null)
            dirObj = (DirectoryObject) dirObj.getParent();
        return dirObj.m_isChanged;
    }
    
    /**
     * Diese Methode setzt das Error-Flag des Verzeichnisses oder,
     * wenn es sich nicht um den Wurzel des Baumes handelt, des übergeordneten
     * Wurzel.
     */
    public void setError()
    {
        if (getParent() != null)
            ((DirectoryObject) getParent()).setError();
        else m_isError = true;
    }
    
    /**
     * Diese Methode liefert das Error-Flag des Verzeichnisses oder,
     * wenn es sich nicht um den Wurzel des Baumes handelt, des übergeordneten
     * Wurzel.
     */
    public boolean isError()
    {	
		// Root-Verzeichnis ermitteln
        DirectoryObject dirObj;
        
        dirObj = this;
        while (dirObj.getParent() != null)
            dirObj = (DirectoryObject) dirObj.getParent();
        return dirObj.m_isError;
    }
    
    /**
     * Deletes bottom-up. Without bForce, the first plain file stops it with false, and anything
     * already removed stays removed. A path whose listing is null counts as done. Entries that are
     * neither file nor directory fail.
     */
    private boolean deleteDir(String dirPath, boolean bForce) 
    {
        File thisFile = new File(dirPath);
        String[] subObjNames = thisFile.list();
        if (subObjNames == null)
            return true;
        
        for (int i = 0; i < subObjNames.length; ++i) {
            if (subObjNames[i].equals(".") || subObjNames[i].equals(".."))
                continue;
            File f = new File(dirPath + File.separator + subObjNames[i]);
            if (f.isFile()) {
                if (!bForce || !f.delete())
                    return false;
            }
            else if (f.isDirectory()) {
                if (!deleteDir(dirPath + File.separator + subObjNames[i], bForce))
                    return false;
            } else
                return false;
        }    
        return thisFile.delete();                    
    }
    
	/**
	 * Deletes this directory object (and all of it's children) and it's physical representation.
	 * @param bForce <i>true</i>, wenn enthaltene Dateien geloescht werden duerfen
	 */
    public boolean delete(boolean bForce)
    {
        // The child lists are emptied even if the disk deletion fails.
        m_subDirectories.clear();
        m_files.clear();
        boolean bOK = deleteDir(getFullPath(), bForce);
        if (bOK) {
            // m_parent stays set, so setChanged below still reaches the old root.
            if (m_parent != null) 
                ((DirectoryObject) m_parent).removeSubDir(this);
            // Den eigenen Namensteil auch loeschen, sonst ist das Objekt nicht mehr zu adressieren
            m_fileName = "";
            setChanged();
        }
        return bOK;
    }
    
}
