package util;

/**
 * Referential actions that ForeignKey.setAction assigns to delete and update events.
 */
public enum ForeignKeyType {
    CASCADE,
    RESTRICT,
    SET_NULL,
    SET_DEFAULT
}
