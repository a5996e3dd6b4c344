package com.gartelin.photo.dir.persist;

import com.gartelin.photo.dir.DirectoryObject;

/**
 *  This class represents an exception thrown when the metadata of a series
 *  cannot be loaded or saved, or a series container cannot be read.
 */
public class PersistException extends Exception {

    private int m_code;
    private Object m_source;
    private String m_fileName;
    private String m_msg;
    private Exception m_e;

    /**
     *  Constructor with data specific to the persist exception
     *  @param code      The error code (1 load, 3 save, 5 series container)
     *  @param source    The series DirectoryObject, or the name of the folder concerned
     *  @param fileName  The metadata file concerned, or null
     *  @param msg       The error message associated to the exception
     */
    public PersistException(int code, Object source, String fileName, String msg) {
        m_code = code;
        m_source = source;
        m_fileName = fileName;
        m_msg = msg;
        m_e = null;
    }

    /**
     *  Constructor with data coming from exception
     *  @param code      The error code (1 load, 3 save, 5 series container)
     *  @param source    The series DirectoryObject, or the name of the folder concerned
     *  @param fileName  The metadata file concerned, or null
     *  @param e         The exception whose data is embedded in the persist exception
     */
    public PersistException(int code, Object source, String fileName, Exception e) {
        super(e);
        m_code = code;
        m_source = source;
        m_fileName = fileName;
        m_msg = null;
        m_e = e;
    }

    /**
     *  Returns the message associated to this exception
     */
    @Override
    public String getMessage() {
        String what = (m_code == 5) ? "series container" : "series";
        String name = (m_source instanceof DirectoryObject) ? ((DirectoryObject) m_source).getFullPath() : String.valueOf(m_source);
        String msg;
        if (m_code == 1) {
            msg = "Cannot load " + what + " \"" + name + "\"\n";
        } else if (m_code == 3) {
            msg = "Cannot save " + what + " \"" + name + "\"\n";
        } else {
            msg = "Error in " + what + " \"" + name + "\"\n";
        }
        if (m_fileName != null) {
            msg += "File: " + m_fileName + "\n";
        }
        if (m_msg != null && m_msg.length() > 0) {
            msg += m_msg;
        } else if (m_e != null) {
            msg += m_e.toString();
        }
        return msg;
    }

    /**
     *  Prints the message to stderr
     */
    public void log() {
        System.err.println("E: " + getMessage());
        if (m_e != null) {
            m_e.printStackTrace();
        }
    }
}
