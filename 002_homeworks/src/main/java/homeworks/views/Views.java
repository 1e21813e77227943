package homeworks.views;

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.DatabaseUtils;
import util.Statements;

/**
 * Vaadete kontrollimise meetodid.
 *
 * Loeb failist sisse õiged vaadete päringud ning küsib andmebaasist tudengi vaadete päringud.
 *
 * Käivitab nii tudengi kui ka õige päringu ning võrdleb saadud ridu.
 */
public class Views {
    /**
     * Meetod, mis kontrollib vaadete õigsust.
     *
     * Loeb failist sisse õiged vaadete päringud ning tsükli sees küsib andmebaasist tudengi vaate päringu.
     * Edasi kutsub välja päringu kontrollimise meetodi.
     * @param dbConnection -> Serveriga ühenduspunkt
     */
    public static void checkViews(Connection dbConnection) {
        try {
            // Map is a HashMap, so views are checked in no fixed order. If the file names a view
            // twice, the later line wins.
            Map<String, String> correctQueries = getCorrectViews(); //Õiged päringud failis
            for (String viewName : correctQueries.keySet()) {
                try {
                    String query = getViewQuery(dbConnection, viewName);
                    // getViewQuery returns an empty string only when GET_VIEW found no row, so
                    // this means the view does not exist for 'dba'.
                    if ("".equals(query)) {
                        System.out.println("Andmebaasis ei ole vaadet nimega " + viewName);
                        continue;
                    }
                    // checkQuery handles its own SQL errors, so the catch below only covers
                    // fetching the view text. One failing view does not stop the others.
                    checkQuery(dbConnection, query, correctQueries.get(viewName), viewName);
                } catch (SQLException e) {
                    System.out.println("Ei õnnestunud andmebaasist saada vaadet " + viewName);
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first. The
            // IllegalArgumentException for a malformed line is not caught here and leaves the
            // method.
            System.out.println("Ei leidnud faili kodu3.txt");
        } catch (IOException e) {
            System.out.println("Ei õnnestunud õigeid vaadete päringuid sisse lugeda.");
        }
        System.out.println("Vaadete kontrollimise lõpetanud");
    }

    /**
     * Leiab sisendfailist õiged päringud.
     *
     * Loeb failist sisse vaadete nimed ning nende õiged päringud ja salvestab need mapi
     * @return -> map õigete vaadetega: kus võti on vaate nimi ning väärtus on vaate päring
     * @throws IOException -> kui faili ei ole või selle lugemine ebaõnnestub.
     */
    private static Map<String, String> getCorrectViews() throws IOException {
        Map<String, String> views = new HashMap<>();
        BufferedReader fileReader =
                new BufferedReader(new InputStreamReader(new FileInputStream("kodu3.txt")));
        String line;
        while ((line = fileReader.readLine()) != null) {
            // Each line must be "viewName<TAB>query" with exactly one tab. A blank line, a tab
            // inside the query or a trailing tab (split drops trailing empty strings) all give a
            // length other than 2 and abort the whole read.
            String[] parts = line.split("\t");
            if (parts.length != 2) {
                throw new IllegalArgumentException("Vaadete päringud valesti kirjutatud faili.");
            }
            views.put(parts[0], parts[1]);
        }
        fileReader.close();
        return views;
    }

    /**
     * Küsib andmebaasist vaate päringu.
     *
     * Küsib GET_VIEW käsu abil andmebaasist vaate teksti ning jätab sellest alles osa,
     * mis algab SELECT võtmesõnaga.
     * @param dbConnection -> Serveriga ühenduspunkt
     * @param viewName -> vaate nimi
     * @return -> leitud vaate päring või tühi string, kui vaadet ei leitud
     * @throws SQLException -> Väljakutsuja töötleb siiski ära.
     */
    public static String getViewQuery(Connection dbConnection, String viewName) throws SQLException {
        //Küsin andmebaasist vaate päringu
        PreparedStatement statement = dbConnection.prepareStatement(Statements.GET_VIEW);
        // The name is bound as a parameter, so quotes in it need no escaping.
        statement.setString(1, viewName);
        ResultSet resultSet = statement.executeQuery();
        String query = "";
        // If several rows match, the last one read is returned.
        while (resultSet.next()) {
            String viewStatement = resultSet.getString("viewtext");
            // Only the index comes from the lowercased copy, so the returned text keeps its
            // original casing. For example, "create view v as SELECT a FROM t" gives "SELECT a
            // FROM t".
            int index = viewStatement.toLowerCase().indexOf("select");
            query = viewStatement.substring(index);
        }
        statement.close();
        return query;
    }

    /**
     * Meetod kontrollib, kas tudengi vaate päring vastab õigele päringule.
     *
     * Meetod käivitab tudengi päringu ning õige päringu andmebaasis ning võrdleb tulpade arvu ja saadud ridu.
     *
     * @param dbConnection -> Serveriga ühenduspunkt
     * @param studentQuery -> Tudengi poolt andmebaasist saadud query
     * @param correctQuery -> Õige query failist
     * @param viewName -> Tudengi vaate nimi
     */
    private static void checkQuery(Connection dbConnection, String studentQuery, String correctQuery, String viewName) {
        System.out.println("Kontrollin vaadet: " + viewName);
        System.out.println("Tudengi vaate päring: " + studentQuery);
        System.out.println("Õige vaate päring on: " + correctQuery);

        // Ordering is decided from the correct query alone. Any "order by" anywhere in it, even in
        // a subquery, switches to positional comparison.
        boolean isOrderByStatement = correctQuery.toLowerCase().contains("order by");
        List<String> studentRows = new ArrayList<>();
        String[] studentColumnNames;
        try {
            Statement statement = dbConnection.createStatement();
            ResultSet studentResultSet = statement.executeQuery(studentQuery);
            ResultSetMetaData studentMetaData = studentResultSet.getMetaData();
            studentColumnNames = DatabaseUtils.getColumnNames(studentMetaData);
            while (studentResultSet.next()) {
                StringBuilder row = new StringBuilder();
                // JDBC column indexes start at 1.
                for (int i = 1; i <= studentColumnNames.length; i++) {
                    String columnType = studentMetaData.getColumnTypeName(i);
                    String columnValue = DatabaseUtils.readColumn(studentResultSet, columnType, i);
                    // A row becomes its values each followed by ";". For example, 1 and "x" give
                    // "1;x;". Rows are then compared as these strings.
                    row.append(columnValue).append(";");
                }
                studentRows.add(row.toString());
            }
            statement.close();
        } catch (SQLException e) {
            System.out.println("Tudengi vaate päringu käivitamine andmebaasis andis vea");
            // If the student query fails, the correct query is never run.
            return;
        }

        List<String> correctRows = new ArrayList<>();
        String[] correctColumnNames;
        try {
            Statement correctStatement = dbConnection.createStatement();
            ResultSet correctResultSet = correctStatement.executeQuery(correctQuery);
            ResultSetMetaData metaData = correctResultSet.getMetaData();
            correctColumnNames = DatabaseUtils.getColumnNames(metaData);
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
        }  catch (SQLException e) {
            System.out.println("Korrektse vaate päringu käivitamine andmebaasis andis vea");
            return;
        }

        // Only the column count is compared. Names are printed but never matched, and rows are
        // compared by value.
        if (correctColumnNames.length != studentColumnNames.length) {
            System.out.println("Vaates on vale arv tulpi. Ootasin, et on " + correctColumnNames.length
                    + " tulpa, aga sain " + studentColumnNames.length + " tulpa.");
            System.out.println("Ootasin tulpi: " + DatabaseUtils.printColumns(correctColumnNames)
                    + ", aga sain tulbad: " + DatabaseUtils.printColumns(studentColumnNames));
            return;
        }

        if (isOrderByStatement) {
            //sel juhul kontrollin in order - st et tudengi ja õiged read peavad olema identsed
            if (studentRows.size() != correctRows.size()) {
                System.out.println("Erinev arv vaate ridu. Ootasin " + correctRows.size() + " rida, sain " + studentRows.size() + " rida.");
                // When the counts differ, only set differences are reported, not positions.
                checkResultSets(studentRows, correctRows, studentColumnNames, correctColumnNames);
            } else {
                for (int i = 0; i < studentRows.size(); i++) {
                    if (!studentRows.get(i).equals(correctRows.get(i))) {
                        System.out.println("Ootasin rida: " + correctRows.get(i) + "\nAndmebaasist sain vaste: " + studentRows.get(i));
                    }
                }
            }
        } else {
            //järjekord ei loe - võrdlen ridu hulkadena
            checkResultSets(studentRows, correctRows, studentColumnNames, correctColumnNames);
        }
    }

    /**
     * Meetod, mis kontrollib, et kas õiged read on tudengi tabelis ja vastupidi.
     *
     * Loob tudengi ja õigest tabelist setid ning võrdleb neid
     * @param studentRows -> Tudengi read
     * @param correctRows -> Õiged read
     * @param studentColumnNames -> Tudengi tulpade nimed
     * @param correctColumnNames -> Õigete tulpade nimed
     */
    private static void checkResultSets(List<String> studentRows, List<String> correctRows, String[] studentColumnNames, String[] correctColumnNames) {
        Set<String> tempStudentRows = new HashSet<>(studentRows);
        Set<String> tempCorrectRows = new HashSet<>(correctRows);
        // Both differences are taken against the original lists, not the trimmed sets, so these
        // two lines may run in either order.
        tempCorrectRows.removeAll(new HashSet<>(studentRows));
        tempStudentRows.removeAll(new HashSet<>(correctRows));
        if (tempCorrectRows.size() != 0) {
            System.out.println("Tudengi vaates ei ole neid ridu");
            System.out.println("Tulbanimed: " + DatabaseUtils.printColumns(correctColumnNames));
            for (String row : tempCorrectRows) {
                System.out.println(row);
            }
        }
        if (tempStudentRows.size() != 0) {
            System.out.println("Tudengi vaates on need read, mida ei nõutud");
            System.out.println("Tudengi tulbanimed: " + DatabaseUtils.printColumns(studentColumnNames));
            for (String row : tempStudentRows) {
                System.out.println(row);
            }
        }
    }
}
