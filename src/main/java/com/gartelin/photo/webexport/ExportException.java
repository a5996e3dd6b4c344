package com.gartelin.photo.webexport;

import com.gartelin.photo.dir.FileObject;

/**
 *  This class represents an exception thrown when an operatio associated
 *  to a file export fails.
 */
public class ExportException extends Exception {

    private FileObject m_fileObj;
    private String m_msg;
    private Exception m_e;

    /**
     *  Constructor with data specific to the export exception
     *  @param msg  The error message associated to the exception
     */
    public ExportException(FileObject fileObj, String msg) {
        // fileObj must not be null, since getMessage reads its file name.
        m_fileObj = fileObj;
        m_msg = msg;
        m_e = null;
    }

    /**
     *  Constructor with data coming from exception
     *  @param e  The exception whose data is embedded in the export exception
     */
    public ExportException(FileObject fileObj, Exception e) {
        m_fileObj = fileObj;
        m_msg = null;
        m_e = e;
    }

    /**
     *  Returns the message associated to this exception
     */
    @Override
    public String getMessage() {
        // A non-empty message takes priority over the wrapped exception, and the two constructors
        // each set only one of them.
        String msg = "Cannot export file \"" + m_fileObj.getFileName() + "\"\n";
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
        // A stack trace is printed only for a wrapped exception. Message-only exceptions log a
        // single entry.
        if (m_e != null) {
            m_e.printStackTrace();
        }
    }
}
