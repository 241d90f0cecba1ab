/* Replacement of the base library's IO helpers: only the members this project calls. */
package com.inet.lib.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * IO helpers.
 */
public class IOFunctions
{
    /**
     * Deletes a folder with all its content. A missing folder is no error.
     * @param dir the folder
     * @throws IOException if something can't be deleted
     */
    public static void deleteDir( Path dir ) throws IOException
    {
        if( !Files.exists( dir ) )
        {
            return;
        }
        try (Stream<Path> paths = Files.walk( dir ))
        {
            for( Path path : (Iterable<Path>)paths.sorted( Comparator.reverseOrder() )::iterator )
            {
                Files.delete( path );
            }
        }
    }
}
