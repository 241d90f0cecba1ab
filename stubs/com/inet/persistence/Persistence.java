/* Plain stand-in for the server's persistence: only its folder, taken from the system property "persistence.folder". */
package com.inet.persistence;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The persistence of the server.
 */
public class Persistence
{
    /**
     * The system property that names the persistence folder; without it a folder in the temp directory is used.
     */
    public static final String FOLDER_PROPERTY = "persistence.folder";

    private static final Persistence INSTANCE = new Persistence();

    /**
     * @return the persistence
     */
    public static Persistence getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the folder that holds the data of the server
     */
    public Path getPersistenceFolder()
    {
        String folder = System.getProperty( FOLDER_PROPERTY );
        return folder != null ? Paths.get( folder ) : Paths.get( System.getProperty( "java.io.tmpdir" ), "persistence" );
    }
}
