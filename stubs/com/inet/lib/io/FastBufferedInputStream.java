/* Replacement of the base library's buffered input stream: the JDK's. */
package com.inet.lib.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered input stream.
 */
public class FastBufferedInputStream extends BufferedInputStream
{
    /**
     * @param in the stream to read
     * @param size the buffer size
     */
    public FastBufferedInputStream( InputStream in, int size )
    {
        super( in, size );
    }
}
