/*
 * Compares queries from a student's file, one per line, with reference queries read from
 * kodu2Queries.txt, pairing them by line position. Both queries in a pair run on the same
 * connection, and each result row becomes one string of its column values, each followed by ";".
 * The reference query's text decides how rows are compared: with "order by" they are matched
 * position by position, and otherwise as sets. All findings are printed to standard output in
 * Estonian, and nothing is returned to the caller.
 */
package homeworks.foreignKeysAndQueries;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.DatabaseUtils;

public class Queries {
    public static void checkQueries(Connection dbConnection, String fileName) {
        try {
            List<String> studentQueries = getQueriesFromFile(fileName);
            List<String> correctQueries = getQueriesFromFile("kodu2Queries.txt");
            // A different query count is only reported; the loop below still checks the pairs both
            // lists have.
            if (studentQueries.size() != correctQueries.size()) {
                System.out.println("Vale arv päringuid. Ootasin " + correctQueries.size() + " päringut, aga sain " + studentQueries.size() + " päringut.");
            }

            // Pairs are matched by index, so with 5 student lines and 7 reference lines only the
            // first 5 pairs are checked and the last 2 reference queries are skipped.
            for (int i = 0; i < Math.min(studentQueries.size(), correctQueries.size()); i++) {
                checkQuery(dbConnection, studentQueries.get(i), correctQueries.get(i));
            }

        } catch (FileNotFoundException e) {
            System.out.println("Ei leidnud tudengi päringute või kodu2Queries.txt faili");
        } catch (IOException e) {
            System.out.println("Ei õnnestunud tudengi või õigeid päringuid sisse lugeda");
        }
        System.out.println("Päringute kontrollimise lõpetanud");
    }

    public static List<String> getQueriesFromFile(String fileName) throws IOException {
        List<String> queries = new ArrayList<>();
        // The path is resolved as given. Every line counts as a query, so a blank line becomes an
        // empty query that shifts the pairing of all later lines.
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));

        String line;
        while ((line = fileReader.readLine()) != null) {
            queries.add(line.trim());
        }
        fileReader.close();
        return queries;
    }

    private static void checkQuery(Connection dbConnection, String studentQuery, String correctQuery) {
        System.out.println("Tudeng esitas päringu: " + studentQuery);
        System.out.println("Õige päring on: " + correctQuery);
        // The check is case-insensitive and looks only at the reference query, so whether the
        // student used ORDER BY does not change the comparison mode.
        boolean isOrderByStatement = correctQuery.toLowerCase().contains("order by");

        // Execute student query

        List<String> studentRows = new ArrayList<>();
        String[] studentColumnNames;

        // If the student query fails, the method returns before the reference query is run, so no
        // row comparison is printed for this pair.
        try {
            // Extract column names and values
            Statement statement = dbConnection.createStatement();
            ResultSet studentResultSet = statement.executeQuery(studentQuery);
            ResultSetMetaData studentMetaData = studentResultSet.getMetaData();

            // Retrieve column names for the result set
            studentColumnNames = DatabaseUtils.getColumnNames(studentMetaData);

            // Read values of each row

            while (studentResultSet.next()) {
                StringBuilder row = new StringBuilder();

                // JDBC columns are 1-based, so the loop runs from 1 through the column count.
                for (int i = 1; i <= studentColumnNames.length; i++) {
                    String columnType = studentMetaData.getColumnTypeName(i);
                    String columnValue = DatabaseUtils.readColumn(studentResultSet, columnType, i);

                    // If readColumn returns "1" and "Foo" for a row, the row string is "1;Foo;".
                    // The reference rows below use the same format, so the two can be compared
                    // with plain string equality.
                    row.append(columnValue).append(";");
                }

                studentRows.add(row.toString());
            }
            statement.close();

        } catch (SQLException e) {
            System.out.println("Tudengi päringu käivitamine andmebaasis andis vea");
            return;
        }


        List<String> correctRows = new ArrayList<>();
        String[] correctColumnNames;

        // Execute correct query
        try {
            // Extract column names and values
            Statement correctStatement = dbConnection.createStatement();
            ResultSet correctResultSet = correctStatement.executeQuery(correctQuery);
            ResultSetMetaData metaData = correctResultSet.getMetaData();

            // Retrieve column names for the result set
            correctColumnNames = DatabaseUtils.getColumnNames(metaData);

            // Read values of each row

            while (correctResultSet.next()) {
                StringBuilder row = new StringBuilder();

                for (int i = 1; i <= correctColumnNames.length; i++) {
                    String columnType = metaData.getColumnTypeName(i);
                    String columnValue = DatabaseUtils.readColumn(correctResultSet, columnType, i);

                    row.append(columnValue).append(";");
                }

                correctRows.add(row.toString());
            }
            correctStatement.close();


        } catch (SQLException e) {
            System.out.println("Korrektse päringu käivitamine andmebaasis andis vea");
            return;
        }

        // Check column count
        if (correctColumnNames.length != studentColumnNames.length) {
            System.out.println("Päringus on vale arv tulpi. Ootasin, et on " + correctColumnNames.length + " tulpa, aga sain " +
                    studentColumnNames.length + " tulpa.");
            System.out.println("Ootasin tulpi: " + DatabaseUtils.printColumns(correctColumnNames) +
                    ", aga sain tulbad: " + DatabaseUtils.printColumns(studentColumnNames));
            return;
        }

        // When the query contains ORDER BY, the order of rows matters
        if (isOrderByStatement) {
            // Number of rows has to be the same
            if (studentRows.size() != correctRows.size()) {
                System.out.println("Erinev arv päringu vasteid. Ootasin " + correctRows.size()
                        +  " vastet, sain " + studentRows.size() + " vastet.");
                // When ORDER BY is in effect but the row counts differ, a positional comparison is
                // not possible, so the unordered set difference is used to show missing and extra
                // rows.
                checkResultSets(studentRows, correctRows, studentColumnNames, correctColumnNames);
            } else {
                // Compare all responses
                for (int i = 0; i < studentRows.size(); i++) {
                    // Rows are compared strictly by index, so a single missing row in the middle
                    // makes every later position print as a mismatch.
                    if (!studentRows.get(i).equals(correctRows.get(i))) {
                        System.out.println("Ootasin vastet: " + correctRows.get(i) +
                                "\nAndmebaasist sain vaste: " + studentRows.get(i));
                    }
                }
            }
        } else {
            // Query did not contain ORDER BY, so the order of rows does not matter.
            checkResultSets(studentRows, correctRows, studentColumnNames, correctColumnNames);
        }
    }

    /**
     * Converting both lists to sets ignores both order and duplicates. For example, student rows
     * [a, a, b] against reference rows [a, b] print nothing.
     */
    private static void checkResultSets(List<String> studentRows, List<String> correctRows, String[] studentColumnNames, String[] correctColumnNames) {

        Set<String> tempStudentRows = new HashSet<>(studentRows);
        Set<String> tempCorrectRows = new HashSet<>(correctRows);

        // What is left in tempCorrectRows are reference rows the student did not return, and what
        // is left in tempStudentRows are student rows the reference query did not produce.
        tempCorrectRows.removeAll(new HashSet<>(studentRows));
        tempStudentRows.removeAll(new HashSet<>(correctRows));

        if (tempCorrectRows.size() != 0) {
            System.out.println("Tudengi päring ei tagastanud neid vasteid");
            System.out.println("Tulbanimed: " + DatabaseUtils.printColumns(correctColumnNames));
            for (String row : tempCorrectRows) {
                System.out.println(row);
            }
        }

        if (tempStudentRows.size() != 0) {
            System.out.println("Tudengi päring tagastas need vasted, mida ei nõutud");
            System.out.println("Tudengi tulbanimed: " + DatabaseUtils.printColumns(studentColumnNames));

            for (String row : tempStudentRows) {
                System.out.println(row);
            }
        }




    }

}
