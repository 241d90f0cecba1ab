package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * A tree of nodes.
 */
@JsonData
public class TreeConfigProperty extends ConfigProperty
{
    private final TreeConfigPropertyNode root;

    /**
     * @param position the position among the properties of the category
     * @param key the key of the property
     * @param type the type of the input
     * @param label the label
     * @param tooltip the tooltip, or null
     * @param root the root node
     */
    public TreeConfigProperty( int position, String key, String type, String label, String tooltip,
                               TreeConfigPropertyNode root )
    {
        super( position, key, type, label, null, tooltip, null );
        this.root = root;
    }
}
