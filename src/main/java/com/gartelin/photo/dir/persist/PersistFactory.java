package com.gartelin.photo.dir.persist;

import com.gartelin.photo.settings.Settings;

/**
 * This factory creates the IDirPersist implementation in use.
 */
public class PersistFactory
{
    public static boolean s_bSettingsLoaded = false;

    /**
     * Loads the persistence settings once out of the settings object.
     * @param settings the application settings
     */
    public synchronized static void loadSettings( Settings settings )
    {
        // Only the first call forwards settings to the decorator; later calls return at once, even
        // with different settings.
        if( s_bSettingsLoaded )
        {
            return;
        }
        s_bSettingsLoaded = true;
        DirPersistDecorator.loadSettings(settings);
    }

    /**
     * Creates a DirPersistDecorator and returns it for further usage.
     * @param settings the application settings
     * @return IDirPersist
     */
    public static IDirPersist getPersist( Settings settings )
    {
        // Each call returns a new decorator instance.
        return new DirPersistDecorator(settings);
    }

}
