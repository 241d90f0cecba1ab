package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * A file or directory to choose.
 */
@JsonData
public class FileConfigProperty extends ConfigProperty
{
    private final boolean directory;

    private final String[] filter;

    private final String defaultPath;

    private final String basePath;

    /**
     * @param position the position among the properties of the category
     * @param key the key of the property
     * @param directory true for a directory, false for a file
     * @param label the label
     * @param value the current path
     * @param tooltip the tooltip, or null
     * @param placeholder the text of an empty input, or null
     * @param filter the file name patterns to offer, or null
     * @param defaultPath the path while none is chosen
     * @param basePath the path that relative paths start from
     */
    public FileConfigProperty( int position, String key, boolean directory, String label, Object value,
                               String tooltip, String placeholder, String[] filter, String defaultPath,
                               String basePath )
    {
        super( position, key, directory ? "Directory" : "File", label, value, tooltip, placeholder );
        this.directory = directory;
        this.filter = filter;
        this.defaultPath = defaultPath;
        this.basePath = basePath;
    }
}
