/*
 * Reads the expected table structure and rows from resource files, compares them with what the
 * database holds, and prints a message for each difference. checkTablesDescription parses
 * kodu1.txt into a map from table name to its Column list. For each listed table it then calls
 * checkTableDescription, which pairs database columns with expected ones and checks each pair
 * through checkColumn. It also calls checkTableContent, which compares rows rendered as
 * ";"-terminated strings. Database values become comparable to file fields through readColumn and
 * checkNull on one side and through trimming of tab-separated fields on the other. The public get
 * methods build the same kinds of lists and return them instead of printing.
 */
package homeworks;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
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

/**
 * Checks table columns and rows against the resource files.
 */
public class Tables {

    /**
     * Returns one string per database row in the order the query yields them, with an SQLException
     * passed to the caller.
     */
    public static List<String> getStudentTableContent(Connection dbConnection, String tableName) throws SQLException {
        String query = Statements.getTableRows(tableName);
        List<String> dbKirjed = new ArrayList<>();
        Statement statement = dbConnection.createStatement();
        ResultSet rs = statement.executeQuery(query);
        while (rs.next()) {
            ResultSetMetaData metaData = rs.getMetaData();
            String dbKirje = "";
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // Each column is rendered by readColumn and followed by ";", so an integer 7 and a
                // text "Mari" give "7;Mari;".
                dbKirje += readColumn(rs, metaData, i);
                dbKirje += ";";
            }
            dbKirjed.add(dbKirje);
        }
        statement.close();
        return dbKirjed;
    }

    /**
     * Expected rows are tab-separated and each field is trimmed and followed by ";", matching the
     * database format. Trailing empty fields are kept, so "1\t Mari \t" gives "1;Mari;;".
     */
    public static List<String> getCorrectTableContent(String tableName) throws IOException {
        List<String> kirjed = new ArrayList<>();
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                new FileInputStream("src/main/resources/" + tableName + ".txt")));
        String line;
        while ((line = fileReader.readLine()) != null) {
            String[] kirjeParts = line.split("\t", -1);
            String kirje = "";
            for (String part : kirjeParts) {
                kirje += part.trim() + ';';
            }
            kirjed.add(kirje);
        }
        fileReader.close();
        return kirjed;
    }

    /**
     * Builds one Column per row of the description query, in its order, from the name, type,
     * nullable and primaryKey fields read as strings.
     */
    public static List<Column> getStudentTableDescriptions(Connection dbConnection, String tableName) throws SQLException {
        String query = Statements.tableDataQuery(tableName);
        List<Column> columns = new ArrayList<>();
        Statement statement = dbConnection.createStatement();
        ResultSet rs = statement.executeQuery(query);
        while(rs.next()) {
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
     * Each line becomes a Column from its ";"-split parts. split without a limit drops trailing
     * empty fields, so "id;integer;;" yields only two parts.
     */
    public static List<Column> getCorrectTableDescriptions(String tableName) throws IOException {
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                new FileInputStream("src/main/resources/" + tableName + "ColumnDescriptions.txt")));
        List<Column> columnDescriptions = new ArrayList<Column>();
        String line;
        while ((line = fileReader.readLine()) != null) {
            String[] columnDescription = line.split(";");
            columnDescriptions.add(new Column(columnDescription));
        }
        fileReader.close();
        return columnDescriptions;
    }

    /**
     * File errors are printed rather than thrown. The closing message in finally is printed in
     * every case, including when a RuntimeException passes through.
     */
    public static void checkTablesDescription(Connection dbConnection) {
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                new FileInputStream("src/main/resources/kodu1.txt")))) {
            String line;
            // first line has table names
            String tableNamesString = fileReader.readLine();
            // This list sets which tables are checked and in what order, and file sections for
            // tables not named here are parsed but never checked. A listed name with no section
            // yields a null Column list, which throws NullPointerException once
            // checkTableDescription reads its size.
            String tables[] = tableNamesString.split(";");
            String currentTable = null;
            Map<String, List<Column>> tableDescriptions = new HashMap<>();
            while ((line = fileReader.readLine()) != null) {
                String[] columnDescription = line.split(";");
                // A line with no ";" starts a new table section, including an empty line, which
                // starts a section named "". A column line before any header finds no list and
                // throws NullPointerException.
                if (columnDescription.length == 1) {
                    currentTable = columnDescription[0];
                    tableDescriptions.put(currentTable, new ArrayList<>());
                } else {
                    List<Column> columns = tableDescriptions.get(currentTable);
                    // The Column keeps the table name so that checkColumn messages can name the
                    // table.
                    columns.add(new Column(currentTable, columnDescription));
                    tableDescriptions.put(currentTable, columns);
                }
            }
            for (String tableName : tables) {
                // Structure is checked before content, and the content check runs even when
                // structure differences were printed.
                checkTableDescription(dbConnection, tableName, tableDescriptions.get(tableName));
                checkTableContent(dbConnection, tableName, tableDescriptions.get(tableName));
            }

        } catch (FileNotFoundException e) {
            System.out.println("File not found");
            System.out.println(e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            System.out.println("Kontrollimise lõpetanud");
        }


    }

    /**
     * Compares the row counts, then reports each expected row that the table does not hold.
     */
    private static void checkTableContent(Connection dbConnection, String tableName, List<Column> columns) {
        List<String> kirjed = new ArrayList<>();
        try(BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                new FileInputStream("src/main/resources/" + tableName + ".txt")))) {
            String line;
            while ((line = fileReader.readLine()) != null) {
                // Same parsing as getCorrectTableContent: the -1 limit keeps trailing empty fields
                // and each field is trimmed. A NULL date written as an empty field therefore
                // matches the "" from checkNull.
                String[] kirjeParts = line.split("\t", -1);
                String kirje = "";
                for (String part : kirjeParts) {
                    kirje += part.trim() + ';';
                }
                kirjed.add(kirje);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable row file prints the error and skips this table's database
            // rows.
            return;
        }
        String query = Statements.getTableRows(tableName);
        List<String> dbKirjed = new ArrayList<>();
        // An SQL error, such as a missing table, prints the exception and its SQL state and ends
        // the content check for this table only.
        try {
            Statement statement = dbConnection.createStatement();
            ResultSet rs = statement.executeQuery(query);
            while (rs.next()) {
                ResultSetMetaData metaData = rs.getMetaData();
                String dbKirje = "";
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    dbKirje += readColumn(rs, metaData, i);
                    dbKirje += ";";
                }
                dbKirjed.add(dbKirje);
            }
            statement.close();
        } catch (SQLException e) {
            System.out.println(e);
            System.out.println(e.getSQLState());
            return;
        }

        if (dbKirjed.size() != kirjed.size()) {
            System.out.println("Tabelis " + tableName + " on vale arv kirjeid. Peaks olema "
                    + kirjed.size() + " kirjet, aga on " + dbKirjed.size() + " kirjet.");
        }
        // contains ignores order and multiplicity, so an expected row listed twice is satisfied by
        // one database row. Extra database rows show up only in the count message.
        for (String kirje : kirjed) {
            if (!dbKirjed.contains(kirje)) {
                System.out.println("Tabelis " + tableName + " puudub kirje: " + kirje);
            }
        }
    }

    /**
     * Reads by column label rather than index, and when two columns share a label JDBC returns the
     * first match. Integer, boolean, bit and bigint read SQL NULL as 0 or false. Time, numeric and
     * date go through checkNull and give "". The default getString returns null, which
     * concatenation turns into "null". For example, integer 7, a NULL text and a NULL date give
     * "7;null;;".
     */
    private static String readColumn(ResultSet rs, ResultSetMetaData metaData, int columnNumber) throws SQLException {
        switch (metaData.getColumnTypeName(columnNumber)) {
            case "integer": return Integer.toString(rs.getInt(metaData.getColumnLabel(columnNumber)));
            case "boolean": return Boolean.toString(rs.getBoolean(metaData.getColumnLabel(columnNumber)));
            case "bit": return Byte.toString(rs.getByte(metaData.getColumnLabel(columnNumber)));
            case "time": return checkNull(rs.getTime(metaData.getColumnLabel(columnNumber)));
            case "bigint": return Long.toString(rs.getLong(metaData.getColumnLabel(columnNumber)));
            case "numeric": return checkNull(rs.getBigDecimal(metaData.getColumnLabel(columnNumber)));
            case "date": return checkNull(rs.getDate(metaData.getColumnLabel(columnNumber)));
            default: return rs.getString(metaData.getColumnLabel(columnNumber));
        }
    }

    /**
     * Maps null to "" so that an empty field in the expected file matches a SQL NULL.
     */
    private static String checkNull(Object value) {
        if (value != null) return value.toString();
        return "";
    }

    /**
     * The i-th database column is paired with the i-th expected Column, so the description query
     * and the file must list columns in the same order. A different number of columns is reported
     * after the columns that both have are checked.
     */
    private static void checkTableDescription(Connection dbConnection, String tableName, List<Column> tableDescriptions) {
        Statement statement = null;
        String query = Statements.tableDataQuery(tableName);
        // columnNumber counts every database column, not only the compared ones, so the check
        // after the loop sees the full count.
        int columnNumber = 0;
        try {
            statement = dbConnection.createStatement();
            ResultSet rs = statement.executeQuery(query);
            while(rs.next()) {
                String columnName = rs.getString("columnName");
                String type = rs.getString("columnType");
                String nullable = rs.getString("nullable");
                String primaryKey = rs.getString("primaryKey");
                // The guard keeps extra database columns from indexing past the expected list, so
                // those columns are only counted.
                if (columnNumber < tableDescriptions.size()) {
                    checkColumn(columnName, type, nullable, primaryKey, tableDescriptions.get(columnNumber));
                }
                columnNumber++;
            }
            statement.close();
            if (columnNumber != tableDescriptions.size()) {
                System.out.println("Tabelis " + tableName + " on vale arv tulpi. Ootasin " + tableDescriptions.size() + " tulpa, aga sain " + columnNumber + " tulpa.");
            }
        } catch (SQLException e) {
            System.out.println(e);
            System.out.println("Viga tabeli " + tableName + " kirjelduse kontrollimisel");
        }
    }

    /**
     * Checks name, type, nullability and primary key in that order and returns at the first
     * difference, so one column gives at most one message. The name goes through
     * Compare.compareString with the expected name first, and the other three are compared
     * case-insensitively.
     */
    private static boolean checkColumn(String columnName, String type, String nullable, String primaryKey, Column column) {
        if (!Compare.compareString(column.getName(), columnName, "tulpa")) {
            return false;
        }
        if (!type.toLowerCase().equals(column.getDbType().toLowerCase())) {
            System.out.println("Ootasin, et tabelis " + column.getTable() + " on tulba  tüüp: " + column.getDbType() + ", aga andmebaasis on " + type);
            return false;
        }
        if (!nullable.toLowerCase().equals(column.isNullable().toLowerCase())) {
            // The message is chosen by whether the expected value is exactly "Y", and any other
            // expected value takes the else branch.
            if (column.isNullable().equals("Y")) {
                System.out.println("Ootasin, et tabelis " + column.getTable() + " võib tulbas " + column.getName() + " olla NULL väärtus, aga esitatud andmebaasis on see keelatud.");
            } else {
                System.out.println("Ootasin, et tabelis " + column.getTable() + " ei või tulbas " + column.getName() + " olla NULL väärtust, aga esitatud andmebaasis on see lubatud.");
            }
            return false;
        }
        if (!primaryKey.toLowerCase().equals(column.isPrimaryKey().toLowerCase())) {
            // Same choice as for nullability: only an expected value of exactly "Y" selects the
            // first message.
            if (column.isPrimaryKey().equals("Y")) {
                System.out.println("Ootasin, et tabelis " + column.getTable() + " on tulp " + column.getName() + " primaarne võti, aga esitatud andmebaasis on nii see ei ole.");
            } else {
                System.out.println("Ootasin, et tabelis " + column.getTable() + " ei ole tulp " + column.getName() + " primaarne võti, aga esitatud andmebaasis on.");
            }
            return false;
        }
        return true;
    }

}
