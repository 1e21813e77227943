/*
 * Holds one column's table, name, database type, and nullable and primary-key flags as strings. It
 * is built either by parsing a raw description array into "Y"/"N" flags or from ready strings.
 */
package util;

public class Column {

    /**
     * Set only by the (String, String[]) constructor or setTable; the other constructors leave it
     * null.
     */
    private String table;
    private String name;
    private String dbType;
    private String nullable;
    private String primaryKey;

    /**
     * columnDescription needs at least four entries: name, type and two integer flags. A flag of 1 maps to "Y"
     * and any other integer to "N"; a non-numeric flag throws NumberFormatException.
     */
    public Column(String table, String[] columnDescription) {
        this.table = table;
        this.name = columnDescription[0];
        this.dbType = columnDescription[1];
        this.nullable = Integer.parseInt(columnDescription[2]) == 1 ? "Y" : "N";
        this.primaryKey = Integer.parseInt(columnDescription[3]) == 1 ? "Y" : "N";
    }

    /**
     * Stores nullable and primaryKey exactly as given, with no conversion to "Y"/"N".
     */
    public Column(String name, String dbType, String nullable, String primaryKey) {
        this.name = name;
        this.dbType = dbType;
        this.nullable = nullable;
        this.primaryKey = primaryKey;
    }

    /**
     * Parses the same way as the (String, String[]) constructor: {"id","integer","0","1"} gives
     * nullable "N" and primaryKey "Y". Here the table stays null.
     */
    public Column(String[] columnDescription) {

        this.name = columnDescription[0];
        this.dbType = columnDescription[1];
        this.nullable = Integer.parseInt(columnDescription[2]) == 1 ? "Y" : "N";
        this.primaryKey = Integer.parseInt(columnDescription[3]) == 1 ? "Y" : "N";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    /**
     * Returns the flag string, not a boolean.
     */
    public String isNullable() {
        return nullable;
    }

    public void setNullable(String nullable) {
        this.nullable = nullable;
    }

    public String isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }
}
