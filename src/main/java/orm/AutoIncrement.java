/*
 * Retained at runtime so the ORM can find the key field by reflection.
 */
package orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the key column of a table. With autoincrement true the database assigns the value and
 * inserts and updates leave it out; with false the app assigns it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoIncrement {
    /**
     * Database column of the key.
     */
    String column();

    /**
     * When true, the column is omitted from inserts and updates and the database supplies its
     * value.
     */
    boolean autoincrement() default true;
}
