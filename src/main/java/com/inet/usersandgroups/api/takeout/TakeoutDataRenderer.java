package com.inet.usersandgroups.api.takeout;

import com.inet.plugin.NamedExtension;
import com.inet.usersandgroups.api.ui.fields.values.FieldValue;

/**
 * Renders the stored value of a field type for the take-out of a user's data. Its extension name is
 * <code>fieldtype_</code> and the name of the field type.
 */
public interface TakeoutDataRenderer extends NamedExtension
{
    /**
     * @param value the stored value
     * @return the text of the value
     */
    String render( FieldValue value );
}
