/*
 * Marks a record's key field, which gets a UNIQUE column and links child-table rows.
 */
package net.torlenix.geometriaru2.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RefSQL_Index {
}
