/* Replacement of the base library's JSON reader and writer: hands on to Gson. */
package com.inet.lib.json;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Converts objects from and to JSON.
 */
public class Json
{
    private static final Gson GSON = new Gson();

    /**
     * Reads an object from a JSON stream.
     * @param in the UTF-8 stream
     * @param type the class of the result
     * @param <T> the type of the result
     * @return the object
     */
    public <T> T fromJson( InputStream in, Class<T> type )
    {
        return GSON.fromJson( new InputStreamReader( in, StandardCharsets.UTF_8 ), type );
    }

    /**
     * Reads an object from a JSON string.
     * @param json the JSON text
     * @param type the class of the result
     * @param <T> the type of the result
     * @return the object
     */
    public <T> T fromJson( String json, Class<T> type )
    {
        return GSON.fromJson( json, type );
    }

    /**
     * Writes an object as JSON.
     * @param value the object
     * @param out the stream, receives UTF-8; it is flushed but not closed
     * @throws IOException if writing fails
     */
    public void toJson( Object value, OutputStream out ) throws IOException
    {
        Writer writer = new OutputStreamWriter( out, StandardCharsets.UTF_8 );
        GSON.toJson( value, writer );
        writer.flush();
    }
}
