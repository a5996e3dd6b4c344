package com.gartelin.photo.webexport;

import com.gartelin.photo.dir.SeriesContainer;
import com.gartelin.photo.settings.Settings;

import java.awt.Component;

/**
 * This factory creates the IWebExport implementation in use.
 */
public class ExportFactory
{
    /**
     * Creates the Web exporter and sets its environment.
     * @param settings the application settings
     * @param sContainer the series container
     * @param parent the parent component for messages
     * @return IWebExport
     */
    public static IWebExport getExport( Settings settings, SeriesContainer sContainer, Component parent )
    {
        IWebExport export = new ImageMagickExporter();
        export.setEnvironment( settings, sContainer, parent );
        return export;
    }
}
