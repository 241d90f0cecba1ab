/* Replacement of the base library's binary object notation: frames each value with its length and hands the value on to Gson. */
package com.inet.lib.json;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Writes and reads single values on a shared stream. Every value is written as its length followed by its UTF-8
 * JSON, so several values can follow one another and are read back in order.
 */
public class Bon
{
    private static final Gson GSON = new Gson();

    /**
     * Writes one value.
     * @param value the value
     * @param out the stream
     * @throws IOException if writing fails
     */
    public void toBinary( Object value, OutputStream out ) throws IOException
    {
        byte[] data = GSON.toJson( value ).getBytes( StandardCharsets.UTF_8 );
        DataOutputStream dos = new DataOutputStream( out );
        dos.writeInt( data.length );
        dos.write( data );
        dos.flush();
    }

    /**
     * Reads the next value.
     * @param in the stream
     * @param type the class of the value
     * @param <T> the type of the value
     * @return the value
     * @throws IOException if reading fails
     */
    public <T> T fromBinary( InputStream in, Class<T> type ) throws IOException
    {
        return fromBinary( in, (Type)type, null, null );
    }

    /**
     * Reads the next value.
     * @param in the stream
     * @param type the type of the value
     * @param unused1 not used, callers pass null
     * @param unused2 not used, callers pass null
     * @param <T> the type of the value
     * @return the value
     * @throws IOException if reading fails
     */
    public <T> T fromBinary( InputStream in, Type type, Object unused1, Object unused2 ) throws IOException
    {
        DataInputStream dis = new DataInputStream( in );
        byte[] data = new byte[dis.readInt()];
        dis.readFully( data );
        return GSON.fromJson( new String( data, StandardCharsets.UTF_8 ), type );
    }
}
