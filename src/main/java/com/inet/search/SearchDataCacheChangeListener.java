package com.inet.search;

import com.inet.annotations.InternalApi;

import java.util.Map;

/**
 * Is told of the changes of a {@link SearchDataCache}. The contents are keyed by tag name.
 *
 * @param <ID> the id type
 */
@InternalApi
public interface SearchDataCacheChangeListener<ID>
{
    /**
     * @param id the id of the new entry
     * @param newContent its values
     */
    void entryAdded( ID id, Map<String, Object> newContent );

    /**
     * @param id the id of the removed entry
     * @param oldContent the values it had
     */
    void entryRemoved( ID id, Map<String, Object> oldContent );

    /**
     * @param id the id of the changed entry
     * @param oldContent the values it had
     * @param newContent the values it has now
     */
    void entryChanged( ID id, Map<String, Object> oldContent, Map<String, Object> newContent );
}
