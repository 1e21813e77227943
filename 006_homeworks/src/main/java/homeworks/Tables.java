/*
 * Checks a submitted database against expected tables described in text files in the working
 * directory. checkTablesDescription reads kodu1.txt into a map from table name to expected Column
 * lists. For each listed table, checkTable first compares the database's column metadata with that
 * list, and it compares rows only when every column matches. Rows on both sides are flattened to
 * one string per row, with each value followed by ";", so content checks are plain string
 * comparisons. File and SQL errors on that path are printed with System.out.println rather than
 * thrown, while the public get methods return the same readings as lists.
 */
package homeworks;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.Column;
import util.Compare;
import util.Statements;

public class Tables {

    /**
     * Runs Statements.getTableRows(tableName) and builds one string per result row through
     * readColumn; for example, a row (1, 'x', NULL date) becomes "1;x;;". This is the same shape
     * getCorrectTableContent produces, so entries from the two lists can be compared directly.
     */
    public static List<String> getStudentTableContent(Connection dbConnection, String tableName) throws SQLException {
        String query = Statements.getTableRows(tableName);
        List<String> dbKirjed = new ArrayList<>();
        Statement statement = dbConnection.createStatement();
        ResultSet rs = statement.executeQuery(query);
        // Column count and types are read from the metadata for each row, and the loop starts at 1
        // because JDBC column indexes are 1-based.
        while(rs.next()) {
            ResultSetMetaData metaData = rs.getMetaData();
            StringBuilder dbKirje = new StringBuilder();
            for(int i = 1; i<=metaData.getColumnCount(); i++) {
                // The separator follows every value, including the last, so a one-column row 5
                // becomes "5;", exactly as the file reader writes it.
                dbKirje.append(readColumn(rs, metaData, i)).append(";");
            }
            dbKirjed.add(dbKirje.toString());

        }
        statement.close();
        return dbKirjed;
    }


    /**
     * Reads tab-separated rows from tableName + ".txt", relative to the working directory. A line
     * "1\t x \t" becomes "1;x;;": values are trimmed, and trailing empty fields are kept.
     */
    public static List<String> getCorrectTableContent(String tableName) throws IOException {
        List<String> kirjed = new ArrayList<>();
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(tableName + ".txt")));
        String line;
        while ((line = fileReader.readLine()) != null) {
            String[] kirjeParts = line.split("\t", -1);
            StringBuilder kirje = new StringBuilder();
            for(String part : kirjeParts) {
                kirje.append(part.trim()).append(";");
            }
            kirjed.add(kirje.toString());
        }
        fileReader.close();
        return kirjed;

    }

    /**
     * Each row of Statements.tableDataQuery must expose the labels columnName, columnType,
     * nullable and primaryKey. The list keeps the query's row order, which matters because
     * checkTableDescription compares columns by position.
     */
    public static List<Column> getStudentTableDescriptions(Connection dbConnection, String tableName) throws SQLException {
        String query = Statements.tableDataQuery(tableName);
        List<Column> columns = new ArrayList<>();
        Statement statement = dbConnection.createStatement();
        ResultSet rs = statement.executeQuery(query);
        while (rs.next()) {
            String columnName = rs.getString("columnName");
            String type = rs.getString("columnType");
            String nullable = rs.getString("nullable");
            String primaryKey = rs.getString("primaryKey");
            Column column = new Column(columnName, type, nullable, primaryKey);
            columns.add(column);
        }
        statement.close();
        return columns;
    }

    /**
     * Reads tableName + "ColumnDescriptions.txt" with one column per line and fields separated by
     * ";", passing each split array to Column's array constructor.
     */
    public static List<Column> getCorrectTableDescriptions(String tableName) throws IOException {
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(tableName + "ColumnDescriptions.txt")));
        List<Column> columnDescriptions = new ArrayList<>();
        String line;
        while ((line = fileReader.readLine()) != null) {
            // split without a limit drops trailing empty fields, so "id;integer;;" yields only two
            // elements.
            String[] columnDescription = line.split(";");
            columnDescriptions.add(new Column(columnDescription));
        }
        fileReader.close();
        return columnDescriptions;
    }

    /**
     * Layout of kodu1.txt: the first line lists table names separated by ";". Then, for each
     * table, a line holding only its name is followed by one line per column. Try-with-resources
     * closes the reader, and the finally message prints on every exit, including after a caught
     * exception.
     */
    public static void checkTablesDescription(Connection dbConnection) {
        try(BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream("kodu1.txt")))) {
            String tableNamesString = fileReader.readLine();
            String[] tableNames = tableNamesString.split(";");
            String line;
            String currentTable = null;
            Map<String, List<Column>> tableDescriptions = new HashMap<>();
            while ((line = fileReader.readLine()) != null) {
                String[] columnDescription = line.split(";");
                // A line with exactly one field starts a new table block. Because split drops
                // trailing empty fields, a column line such as "kood;;" also lands here.
                if(columnDescription.length == 1) {
                    currentTable = columnDescription[0];
                    // A repeated table name replaces its earlier list with an empty one.
                    tableDescriptions.put(currentTable, new ArrayList<>());
                    continue;
                }
                // Column lines need a table-name line before them; until one appears, currentTable
                // is null and get returns null.
                List<Column> columns = tableDescriptions.get(currentTable);
                columns.add(new Column(currentTable, columnDescription));
                tableDescriptions.put(currentTable, columns);
            }
            // Tables are checked in the order of the first line, and a name listed there with no
            // block gets null as its expected columns.
            for(String tableName: tableNames) {
                checkTable(dbConnection, tableName, tableDescriptions.get(tableName));
            }
        } catch (FileNotFoundException e) {
            System.out.println("Ei leidnud faili õigete tabelite kirjeldusega");
        } catch (IOException e) {
            System.out.println("Ei õnnestunud õigeid tabelite kirjeldusi sisse lugeda");
        } finally {
            System.out.println("Tabelite kontrollimise lõpetanud");
        }

    }

    /**
     * Content is compared only when the description check returns true, so a table with wrong
     * columns reports no row differences.
     */
    private static void checkTable(Connection dbConnection, String tableName, List<Column> columns) {
        if(checkTableDescription(dbConnection, tableName, columns)) {
            checkTableContent(dbConnection, tableName, columns);
        }
    }

    /**
     * Expected rows are read from tableName + ".txt" the same way getCorrectTableContent reads
     * them, and database rows are built the same way getStudentTableContent builds them. On a read
     * or query failure it prints a message and skips the comparison entirely.
     */
    private static void checkTableContent(Connection dbConnection, String tableName, List<Column> columns) {
        List<String> kirjed = new ArrayList<>();
        try(BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(tableName + ".txt")))) {
            String line;
            while ((line = fileReader.readLine()) != null) {
                String[] kirjeParts = line.split("\t", -1);
                StringBuilder kirje = new StringBuilder();
                for(String part : kirjeParts) {
                    kirje.append(part.trim()).append(";");
                }
                kirjed.add(kirje.toString());
            }
        } catch (IOException e) {
            System.out.println("Ei õnnestunud " + tableName + " tabeli sisu sisse lugeda");
            return;
        }
        String query = Statements.getTableRows(tableName);
        List<String> dbKirjed = new ArrayList<>();
        try {
            Statement statement = dbConnection.createStatement();
            ResultSet rs = statement.executeQuery(query);


            while (rs.next()) {
                ResultSetMetaData metaData = rs.getMetaData();
                StringBuilder dbKirje = new StringBuilder();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    dbKirje.append(readColumn(rs, metaData, i));
                    dbKirje.append(";");
                }
                dbKirjed.add(dbKirje.toString());

            }
            statement.close();
        } catch (SQLException e) {
            System.out.println("Ei õnnestnud andmebaasist saada " + tableName + " tabeli sisu");
            return;
        }
        // The row counts are compared, then each expected row is looked for.
        if(dbKirjed.size() != kirjed.size()) {
            System.out.println("Tabelis " + tableName + " on vale arv kirjeid. Peaks olema " +  kirjed.size() + " kirjet, aga on " + dbKirjed.size() + " kirjet.");
        }
        // The lookup ignores row order and uses contains, so one database row can satisfy several
        // equal expected rows. For example, expected ["1;a;", "1;a;"] against database ["1;a;",
        // "2;b;"] gives equal counts and reports nothing missing.
        for(String kirje : kirjed) {
            if(!dbKirjed.contains(kirje)) {
                System.out.println("Tabelis " + tableName + " puudub kirje: " + kirje);
            }
        }

    }

    /**
     * The switch matches getColumnTypeName exactly and case-sensitively, and any other name falls
     * to getString. The integer, boolean, bit and bigint branches read primitives, so an SQL NULL
     * there becomes 0 or false. The time, numeric and date branches go through checkNull, so NULL
     * becomes "". Values are fetched by label, so when two columns share a label, JDBC returns the
     * first one.
     */
    private static String readColumn(ResultSet rs, ResultSetMetaData metaData, int columnNumber) throws SQLException {
        switch(metaData.getColumnTypeName(columnNumber)) {
            case "integer" : return Integer.toString(rs.getInt(metaData.getColumnLabel(columnNumber)));
            case "boolean" : return Boolean.toString(rs.getBoolean(metaData.getColumnLabel(columnNumber)));
            case "bit" : return Byte.toString(rs.getByte(metaData.getColumnLabel(columnNumber)));
            case "time" : return checkNull(rs.getTime(metaData.getColumnLabel(columnNumber)));
            case "bigint" : return Long.toString(rs.getLong(metaData.getColumnLabel(columnNumber)));
            case "numeric" : return checkNull(rs.getBigDecimal(metaData.getColumnLabel(columnNumber)));
            case "date" : return checkNull(rs.getDate(metaData.getColumnLabel(columnNumber)));
            // getString returns null for SQL NULL, and StringBuilder.append writes that as the
            // text null.
            default : return rs.getString(metaData.getColumnLabel(columnNumber));
        }
    }

    /**
     * Maps null to "" so that NULL dates, times and numbers line up with an empty field in the
     * expected file; otherwise it uses toString, so a BigDecimal 12.50 gives "12.50".
     */
    private static String checkNull(Object o) {
        if(o != null) {
            return o.toString();
        }
        return "";
    }

    /**
     * Returns true only when the table exists, the column counts agree and every column matches
     * the expected column at the same index. A SQLException prints a message and yields false.
     */
    private static boolean checkTableDescription(Connection dbConnection, String tableName, List<Column> tableDescriptions) {
        if(!tableExists(dbConnection, tableName)) {
            System.out.println("Ei leidnud andmebaasist tabelit " + tableName);
            return false;
        }
        String query = Statements.tableDataQuery(tableName);
        try {
            Statement statement = dbConnection.createStatement();
            ResultSet rs = statement.executeQuery(query);
            List<Column> databaseColumns = new ArrayList<>();
            while (rs.next()) {
                String columnName = rs.getString("columnName");
                String type = rs.getString("columnType");
                String nullable = rs.getString("nullable");
                String primaryKey = rs.getString("primaryKey");
                databaseColumns.add(new Column(columnName, type, nullable, primaryKey));
            }
            statement.close();
            // On a count mismatch both name lists are printed and no per-column checks run.
            if (databaseColumns.size() != tableDescriptions.size()) {
                System.out.println("Tabelis " + tableName + " on vale arv tulpi. Ootasin " + tableDescriptions.size() + " tulpa, aga sain " + databaseColumns.size() + " tulpa.");
                printColumns(databaseColumns, tableDescriptions);
                return false;
            }
            boolean faultFound = false;
            for (int i = 0; i < tableDescriptions.size(); i++) {
                // Because || short-circuits, checkColumn stops running after the first failing
                // column, so only the first mismatch is printed.
                faultFound = faultFound || !checkColumn(databaseColumns.get(i), tableDescriptions.get(i));
            }
            // true means the description matched
            return !faultFound;
        } catch (SQLException e) {
            System.out.println("Viga tabeli " + tableName + " kirjelduse kontrollimisel");
        }
        return false;

    }

    /**
     * Unpacks the database column so the five-argument overload can compare its name, type,
     * nullability and primary-key flag against the expected column.
     */
    private static boolean checkColumn(Column dbColumn, Column column) {
        return checkColumn(dbColumn.getName(), dbColumn.getDbType(), dbColumn.isNullable(), dbColumn.isPrimaryKey(), column);
    }


    /**
     * Prints the expected names and then the database names, each comma-separated; for example,
     * expected id and nimi appear as "id, nimi".
     */
    private static void printColumns(List<Column> databaseColumns, List<Column> columns) {
        StringBuilder columnString = new StringBuilder();
        columnString.append("Ootasin tulpi: ");
        for(Column column: columns) {
            // The comma is left out for any column whose name equals the last column's name, not
            // just the final entry. An empty list prints no names and never reaches get.
            if(columns.get(columns.size() - 1).getName().equals(column.getName())) {
                columnString.append(column.getName());
            } else {
                columnString.append(column.getName()).append(", ");
            }
        }
        columnString.append(". \nAga andmebaasis on tulbad : ");
        for(Column column: databaseColumns) {
            if(databaseColumns.get(databaseColumns.size() - 1).getName().equals(column.getName())) {
                columnString.append(column.getName());
            } else {
                columnString.append(column.getName()).append(", ");
            }
        }
        System.out.println(columnString.toString());
    }

    /**
     * True when CHECK_TABLE_EXISTS, with tableName bound as its first parameter, returns at least
     * one row. Any SQLException counts as not found, so checkTableDescription then reports the
     * table as missing.
     */
    private static boolean tableExists(Connection dbConnection, String tableName) {
        try (PreparedStatement stmt = dbConnection.prepareStatement(Statements.CHECK_TABLE_EXISTS)) {
            stmt.setString(1, tableName);
            ResultSet resultSet = stmt.executeQuery();
            return resultSet.next();
        } catch(SQLException e) {
            return false;
        }
    }

    /**
     * Checks run in the order name, type, nullability, primary key, and stop at the first mismatch
     * after printing one message.
     */
    private static boolean checkColumn(String columnName, String type, String nullable, String primaryKey, Column column) {
        if(!Compare.compareString(column.getName(), columnName, "tulpa")) {
            return false;
        }
        // The type comparison ignores case, so "INTEGER" matches "integer".
        if(!type.toLowerCase().equals(column.getDbType().toLowerCase())) {
            System.out.println("Ootasin, et tabelis " + column.getTable() + " on tulba  tüüp: "  + column.getDbType() + ", aga andmebaasis on " + type);
            return false;
        }
        // Flags are compared case-insensitively, but the message depends on whether the expected
        // flag is exactly "Y". Expected "Y" against database "N" says NULL was expected to be
        // allowed, and any other expected value prints the opposite message.
        if(!nullable.toLowerCase().equals(column.isNullable().toLowerCase())) {
            if(column.isNullable().equals("Y")) {
                System.out.println("Ootasin, et tabelis " + column.getTable() + " võib tulbas " + column.getName() + " olla NULL väärtus, aga esitatud andmebaasis on see keelatud.");
                return false;
            } else {
                System.out.println("Ootasin, et tabelis " + column.getTable() + " ei või tulbas " + column.getName() + " olla NULL väärtust, aga esitatud andmebaasis on see lubatud.");
                return false;
            }
        }
        // The primary-key flag follows the same scheme: a case-insensitive comparison, with the
        // message chosen by whether the expected flag is exactly "Y".
        if(!primaryKey.toLowerCase().equals(column.isPrimaryKey().toLowerCase())) {
            if(column.isPrimaryKey().equals("Y")) {
                System.out.println("Ootasin, et tabelis " + column.getTable() + " on tulp " + column.getName() + " primaarne võti, aga esitatud andmebaasis on nii see ei ole.");
                return false;
            } else {
                System.out.println("Ootasin, et tabelis " + column.getTable() + " ei ole tulp " + column.getName() + " primaarne võti, aga esitatud andmebaasis on.");
                return false;
            }
        }
        return true;
    }

}
