package com.inet.usersandgroups.groups.search;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.TextSearchTokenizer;

/**
 * The tag of the keys of the permissions that the group grants.
 */
@InternalApi
public class SearchTagGroupPermissions extends SearchTag
{
    /**
     * Creates the tag.
     */
    public SearchTagGroupPermissions()
    {
        super( "permissions", SearchDataType.String, new TextSearchTokenizer(), 10, "permission", false );
    }
}
