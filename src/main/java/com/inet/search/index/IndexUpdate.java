package com.inet.search.index;

/**
 * Holds the informations about an index split.
 */
class IndexUpdate
{
    /**
     * The nodes to store; only stored if not null
     */
    IndexNode firstNode, secondNode;

    /**
     * The file numbers of the stored nodes
     */
    Integer firstId, secondId;

    /**
     * The key that was used to split the old node
     */
    Object splitKey;
}
