/* Replacement of the base library's marker annotation: it marks a type and carries no behaviour. */
package com.inet.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation.
 */
@Documented
@Retention( RetentionPolicy.CLASS )
public @interface PublicApi
{
}
