/*
 * Holds SQL text for reading system catalog tables: columns, foreign keys, views, triggers and
 * table existence. Constants with ? placeholders are meant to be bound as prepared-statement
 * parameters. The two methods build complete SQL by concatenating a name after quoting it.
 */
package util;

public class Statements {

    /**
     * Binds one parameter, the table name, and selects each column's name, base type string, nulls
     * flag and pkey flag.
     */
    public static String GET_TABLE_DESCRIPTION = "SELECT systabcol.column_name AS columnName,systabcol.base_type_str AS columnType," +
            "systabcol.nulls AS nullable, syscolumn.pkey AS primaryKey " +
            "FROM systabcol " +
            "join syscolumn ON systabcol.table_id = syscolumn.table_id AND systabcol.column_id = syscolumn.column_id " +
            "WHERE systabcol.table_id = (SELECT table_id FROM systable WHERE table_name = ?);";

    /**
     * Takes no parameters; joins the two key tables on role and keeps only keys whose
     * primary_creator is dba.
     */
    public static String GET_FOREIGN_KEYS = "SELECT foreign_table_id,primary_table_id,foreign_tname,primary_tname,columns " +
            "FROM sys.SYSFOREIGNKEY AS fkey " +
            "JOIN sys.SYSFOREIGNKEYS AS fkeys ON fkeys.role=fkey.role " +
            "WHERE primary_creator='dba'";

    public static String GET_USER_VIEWS = "SELECT viewtext FROM SYSVIEWS WHERE vcreator='dba'";

    /**
     * Binds one parameter, the view name, and returns its viewtext limited to views created by
     * dba.
     */
    public static String GET_VIEW = "SELECT viewtext FROM SYSVIEWS WHERE vcreator='dba' AND viewname= ?";


    /**
     * Builds the same query as GET_TABLE_DESCRIPTION with the name inlined. String.valueOf turns a
     * null name into the text null, and O'Brien becomes 'O''Brien'.
     */
    public static String tableDataQuery(String tablename) {
        // apostroofid kahekordistatakse, et nimi jääks stringiliteraali sisse
        return "SELECT systabcol.column_name AS columnName,systabcol.base_type_str AS columnType," +
                "systabcol.nulls AS nullable, syscolumn.pkey AS primaryKey " +
                "FROM systabcol " +
                "join syscolumn ON systabcol.table_id = syscolumn.table_id AND systabcol.column_id = syscolumn.column_id " +
                "WHERE systabcol.table_id = (SELECT table_id FROM systable WHERE table_name = '" + String.valueOf(tablename).replace("'", "''") + "');";
    }

    /**
     * Wraps the name in double quotes and doubles any quotes inside it, so my"tab becomes
     * "my""tab"; a null name selects from a table called null.
     */
    public static String getTableRows(String tablename) {
        return "SELECT * FROM \"" + String.valueOf(tablename).replace("\"", "\"\"") + "\";";
    }

    /**
     * Two parameters bound in order: the table id first, then the foreign table id.
     */
    public static String GET_TRIGGERS = "SELECT event,referential_action FROM sys.SYSTRIGGER WHERE table_id= ? AND foreign_table_id = ? ";

    /**
     * Returns one row per matching table name, or no rows when none matches.
     */
    public static String CHECK_TABLE_EXISTS="SELECT 1 FROM SYSTAB WHERE table_name=?";
}
