/*
 * Orders objects for sorting with nulls first, then java.io.File pairs by last-modified time and
 * AbstractFSObject pairs by their modification calendar, both oldest first. Pairs of other or
 * mixed types, and AbstractFSObject pairs that have no dates at all, fall back to comparing their
 * toString() text.
 */
package com.gartelin.photo.dir.persist;

import com.gartelin.photo.dir.AbstractFSObject;

import java.io.File;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Compares files and file system objects by modification date, falling back
 * to their string form.
 */
class FSObjectComparator implements Comparator<Object>
{

    public int compare( Object obj1, Object obj2 )
    {
        if( obj1 == null || obj2 == null )
        {
            if( obj1 == null )
            {
                return (obj2 == null ? 0 : -1);
            }
            // obj2 is null and obj1 not
            return 1;
        }
        if( obj1 instanceof File && obj2 instanceof File )
        {
            long ts1 = ((File)obj1).lastModified();
            long ts2 = ((File)obj2).lastModified();
            if( ts1 < ts2 )
            {
                return -1;
            }
            if( ts1 > ts2 )
            {
                return 1;
            }
            return 0;
        }
        if( obj1 instanceof AbstractFSObject && obj2 instanceof AbstractFSObject )
        {
            Calendar mod1 = ((AbstractFSObject)obj1).getModDateTime();
            Calendar mod2 = ((AbstractFSObject)obj2).getModDateTime();
            if( mod1 == null && mod2 == null )
            {
                // no dates at all: fall back to comparing by name
            }
            else
            {
                // When only one date is known, the undated object sorts after the dated one.
                if( mod1 == null )
                {
                    return 1;
                }
                if( mod2 == null )
                {
                    return -1;
                }
                long ts1 = mod1.getTimeInMillis();
                long ts2 = mod2.getTimeInMillis();
                if( ts1 < ts2 )
                {
                    return -1;
                }
                if( ts1 > ts2 )
                {
                    return 1;
                }
                return 0;
            }
        }
        // Mixed pairs, such as a File against an AbstractFSObject, also end up here.
        return obj1.toString().compareTo(obj2.toString());
    }
}
