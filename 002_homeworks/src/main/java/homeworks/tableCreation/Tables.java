/*
 * Reads kodu1.txt, whose first line lists table names separated by ";" and whose remaining lines
 * form blocks. Within a block, a one-field line names a table and each four-field line describes
 * one column of the most recently named table. For each listed table, the code checks that the
 * table exists, then compares the database's column list with the reference list by position. Only
 * if every column matches does it compare the table's rows with "<table>.txt". Results are printed
 * rather than returned.
 */
package homeworks.tableCreation;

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

import util.Compare;
import util.DatabaseUtils;
import util.Statements;

/**
 * Checks that the student's tables exist, that their column definitions match kodu1.txt, and that
 * they hold the expected number of rows and the expected rows.
 */
public class Tables {
    public static void checkTables(Connection dbConnection) {
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream("kodu1.txt")))) {
            String tableNamesString = fileReader.readLine();
            // The tables are checked in the order they appear on this first line, not in the order
            // of the description blocks below it.
            String[] tableNames = tableNamesString.split(";");


            String line;
            String currentTable = null;
            List<Column> columns;
            Map<String, List<Column>> tableDescriptions = new HashMap<>();

            while ((line = fileReader.readLine()) != null) {
                // brand_idbrand;NUMBER;0;1
                String[] columnDescription = line.split(";");
                // A one-field line starts a new table. If a table name appears again, its column
                // list is replaced with an empty one.
                if (columnDescription.length == 1) {
                    currentTable = columnDescription[0];
                    tableDescriptions.put(currentTable, new ArrayList<>());
                } else if (columnDescription.length == 4) {
                    // Add column info
                    columns = tableDescriptions.get(currentTable);
                    // The flags are converted from 0/1 to "N"/"Y" here, so they can be compared
                    // with the "Y"/"N" strings read from the database.
                    columns.add(new Column(currentTable, columnDescription));
                    tableDescriptions.put(currentTable, columns);
                } else {
                    System.out.println("Vigane kodu1.txt sisu");
                }
            }

            // Now check the table descriptions and contents
            for (String tableName : tableNames) {
                checkTable(dbConnection, tableName, tableDescriptions.get(tableName));
            }


        } catch (FileNotFoundException e) {
            System.out.println("Ei leidnud faili kodu1.txt õigete tabelite kirjeldusega");
        } catch (IOException e) {
            System.out.println("Ei õnnestunud õigeid tabelite kirjeldusi sisse lugeda");
        } finally {
            // This message is printed in every case, including when reading the file fails.
            System.out.println("Tabelite kontrollimise lõpetanud");
        }

    }

    /**
     * Contents are checked only after the column description has fully passed, so a table with
     * wrong columns gets no row report.
     */
    private static void checkTable(Connection dbConnection, String tableName, List<Column> columns) {
        // First check table description
        if (checkTableDescription(dbConnection, tableName, columns)) {
            // Column matches, now check table content
            checkTableContent(dbConnection, tableName);
        }
    }

    private static boolean checkTableDescription(Connection dbConnection, String tableName, List<Column> correctColumns) {
        if (!tableExists(dbConnection, tableName)) {
            System.out.println("Ei leidnud andmebaasist tabelit " + tableName);
            return false;
        }
        System.out.println("Kontrollin tabelit: " + tableName);
        try {
            List<Column> databaseColumns = getStudentTableDescription(dbConnection, tableName);
            // A column count mismatch returns before any per-column check, so only the two name
            // lists are printed.
            if (databaseColumns.size() != correctColumns.size()) {
                System.out.println("Tabelis " + tableName + " on vale arv tulpi. Ootasin " + correctColumns.size() + " tulpa, aga sain " +
                        databaseColumns.size() + " tulpa.");
                System.out.println("Ootasin tulpi: " + getColumnNamesFromColumnList(correctColumns)
                        + ", aga sain tulbad:  " + getColumnNamesFromColumnList(databaseColumns));
                return false;
            }

            // Check each column
            boolean faultFound = false;
            // Columns are paired by index, so a correct column set in a different order fails on
            // the first misplaced column.
            for (int i = 0; i < correctColumns.size(); i++) {
                // Because || short-circuits, checkColumn is not called again after the first
                // faulty column, so at most one column error is printed per table.
                faultFound = faultFound || !checkColumn(databaseColumns.get(i), correctColumns.get(i));
            }

            return !faultFound;

        } catch (SQLException e) {
            System.out.println("Viga tabeli " + tableName + " kirjelduse kontrollimisel");
        }
        return false;
    }

    private static void checkTableContent(Connection dbConnection, String tableName) {

        try {
            List<String> rows = getCorrectTableContent(tableName);
            List<String> databaseRows = getStudentTableContent(dbConnection, tableName);

            // Check row count
            if (databaseRows.size() != rows.size()) {
                System.out.println("Tabelis " + tableName + " on vale arv kirjeid. Peaks olema " + rows.size() + " kirjet, " +
                        "aga on " + databaseRows.size() + " kirjet.");
            }
            for (String row : rows) {
                // Only containment is checked. Extra database rows show up only through the count
                // message, and one matching database row satisfies an expected row that appears
                // twice in the file.
                if (!databaseRows.contains(row)) {
                    System.out.println("Tabelis " + tableName + " puudub kirje: " + row);
                }
            }


        } catch (IOException e) {
            System.out.println("Ei õnnestunud " + tableName + " tabeli sisu failist sisse lugeda.");
        } catch (SQLException e) {
            System.out.println("Ei õnnestunud " + tableName + " tabeli sisu saada andmebaasist.");
        }

    }

    /**
     * The table counts as existing when the lookup query returns at least one row. An SQLException
     * also counts as not existing.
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

    private static String getColumnNamesFromColumnList(List<Column> correctColumns) {
        String[] columnNames = new String[correctColumns.size()];

        for (int i = 0; i < correctColumns.size(); i++) {
            columnNames[i] = correctColumns.get(i).name;
        }

        // The names are joined in list order, so the two printed lists can be read side by side
        // with the positional comparison.
        return String.join("' ", columnNames);
    }

    /**
     * Each database row becomes its column values, each followed by ";", the same format that
     * getCorrectTableContent builds from the text file, so rows can be compared as strings.
     */
    public static List<String> getStudentTableContent(Connection dbConnection, String tableName) throws SQLException {
        String query = Statements.getTableRows(tableName);
        List<String> rows = new ArrayList<>();

        Statement statement = dbConnection.createStatement();
        ResultSet rs = statement.executeQuery(query);

        while (rs.next()) {
            // JDBC column indexes are 1-based, so the loop below runs from 1 through
            // getColumnCount().
            ResultSetMetaData metaData = rs.getMetaData();
            StringBuilder row = new StringBuilder();

            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                row.append(DatabaseUtils.readColumn(rs, metaData.getColumnTypeName(i), i)).append(";");
            }

            rows.add(row.toString());
        }
        statement.close();


        return rows;
    }

    public static List<String> getCorrectTableContent(String tableName) throws IOException {
        List<String> rows = new ArrayList<>();
        // Reference rows come from "<tableName>.txt" with tab-separated values. Each value is
        // trimmed and followed by ";" to match the database row format. For example, "1\t Foo "
        // becomes "1;Foo;", and "1\t" becomes "1;;".
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(tableName + ".txt")));

        String line;
        while ((line = fileReader.readLine()) != null) {
            String[] columnValues = line.split("\t", -1);
            StringBuilder row = new StringBuilder();
            for (String value : columnValues) {
                row.append(value.trim()).append(";");
            }
            rows.add(row.toString());
        }
        fileReader.close();

        return rows;
    }

    /**
     * The rows of the metadata query must provide the aliases columnName, columnType, nullable and
     * primaryKey. Their order becomes the column order that checkTableDescription compares by
     * position.
     */
    public static List<Column> getStudentTableDescription(Connection dbConnection, String tableName) throws SQLException {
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
     * Each line of "<table>ColumnDescriptions.txt" goes through the four-field Column constructor,
     * with its 0/1 flags converted to "N"/"Y".
     */
    public static List<Column> getCorrectTableDescription(String tableName) throws IOException {
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(tableName + "ColumnDescriptions.txt")));
        List<Column> columnDescriptions = new ArrayList<>();

        String line;
        String[] columnDescription;
        while ((line = fileReader.readLine()) != null) {
            columnDescription = line.split(";");
            columnDescriptions.add(new Column(tableName, columnDescription));
        }
        fileReader.close();

        return columnDescriptions;
    }

    private static boolean checkColumn(Column dbColumn, Column column) {
        // Passes the database column's fields separately, so the second overload can compare them
        // with the reference column and use the reference's table name in its messages.
        return checkColumn(dbColumn.name, dbColumn.databaseType, dbColumn.nullable, dbColumn.primaryKey, column);
    }

    /**
     * The fields are checked in a fixed order (name, type, nullable, primary key), and the method
     * returns false at the first difference, so each call prints at most one mismatch.
     */
    private static boolean checkColumn(String columnName, String type, String nullable, String primaryKey, Column column) {
        if (!Compare.compareString(column.name, columnName, "tulpa")) {
            return false;
        }


        // Types are compared case-insensitively, so "number" matches "NUMBER".
        if (!type.toLowerCase().equals(column.databaseType.toLowerCase())) {
            System.out.println("Ootasin, et tabelis " + column.table + " on tulba  tüüp: " + column.databaseType  + ", aga andmebaasis on " + type);
            return false;
        }

        // The flags are compared exactly, so both sides must use the same "Y"/"N" spelling. The
        // branch reports which way the nullability differs.
        if (!nullable.equals(column.nullable)) {
            if (column.nullable.equals("Y")) {
                System.out.println("Ootasin, et tabelis " + column.table + " võib tulbas " + column.name  + " olla NULL väärtus, aga esitatud andmebaasis on see keelatud.");
            } else {
                System.out.println("Ootasin, et tabelis " + column.table + " ei või tulbas " + column.name  + " olla NULL väärtust, aga esitatud andmebaasis on see lubatud.");
            }
            return false;
        }

        // The primary-key flag is compared in the same exact way, and the message states whether
        // the column should or should not be part of the key.
        if (!primaryKey.equals(column.primaryKey)) {
            if (column.primaryKey.equals("Y")) {
                System.out.println("Ootasin, et tabelis " + column.table + " on tulp " + column.name + " primaarne võti, aga esitatud andmebaasis on nii see ei ole.");
            } else {
                System.out.println("Ootasin, et tabelis " + column.table + " ei ole tulp " + column.name + " primaarne võti, aga esitatud andmebaasis on.");
            }
            return false;
        }

        return true;
    }



}
