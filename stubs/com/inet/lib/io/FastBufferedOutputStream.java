/* Replacement of the base library's buffered output stream: the JDK's. */
package com.inet.lib.io;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * A buffered output stream.
 */
public class FastBufferedOutputStream extends BufferedOutputStream
{
    /**
     * @param out the stream to write
     */
    public FastBufferedOutputStream( OutputStream out )
    {
        super( out );
    }

    /**
     * @param out the stream to write
     * @param size the buffer size
     */
    public FastBufferedOutputStream( OutputStream out, int size )
    {
        super( out, size );
    }
}
