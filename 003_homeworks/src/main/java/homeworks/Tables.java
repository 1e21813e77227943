/*
 * Checks a database's tables against reference files, first each table's column layout and then
 * its rows. checkTablesDescription reads kodu1.txt: its first line lists the table names separated
 * by ';', and its later lines are grouped under a one-field line naming a table, followed by that
 * table's column descriptions. For each listed table, checkTable runs checkTableDescription and,
 * only on success, checkTableContent. Column layouts come from the query built by
 * Statements.tableDataQuery and are compared position by position, while rows from tableName.txt
 * are compared with the database rows as ';'-joined strings. The public get methods build the same
 * row strings and Column lists without comparing them.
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
     * Builds rows the same way checkTableContent does, so these strings compare directly with
     * getCorrectTableContent's output. Metadata is fetched on every row but describes the same
     * columns each time.
     */
    public static List<String> getStudentTableContent(Connection dbConnection, String tableName) throws SQLException {
        String query = Statements.getTableRows(tableName);
        List<String> dbKirjed = new ArrayList<>();
        Statement statement = dbConnection.createStatement();
        ResultSet rs = statement.executeQuery(query);
        while (rs.next()) {
            ResultSetMetaData metaData = rs.getMetaData();
            StringBuilder dbKirje = new StringBuilder();

            for(int i = 1; i <= metaData.getColumnCount(); i++) {
                dbKirje.append(readColumn(rs, metaData, i)).append(";");
            }
            dbKirjed.add(dbKirje.toString());
        }
        statement.close();

        return dbKirjed;
    }

    public static List<String> getCorrectTableContent(String tableName) throws IOException {
        List<String> kirjed = new ArrayList<>();
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(tableName + ".txt")));

        String line;
        while((line = fileReader.readLine()) != null) {
            // The -1 limit keeps trailing empty fields, so 'a\t\t' gives three fields and the row
            // 'a;;;'. This keeps the field count equal to the database column count when the last
            // columns are NULL, which checkNull renders as empty.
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
     * Relies on the query from Statements.tableDataQuery returning the aliases columnName,
     * columnType, nullable and primaryKey. Columns are kept in result order, which the positional
     * comparison depends on.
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
     * Each line of tableName + 'ColumnDescriptions.txt' is split on ';' and the raw fields go to
     * the array constructor of Column. Split drops trailing empty fields, so a line ending in ';'
     * yields fewer fields.
     */
    public static List<Column> getCorrectTableDescriptions(String tableName) throws IOException {
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(tableName + "ColumnDescriptions.txt")));
        List<Column> columnDescriptions = new ArrayList<>();
        String line;
        while((line = fileReader.readLine()) != null) {
            String[] columnDescription = line.split(";");
            columnDescriptions.add(new Column(columnDescription));
        }
        fileReader.close();

        return columnDescriptions;
    }

    public static void checkTablesDescription(Connection dbConnection) {
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream("kodu1.txt")))){
            //first read the table names
            String tableNamesString = fileReader.readLine();
            // These names decide which tables are checked and in what order. A section later in
            // the file whose name is not in this list is read but never checked.
            String[] tableNames = tableNamesString.split(";");

            String line;
            String currentTable = null;
            Map<String, List<Column>> tableDescriptions = new HashMap<>();
            while ((line = fileReader.readLine()) != null) {
                String[] columnDescription = line.split(";");

                // A line without ';' starts a new table section and gives it a fresh list, so a
                // repeated section name replaces the earlier columns. Every other line is a column
                // of the current section, tagged with that table name through the two-argument
                // Column constructor.
                if (columnDescription.length == 1) {
                    currentTable = columnDescription[0];
                    //new key for this table
                    tableDescriptions.put(currentTable, new ArrayList<>());
                } else {
                    List<Column> columns = tableDescriptions.get(currentTable);
                    columns.add(new Column(currentTable, columnDescription));
                    tableDescriptions.put(currentTable, columns);
                }
            }

            for(String tableName : tableNames) {
                checkTable(dbConnection, tableName, tableDescriptions.get(tableName));
            }
        } catch (FileNotFoundException e) {
            System.out.println("Ei leidnud faili õigete tabelite kirjeldusega");
            return;
        } catch (IOException e) {
            System.out.println("Ei õnnestunud õigeid tabelite kirjeldusi sisse lugeda");
            return;
        } finally {
            System.out.println("Tabelite kontrollimise lõpetanud");
        }
    }

    /**
     * Rows are compared only when the column layout matched, since row strings from a differently
     * shaped table could not match.
     */
    private static void checkTable(Connection dbConnection, String tableName, List<Column> columns) {
        if (checkTableDescription(dbConnection, tableName, columns)) {
            checkTableContent(dbConnection, tableName, columns);
        }
    }

    private static void checkTableContent(Connection dbConnection, String tableName, List<Column> columns) {
        List<String> kirjed = new ArrayList<>();
        // Same parsing as getCorrectTableContent: tab-separated fields, each trimmed and followed
        // by ';'.
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(tableName + ".txt")))) {
            String line;
            while((line = fileReader.readLine()) != null) {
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

        //load the content from db
        String query = Statements.getTableRows(tableName);
        List<String> dbKirjed = new ArrayList<>();
        try {
            Statement statement = dbConnection.createStatement();
            ResultSet rs = statement.executeQuery(query);

            while(rs.next()) {
                ResultSetMetaData metaData = rs.getMetaData();
                StringBuilder dbKirje = new StringBuilder();

                for(int i = 1; i <= metaData.getColumnCount(); i++) {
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

        // A count mismatch is reported but does not end the check, so missing rows are still
        // listed. Only expected rows absent from the database are printed. Extra database rows
        // show up only through the count, and one matching database row satisfies several
        // identical expected rows.
        if (dbKirjed.size() != kirjed.size()) {
            System.out.println("Tabelis " + tableName + " on vale arv kirjeid. Peaks olema " + kirjed.size() + " kirjet, aga on " + dbKirjed.size() + " kirjet.");
        }
        for (String kirje : kirjed) {
            if (!dbKirjed.contains(kirje)) {
                System.out.println("Tabelis " + tableName + " puudub kirje: " + kirje);
            }
        }
    }

    /**
     * Unlike the readColumn in Queries, NULL in time, numeric and date columns becomes an empty
     * string through checkNull, matching empty fields in the reference files. Integer, boolean,
     * bit and bigint still give 0 or false for NULL, and the default branch returns null, which
     * appends as 'null'. Values are fetched by label, and with duplicate labels JDBC returns the
     * first matching column.
     */
    private static String readColumn(ResultSet rs, ResultSetMetaData metaData, int columnNumber) throws SQLException {
        switch (metaData.getColumnTypeName(columnNumber)) {
            case "integer":
                return Integer.toString(rs.getInt(metaData.getColumnLabel(columnNumber)));
            case "boolean":
                return Boolean.toString(rs.getBoolean(metaData.getColumnLabel(columnNumber)));
            case "bit":
                return Byte.toString(rs.getByte(metaData.getColumnLabel(columnNumber)));
            case "time":
                return checkNull(rs.getTime(metaData.getColumnLabel(columnNumber)));
            case "bigint":
                return Long.toString(rs.getLong(metaData.getColumnLabel(columnNumber)));
            case "numeric":
                return checkNull(rs.getBigDecimal(metaData.getColumnLabel(columnNumber)));
            case "date":
                return checkNull(rs.getDate(metaData.getColumnLabel(columnNumber)));
            default:
                return rs.getString(metaData.getColumnLabel(columnNumber));
        }
    }

    private static String checkNull(Object o) {
        if (o != null) {
            return o.toString();
        }
        return "";
    }

    /**
     * Returns true only when the table exists, has the expected number of columns, and every
     * column matches the description at the same position.
     */
    private static boolean checkTableDescription(Connection dbConnection, String tableName, List<Column> tableDescriptions) {
        if(!tableExists(dbConnection, tableName)) {
            System.out.println("Ei leidnud andmebaasist tabelit " + tableName);
            return false;
        }

        System.out.println("Kontrollin tabelit: " + tableName);

        String query = Statements.tableDataQuery(tableName);
        try {
            Statement statement = dbConnection.createStatement();
            ResultSet rs = statement.executeQuery(query);

            List<Column> databaseColumns = new ArrayList<>();
            while(rs.next()) {
                String columnName = rs.getString("columnName");
                String type = rs.getString("columnType");
                String nullable = rs.getString("nullable");
                String primaryKey = rs.getString("primaryKey");

                databaseColumns.add(new Column(columnName, type, nullable, primaryKey));
            }
            statement.close();

            if (databaseColumns.size() != tableDescriptions.size()) {
                System.out.println("Tabelis " + tableName + " on vale arv tulpi. Ootasin " + tableDescriptions.size() + " tulpa, aga sain " + databaseColumns.size() + " tulpa.");
              printColumns(databaseColumns, tableDescriptions);
                return false;
            }

            boolean faultFound = false;
            for(int i = 0; i < tableDescriptions.size(); i++) {
                // Once faultFound is true the || short-circuits, so checkColumn is not called for
                // later columns and only the first differing column is reported.
                faultFound = faultFound || !checkColumn(databaseColumns.get(i), tableDescriptions.get(i));
            }

            return !faultFound;
        } catch (SQLException e) {
            System.out.println("Viga tabeli " + tableName + " kirjelduse kontrollimisel");
            return false;
        }
    }

    private static boolean checkColumn(Column dbColumn, Column column) {
        return checkColumn(dbColumn.getName(), dbColumn.getDbType(), dbColumn.isNullable(), dbColumn.isPrimaryKey(), column);
    }

    /**
     * Prints the expected names first, then the database names, each separated by commas. The
     * separator is left out for any column whose name equals the last column's name.
     */
    private static void printColumns(List<Column> databaseColumns, List<Column> columns) {
        StringBuilder columnString = new StringBuilder();
        columnString.append("Ootasin tulpi: ");

        for(Column column : columns) {
            if (columns.get(columns.size() - 1).getName().equals(column.getName())) {
                columnString.append(column.getName());
            } else {
                columnString.append(column.getName()).append(", ");
            }
        }

        columnString.append(". \nAga andmebaasis on tulbad : ");
        for(Column column : databaseColumns) {
            if (databaseColumns.get(databaseColumns.size() - 1).getName().equals(column.getName())) {
                columnString.append(column.getName());
            } else {
                columnString.append(column.getName()).append(", ");
            }
        }

        System.out.println(columnString.toString());
    }

    /**
     * Binds the table name as a parameter to Statements.CHECK_TABLE_EXISTS and treats any returned
     * row as existence. An SQLException is treated the same as a missing table.
     */
    private static boolean tableExists(Connection dbConnection, String tableName) {
        try (PreparedStatement stmt = dbConnection.prepareStatement(Statements.CHECK_TABLE_EXISTS)) {
            stmt.setString(1, tableName);

            ResultSet resultSet = stmt.executeQuery();
            return resultSet.next();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Checks name, type, nullability and primary key in that order and returns at the first
     * difference, so this method prints at most one message per column. Type, nullability and key
     * are compared ignoring case, but the message branch is chosen by comparing the expected flag
     * to 'Y' exactly.
     */
    private static boolean checkColumn(String columnName, String type, String nullable, String primaryKey, Column column) {

        // The name comparison goes to Compare.compareString with the label 'tulpa', and a false
        // result stops the remaining checks.
        if(!Compare.compareString(column.getName(), columnName, "tulpa")) {
            return false;
        }

        if (!type.toLowerCase().equals(column.getDbType().toLowerCase())) {
            System.out.println("Ootasin, et tabelis " + column.getTable() + " on tulba  tüüp: " + column.getDbType() + ", aga andmebaasis on " + type);
            return false;
        }

        if(!nullable.toLowerCase().equals(column.isNullable().toLowerCase())) {
            if (column.isNullable().equals("Y")) {
                System.out.println("Ootasin, et tabelis " + column.getTable() + " võib tulbas " + column.getName() + " olla NULL väärtus, aga esitatud andmebaasis on see keelatud.");
            } else {
                System.out.println("Ootasin, et tabelis " + column.getTable() + " ei või tulbas " + column.getName() + " olla NULL väärtust, aga esitatud andmebaasis on see lubatud.");
            }
            return false;
        }

        if (!primaryKey.toLowerCase().equals(column.isPrimaryKey().toLowerCase())) {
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
