/*
 * Grades a list of SQL queries by running each one next to a reference query on the same
 * connection and printing, in Estonian, where their results differ. CheckQueries reads the
 * submitted queries from the given file and the reference queries from kodu2Queries.txt, one query
 * per line, and pairs them by line position before handing each pair to checkQuery. checkQuery
 * turns every result row into a string of column values, each followed by ';', through readColumn,
 * then compares the two row lists either by position or as sets. Both queries are executed before
 * the column counts are compared.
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

public class Queries {
    /**
     * If the submitted file can't be read, a message is printed and the method returns without
     * checking anything. If the reference file fails, the stack trace is printed and it also
     * returns. Any SQLException from a query propagates out, so later pairs are not checked.
     */
    public static void CheckQueries(Connection dbConnection, String fileName) throws SQLException {
        List<String> studentQueries;
        try {
            studentQueries = getStudentQueries(fileName);
        } catch(IOException e) {
            System.out.println("Ei õnnestunud tudengi päringuid sisse lugeda");
            return;
        }

        List<String> correctQueries = new ArrayList<>();
        // The reference file name is relative, so it resolves against the process working
        // directory. Lines are trimmed, and blank lines still count as entries, which matters for
        // the size check below.
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream("kodu2Queries.txt")))) {
            String line;

            while ((line = fileReader.readLine()) !=null) {
                correctQueries.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Pairing is by index, so both files must hold the same number of lines. A mismatch aborts
        // with an unchecked exception rather than a printed message.
        if (studentQueries.size() != correctQueries.size()) {
            throw new RuntimeException("Vale arv päringuid");
        }

        for (int i = 0; i < studentQueries.size(); i++) {
            checkQuery(dbConnection, studentQueries.get(i), correctQueries.get(i));
        }

        System.out.println("Päringute kontrollimise lõpetanud");
    }

    public static void checkQuery(Connection dbConnection, String studentQuery, String correctQuery) throws SQLException {
        System.out.println("Tudeng esitas päringu: " + studentQuery);
        System.out.println("Õige päring on: " + correctQuery);
        // Ordering is enforced only when the reference query contains 'order by' in any letter
        // case. The submitted query's own ordering clause is not looked at.
        boolean isOrderByStatement = correctQuery.toLowerCase().contains("order by");
        //check studentQuery
        Statement statement = dbConnection.createStatement();
        ResultSet studentResultSet = statement.executeQuery(studentQuery);
        List<String> studentRows = new ArrayList<>();
        ResultSetMetaData studentMetaData = studentResultSet.getMetaData();
        int studentColumnCount = studentMetaData.getColumnCount();
        String[] studentColumnNames = getColumnNames(studentMetaData);

        // Each row becomes one string, e.g. values 1 and Mari give '1;Mari;', so rows are compared
        // as whole strings with no column names involved.
        while(studentResultSet.next()) {
            StringBuilder row = new StringBuilder();
            for(int i = 1; i <= studentColumnCount; i++) {
                String columnType = studentMetaData.getColumnTypeName(i);
                String columnValue = readColumn(studentResultSet, columnType, i);
                row.append(columnValue).append(";");
            }
            studentRows.add(row.toString());
        }
        statement.close();

        //check correctQuery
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

        // When the counts differ the rows are not compared, since row strings with different
        // numbers of ';' can never be equal.
        if (studentColumnCount != correctColumnCount) {
            System.out.println("Päringus on vale arv tulpi. Ootasin, et on " + correctColumnCount + " tulpa, aga sain " + studentColumnCount + " tulpa.");
            System.out.println("Ootasin tulpi: " + printColumns(correctColumnNames) + ", aga sain tulbad: " + printColumns(studentColumnNames));
            return;
        }

        if (isOrderByStatement) {
            // With differing row counts a positional comparison would run past the shorter list,
            // so the set difference is used to report missing and extra rows.
            if (studentRows.size() != correctRows.size()) {
                System.out.println("Erinev arv päringu vasteid. Ootasin " + correctRows.size() + " vastet, sain " + studentRows.size() + " vastet.");
                checkResultSets(studentRows, correctRows, studentColumnNames, correctColumnNames);
            } else {
                // With the same row count each position is compared on its own, so the same rows
                // in a different order are reported at every shifted position.
                for (int i = 0; i < studentRows.size(); i++) {
                    if (!studentRows.get(i).equals(correctRows.get(i))) {
                        System.out.println("Ootasin vastet: " + correctRows.get(i) + "\n" + "Andmebaasist sain vaste: " + studentRows.get(i));
                    }
                }
            }
        } else {
            checkResultSets(studentRows, correctRows, studentColumnNames, correctColumnNames);
        }
    }

    /**
     * Compares rows as sets, so order is ignored and duplicates collapse: ['a;','a;'] against
     * ['a;'] shows no difference here. Rows the reference has and the submission lacks are printed
     * under the reference column labels, and surplus submitted rows under the submitted labels.
     */
    private static void checkResultSets(List<String> studentRows, List<String> correctRows, String[] studentColumnNames, String[] correctColumnNames) {
        Set<String> tempStudentRows = new HashSet<>(studentRows);
        Set<String> tempCorrectRows = new HashSet<>(correctRows);
        // Each removeAll gets a set built from the original list, not from the already reduced
        // other set, so the two differences don't affect each other.
        tempCorrectRows.removeAll(new HashSet<>(studentRows));
        tempStudentRows.removeAll(new HashSet<>(correctRows));

        if(tempCorrectRows.size() != 0) {
            System.out.println("Tudengi päring ei tagastanud neid vasteid");
            System.out.println("Tulbanimed: " + printColumns(correctColumnNames));
            for (String row : tempCorrectRows) {
                System.out.println(row);
            }
        }
        if(tempStudentRows.size() != 0) {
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
     * Uses column labels, so aliases from AS clauses appear instead of underlying column names.
     * JDBC indices are 1-based, hence i-1.
     */
    private static String[] getColumnNames(ResultSetMetaData metaData) throws SQLException {
        String[] result = new String[metaData.getColumnCount()];

        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            result[i-1] = metaData.getColumnLabel(i);
        }

        return result;
    }

    /**
     * Type names are matched exactly, in lower case, against what getColumnTypeName reports, and
     * any other name falls back to getString. The primitive getters return 0 or false for SQL
     * NULL, so a NULL integer renders as '0', while the object getters go through String.valueOf
     * and render NULL as 'null'.
     */
    private static String readColumn(ResultSet rs, String type, int columnIndex) throws SQLException {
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
     * Reads with the platform default charset, one trimmed query per line, so each query must fit
     * on a single line.
     */
    public static List<String> getStudentQueries(String fileName) throws IOException {
        List<String> queries = new ArrayList<>();
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        String line;

        while ((line = fileReader.readLine()) != null) {
            queries.add(line.trim());
        }
        fileReader.close();

        return queries;
    }
}
