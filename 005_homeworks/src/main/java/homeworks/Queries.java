/*
 * Grades a student's SQL queries by running each one next to a reference query on the same
 * connection and printing how the results differ. CheckQueries reads the student file and a fixed
 * reference file, one query per line, and pairs the queries by position. It hands each pair to
 * checkQuery, which turns both result sets into lists of semicolon-joined row strings through
 * readColumn. checkQuery compares column counts first, then compares rows either in order or as
 * sets through checkResultSets. Findings go to standard output; apart from SQL errors, only a
 * mismatch in query count throws.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Meetod, mis kontrollib tudengi SQL päringute vastuseid.
 * Enne konrollimist peab meetodile sisestama tudengi päringud.
 * Meetod võrdleb tudengi päringuid testfailis väljatoodud päringutele ning
 * kontrollib, et mõlema päringute vastused on ühesugused. Meetod kontrollib tulpi, et tulpade tabeli vastus oleks sama
 * ning seejärel kontrollib konkreetseid andmebaasirea väärtusi.
 */
public class Queries {
    /**
     * If the student file cannot be read, a message is printed and the method returns without
     * checking anything. Blank lines in either file become empty strings and still count as
     * queries.
     */
    public static void CheckQueries(Connection dbConnection, String fileName) throws SQLException {
        List<String> studentQueries;
        try {
            studentQueries = getStudentQueries(fileName);
        } catch (IOException e) {
            System.out.println("Ei õnnestunud tudengi päringuid sisse lugeda");
            return;

        }
        List<String> correctQueries = new ArrayList<>();
        // The reference file is resolved against the working directory. If reading fails, nothing
        // is checked.
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream("kodu2Queries.txt")))) {
            String line;
            while ((line = fileReader.readLine()) != null) {
                correctQueries.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Queries are matched by index, so the counts must agree. For example, 10 student lines
        // against 11 reference lines throws before any query is executed.
        if (studentQueries.size() != correctQueries.size()) {
            throw new RuntimeException("Vale arv päringuid");
        }
        // An SQLException from any pair propagates out of this loop, so the pairs after it are not
        // checked.
        for (int i = 0; i < studentQueries.size(); i++) {
            checkQuery(dbConnection, studentQueries.get(i), correctQueries.get(i));
        }
        System.out.println("Päringute kontrollimise lõpetanud");
    }

    /**
     * Meetod kontrollib et tudengi päring on korrektne.
     * @param dbConnection andmebaasi connection mida tudengid kasutasid
     * @param studentQuery päring mille tudeng sisestas
     * @param correctQuery õige päring
     * @throws SQLException juhul kui krahhas andmebaasiga suhtlemisel
     */
    public static void checkQuery(Connection dbConnection, String studentQuery, String correctQuery) throws SQLException {
        System.out.println("Tudeng esitas päringu: " + studentQuery);
        System.out.println("Õige päring on: " + correctQuery);
        // The ordering rule depends only on the reference query. It is a case-insensitive
        // substring match, so "order by" anywhere in the text, including a subquery, turns on
        // positional comparison.
        boolean isOrderByStatement = correctQuery.toLowerCase().contains("order by");
        Statement statement = dbConnection.createStatement();
        //tudengi query
        ResultSet studentResultSet = statement.executeQuery(studentQuery);
        List<String> studentRows = new ArrayList<>();
        ResultSetMetaData studentMetaData = studentResultSet.getMetaData();
        int studentColumnCount = studentMetaData.getColumnCount();
        String[] studentColumnNames = getColumnNames(studentMetaData);
        // Each row becomes text such as "1;abc;" with a trailing separator. Whole-row strings are
        // then compared exactly, so a different value format in any column makes the row differ.
        while (studentResultSet.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= studentColumnCount; i++) {
                String columnType = studentMetaData.getColumnTypeName(i);
                String columnValue = readColumn(studentResultSet, columnType, i);
                row.append(columnValue).append(";");
            }
            studentRows.add(row.toString());
        }
        statement.close();
        //õige query
        Statement correctStatement = dbConnection.createStatement();
        ResultSet correctResultSet = correctStatement.executeQuery(correctQuery);
        List<String> correctRows = new ArrayList<>();
        ResultSetMetaData metaData = correctResultSet.getMetaData();
        int correctColumnCount = metaData.getColumnCount();
        String[] correctColumnNames = getColumnNames(metaData);
        while (correctResultSet.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= correctColumnCount; i++) {
                String columnType = metaData.getColumnTypeName(i);
                String columnValue = readColumn(correctResultSet, columnType, i);
                row.append(columnValue).append(";");
            }
            correctRows.add(row.toString());
        }
        correctStatement.close();
        // Column names are only displayed, never compared. A query with different aliases but the
        // same column count and values passes.
        if (studentColumnCount != correctColumnCount) {
            System.out.println("Päringus on vale arv tulpi. Ootasin, et on " + correctColumnCount + " tulpa, aga sain " + studentColumnCount + " tulpa.");
            System.out.println("Ootasin tulpi: " + printColumns(correctColumnNames) + ", aga sain tulbad: " + printColumns(studentColumnNames));
            return;
        }
        if (isOrderByStatement) {
            //kui on order by statement ja leheridade arv on sama, kontrollib, kas on õiges järekorras
            if (studentRows.size() != correctRows.size()) {
                checkResultSets(studentRows, correctRows, studentColumnNames, correctColumnNames);
            } else {
                // Each position that differs is printed as an expected/actual pair. Nothing is
                // printed when all rows match.
                for (int i = 0; i < studentRows.size(); i++) {
                    if (!studentRows.get(i).equals(correctRows.get(i))) {
                        System.out.println("Ootasin vastet: " + correctRows.get(i) + "\nAndmebaasist sain vaste: " + studentRows.get(i));
                    }
                }
            }
        } else {
            checkResultSets(studentRows, correctRows, studentColumnNames, correctColumnNames);
        }
    }

    /**
     * Comparison is by set difference, so duplicates collapse. With student rows [a, a, b] and
     * expected rows [a, b], only the count message appears and both difference sets are empty.
     */
    private static void checkResultSets(List<String> studentRows, List<String> correctRows, String[] studentColumnNames, String[] correctColumnNames) {
        if (studentRows.size() != correctRows.size()) {
            System.out.println("Erinev arv päringu vasteid. Ootasin " + correctRows.size() + " vastet, sain " + studentRows.size() + " vastet.");
        }

        Set<String> tempStudentRows = new HashSet<>(studentRows);
        Set<String> tempCorrectRows = new HashSet<>(correctRows);

        // Both differences are taken against the original lists rather than the already reduced
        // sets, so removing from one set does not affect the other.
        tempCorrectRows.removeAll(new HashSet<>(studentRows));
        tempStudentRows.removeAll(new HashSet<>(correctRows));
        if (tempCorrectRows.size() != 0) {
            System.out.println("Tudengi päring ei tagastanud neid vasteid");
            System.out.println("Tulbanimed: " + printColumns(correctColumnNames));
            for (String row: tempCorrectRows) {
                System.out.println(row);
            }
        }

        if (tempStudentRows.size() != 0) {
            System.out.println("Tudengi päring tagastas need vasted, mida ei nõutud");
            System.out.println("Tudengi tulbanimed: " + printColumns(studentColumnNames));
            for (String row: tempStudentRows) {
                System.out.println(row);
            }
        }
    }

    private static String printColumns(String[] columnNames) {
        return String.join(", ", columnNames);
    }

    /**
     * The result array is zero-based while JDBC columns start at 1, hence the i-1 index.
     */
    private static String[] getColumnNames(ResultSetMetaData metaData) throws SQLException {
        String[] result = new String[metaData.getColumnCount()];
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            // Labels include aliases and are used only for display. Values are read by column
            // position.
            result[i-1] = metaData.getColumnLabel(i);
        }
        return result;
    }

    /**
     * Meetod loeb andmebaasirea väärtusi vastavalt määratud tüübile
     */
    private static String readColumn(ResultSet rs, String type, int columnIndex) throws SQLException {
        // Type names are matched case-sensitively against these lowercase names; any other name
        // falls back to getString. For integer, boolean, bit and bigint the primitive getters
        // return 0 or false for SQL NULL, so a NULL and a real 0 produce the same text. Numeric,
        // date and time values become "null" through String.valueOf.
        switch (type) {
            case "integer":
                return Integer.toString(rs.getInt(columnIndex));
            case "boolean":
                return Boolean.toString(rs.getBoolean(columnIndex));
            case "bit":
                return Byte.toString(rs.getByte(columnIndex));
            case "time":
                return String.valueOf(rs.getTime(columnIndex));
            case "bigint":
                return Long.toString(rs.getLong(columnIndex));
            case "numeric":
                return String.valueOf(rs.getBigDecimal(columnIndex));
            case "date":
                return String.valueOf(rs.getDate(columnIndex));
            default:
                return rs.getString(columnIndex);
        }
    }

    /**
     * Meetod loeb sisse tudengi SQL päringud andmetest ja tagastab nende listina.
     *
     * @param fileName fail kus tudengi päringud asuvad
     * @return terve tudengi failist listina
     * @throws IOException juhul kui sisselugemine ebaõnnestus
     */
    public static List<String> getStudentQueries(String fileName) throws IOException {
        List<String> queries = new ArrayList<>();
        // Each line is one query and is trimmed; the reader is closed only after the whole file
        // has been read.
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        String line;

        while ((line = fileReader.readLine()) != null) { //ühel real üks query
            queries.add(line.trim());
        }
        fileReader.close();
        return queries;
    }
}
