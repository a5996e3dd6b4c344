package com.gartelin.photo.dir.persist;

/**
 * This is a helper class to encapsulate a name/value pair.
 */
class NamedValue
{
    public String name;
    public String value;

    /**
     * The no-argument constructor starts both fields as empty strings rather than null.
     */
    public NamedValue()
    {
        value = "";
        name = "";
    }
    public NamedValue( String name, String value )
    {
        this.name = name;
        this.value = value;
    }
}
