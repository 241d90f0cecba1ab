/* Replacement of the base library's parameterized type for JSON reading. */
package com.inet.lib.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A generic type with its type arguments, e.g. List of String.
 */
public class JsonParameterizedType implements ParameterizedType
{
    private final Class<?> raw;

    private final Type[] args;

    /**
     * @param raw the generic class
     * @param args its type arguments
     */
    public JsonParameterizedType( Class<?> raw, Type... args )
    {
        this.raw = raw;
        this.args = args;
    }

    @Override
    public Type[] getActualTypeArguments()
    {
        return args.clone();
    }

    @Override
    public Type getRawType()
    {
        return raw;
    }

    @Override
    public Type getOwnerType()
    {
        return null;
    }
}
