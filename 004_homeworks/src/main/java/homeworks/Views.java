/*
 * Checks the database's views by taking each view's text from its first "select" onward. Each such
 * query is run with Queries.checkQuery against the expected query at the same position in
 * kodu3.txt. The view count minus one must equal the number of expected lines, the last view
 * returned is not compared, and the first differing pair throws.
 */
package homeworks;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import util.Statements;

public class Views {

    public static void checkViews(Connection dbConnection) throws SQLException {
        List<String> correctQueries = new ArrayList<>();
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                new FileInputStream("src/main/resources/kodu3.txt")))) {
            String line;
            while((line = fileReader.readLine()) != null) {
                correctQueries.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Statement statement = dbConnection.createStatement();
        ResultSet resultSet = statement.executeQuery(Statements.GET_USER_VIEWS);
        List<String> viewQueries = new ArrayList<>();
        while (resultSet.next()) {
            String viewStatement = resultSet.getString("viewtext");
            // The search ignores case through toLowerCase. A view text with no "select" gives
            // index -1, and substring then throws.
            int index = viewStatement.toLowerCase().indexOf("select");
            String query = viewStatement.substring(index);
            viewQueries.add(query);
        }
        statement.close();
        // For example, four views and three expected lines pass this check, and the loop compares
        // the first three views.
        if (viewQueries.size() - 1 != correctQueries.size()) {
            throw new RuntimeException("Vale arv vaateid");
        }
        for (int i = 0; i < viewQueries.size() - 1; i++) {
            Queries.checkQuery(dbConnection, viewQueries.get(i), correctQueries.get(i));
        }
    }

}
