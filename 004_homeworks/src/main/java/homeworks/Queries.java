/*
 * Runs pairs of SQL queries, one written by the student and one expected, on the same connection
 * and throws on the first pair whose results differ. CheckQueries reads both query files line by
 * line and pairs them by position. checkQuery renders each result row to a string through
 * readColumn and compares the two row lists in order. Nothing is printed on success. A mismatch
 * ends the run with a RuntimeException whose message holds the counts or the expected and actual
 * row.
 */
package homeworks;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Queries {

    /**
     * Every line counts as one query, blank ones included, since trimmed lines are added without a
     * check. The i-th student line is compared with the i-th line of the expected file.
     */
    public static void CheckQueries(Connection dbConnection, String fileName) throws SQLException {
        List<String> studentQueries = new ArrayList<>();
        try(BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                new FileInputStream(fileName)))) {
            String line;
            while ((line = fileReader.readLine()) != null) {
                studentQueries.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<String> correctQueries = new ArrayList<>();
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                new FileInputStream("src/main/resources/kodu2Queries.txt")))) {
            String line;
            while((line = fileReader.readLine()) != null) {
                correctQueries.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Throws before any query runs. An unreadable student file leaves its list short and ends
        // up here.
        if (studentQueries.size() != correctQueries.size()) {
            throw new RuntimeException("Vale arv päringuid");
        }
        // checkQuery throws on the first difference, so once one pair fails the later pairs are
        // not run.
        for (int i = 0; i < studentQueries.size(); i++) {
            checkQuery(dbConnection, studentQueries.get(i), correctQueries.get(i));
        }
    }

    /**
     * Both queries run on the same connection, the student's first, and closing each Statement
     * also closes its ResultSet. Rows are compared in the order they are returned, so the same
     * rows in a different order count as a difference.
     */
    public static void checkQuery(Connection dbConnection, String studentQuery, String correctQuery) throws SQLException {
        Statement statement = dbConnection.createStatement();
        ResultSet resultSet = statement.executeQuery(studentQuery);
        List<String> studentRows = new ArrayList<>();
        while (resultSet.next()) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            int count = metaData.getColumnCount();
            // Each value is followed by ";", so an integer 5 and a text "abc" give the row
            // "5;abc;".
            String row = "";
            for (int i = 1; i <= count; i++) {
                String columnType = metaData.getColumnTypeName(i);
                String columnValue = readColumn(resultSet, columnType, i);
                row += columnValue + ";";
            }
            studentRows.add(row);
        }
        statement.close();
        Statement correctStatement = dbConnection.createStatement();
        ResultSet correctResultSet = correctStatement.executeQuery(correctQuery);
        List<String> correctRows = new ArrayList<>();
        while (correctResultSet.next()) {
            ResultSetMetaData metaData = correctResultSet.getMetaData();
            int count = metaData.getColumnCount();
            String row = "";
            for (int i = 1; i <= count; i++) {
                String columnType = metaData.getColumnTypeName(i);
                String columnValue = readColumn(correctResultSet, columnType, i);
                row += columnValue + ";";
            }
            correctRows.add(row);
        }
        correctStatement.close();
        // A size difference throws like a differing row, so the loop below only runs over rows that
        // both queries returned.
        if (studentRows.size() != correctRows.size()) {
            throw new RuntimeException("Erinev arv päringu vasteid. Ootasin " + correctRows.size() + "vastet, sain " + studentRows.size() + " vastet.");
        }
        for (int i = 0; i < studentRows.size(); i++) {
            if (!studentRows.get(i).equals(correctRows.get(i))) {
                throw new RuntimeException("Ootasin vastet: " + correctRows.get(i) + "\nAndmebaasist sain vaste: " + studentRows.get(i));
            }
        }
    }

    /**
     * Picks the getter by the driver's lower-case type name and falls back to getString. For
     * integer, bigint, bit and boolean, a SQL NULL reads as 0 or false, so it matches a real zero.
     * For time, numeric and date, String.valueOf turns NULL into "null", and a null from getString
     * becomes "null" when concatenated.
     */
    private static String readColumn(ResultSet rs, String type, int columnIndex) throws SQLException {
        switch (type) {
            case "integer": return Integer.toString(rs.getInt(columnIndex));
            case "boolean": return Boolean.toString(rs.getBoolean(columnIndex));
            case "bit": return Byte.toString(rs.getByte(columnIndex));
            case "time": return String.valueOf(rs.getTime(columnIndex));
            case "bigint": return Long.toString(rs.getLong(columnIndex));
            case "numeric": return String.valueOf(rs.getBigDecimal(columnIndex));
            case "date": return String.valueOf(rs.getDate(columnIndex));
            default: return rs.getString(columnIndex);
        }
    }

}
