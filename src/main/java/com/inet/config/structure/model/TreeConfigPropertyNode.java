package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * A node of a tree property.
 */
@JsonData
public class TreeConfigPropertyNode
{
    private final String key;

    private final String label;

    private final TreeConfigPropertyNode[] children;

    /**
     * @param key the key of the node
     * @param label the label
     * @param children the child nodes
     */
    public TreeConfigPropertyNode( String key, String label, TreeConfigPropertyNode... children )
    {
        this.key = key;
        this.label = label;
        this.children = children;
    }
}
