/* Replacement of the base library's byte array output stream: the JDK's. */
package com.inet.lib.io;

import java.io.ByteArrayOutputStream;

/**
 * An output stream into a growing byte array, read with toByteArray().
 */
public class FastByteArrayOutputStream extends ByteArrayOutputStream
{
}
