package com.inet.search.tokenizers;

import com.inet.annotations.InternalApi;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Splits a value into the tokens under which it is indexed.
 */
@InternalApi
public interface SearchTokenizer
{
    /**
     * Splits a value into tokens.
     *
     * @param value the value; a collection gives the tokens of all its elements, null gives none
     * @param mode a bit mask: 1 gives the words of the value, as they are separated by white space; 2 gives the parts
     *            of each word between characters that are neither letters nor digits. The index passes 3 for both;
     *            1 turns a stored map value back into its keys.
     * @return the tokens, never null
     */
    @Nonnull
    Set<String> tokens( Object value, int mode );
}
