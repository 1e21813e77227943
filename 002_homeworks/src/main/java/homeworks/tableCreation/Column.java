/*
 * Holds one column's definition (owning table, name, type, and nullable and primary-key flags
 * written as "Y" or "N"), whether it was read from a reference file or from the database.
 */
package homeworks.tableCreation;

// brand_idbrand;NUMBER;0;1
public class Column {
    public String table;
    public String name;
    public String databaseType;
    public String nullable;
    public String primaryKey;

    /**
     * The array holds name, type, nullable and primary-key values. A flag of 1 becomes "Y" and any
     * other integer becomes "N", so "brand_idbrand;NUMBER;0;1" gives nullable "N" and primary key
     * "Y". A non-numeric flag throws NumberFormatException.
     */
    public Column(String tableName, String[] columnDescription) {
        table = tableName;
        name = columnDescription[0];
        databaseType = columnDescription[1];
        nullable = Integer.parseInt(columnDescription[2]) == 1 ? "Y" : "N";
        primaryKey = Integer.parseInt(columnDescription[3]) == 1 ? "Y" : "N";
    }

    /**
     * The flags are stored exactly as given, and the table is left unset.
     */
    public Column(String name, String dbType, String nullable, String primaryKey) {
        this.name = name;
        this.databaseType = dbType;
        this.nullable = nullable;
        this.primaryKey = primaryKey;
    }
}
