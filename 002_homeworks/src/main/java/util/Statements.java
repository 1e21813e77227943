package util;

/**
 * Klass, mille sees on hetkel kõik andmebaasi SQL laused.
 */
public class Statements {
    //Query, mis otsib välisvõtmeid
    public static String GET_FOREIGN_KEYS = "SELECT foreign_table_id,primary_table_id,foreign_tname,primary_tname,columns FROM sys.SYSFOREIGNKEY AS fkey JOIN sys.SYSFOREIGNKEYS AS fkeys ON fkeys.role=fkey.role WHERE primary_creator='dba'";
    //Query, mis loeb välja viewid
    public static String GET_USER_VIEWS = "SELECT viewtext FROM sys.SYSVIEWS WHERE vcreator='dba'";
    /**
     * Only views created by 'dba' are found. The view name is the single parameter.
     */
    public static String GET_VIEW = "SELECT viewtext FROM sys.SYSVIEWS WHERE vcreator='dba' AND viewname= ?";

    /**
     * Meetod, mis tekitab päringu tabeli tulpade andmete (nimi, tüüp, nullable, primaarvõti) saamiseks.
     * @param tableName -> Tabeli nimi, mille tulpasid otsida
     * @return -> Query, kuidas tabeli tulpade andmeid otsida
     */
    public static String tableDataQuery(String tableName) {
        // Single quotes in the name are doubled so that it stays one SQL string literal. For
        // example, O'Hara becomes 'O''Hara'.
        return "SELECT systabcol.column_name AS columnName,systabcol.base_type_str AS columnType,systabcol.nulls AS " +
                "nullable, syscolumn.pkey AS primaryKey FROM systabcol join syscolumn ON systabcol.table_id = syscolumn" +
                ".table_id AND systabcol.column_id = syscolumn.column_id WHERE systabcol.table_id = " +
                "(SELECT table_id FROM systable WHERE table_name = '" + tableName.replace("'", "''") + "');";
    }

    /**
     * Meetod, mis tekitab päringu tabelis olevate ridade saamiseks.
     * @param tableName -> Andmebaasi tabeli nimi, mille andmeid otsida
     * @return -> Query, kuidas andmebaasist vastavatest tabelitest read otsida
     */
    public static String getTableRows(String tableName) {
        // The table name is placed in the query as is, without quoting.
        return "SELECT * FROM " + tableName + ";";
    }

    //See query otsib andmebaasist triggereid
    public static String GET_TRIGGERS  = "SELECT event,referential_action FROM sys.SYSTRIGGER WHERE table_id= ? AND foreign_table_id = ? ";

    /**
     * Returns one row when the table exists and an empty result when it does not.
     */
    public static String CHECK_TABLE_EXISTS = "SELECT 1 FROM SYSTAB WHERE table_name=?";

}
