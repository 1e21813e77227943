/*
 * Referential actions a key can take when its referenced row changes.
 */
package homeworks.foreignKeysAndQueries;

public enum ForeignKeyType {
    CASCADE,
    RESTRICT,
    SET_NULL,
    SET_DEFAULT
}
