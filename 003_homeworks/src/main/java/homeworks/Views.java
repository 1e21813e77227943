/*
 * Grades database views by running each view's stored SELECT next to a reference query and
 * printing where their results differ. checkViews reads view-name and reference-query pairs from a
 * tab-separated file, getViewQuery fetches each view's definition, and checkQuery runs both
 * queries. checkQuery turns every result row into one semicolon-joined string through readColumn,
 * then compares the rows by position or as sets. All outcomes go to standard output, and nothing
 * is returned to the caller.
 */
package homeworks;

import java.io.BufferedReader;
import java.io.FileInputStream;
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

import util.Statements;

public class Views {

  public static void checkViews(Connection dbConnection) {
    Map<String, String> correctQueries = new HashMap<>();
    // The file is opened relative to the working directory, and each line must hold exactly one
    // tab. A malformed line throws IllegalArgumentException, which the IOException handler does
    // not catch, so the whole check stops. For a duplicated view name the later line wins.
    try (BufferedReader fileReader = new BufferedReader(
        new InputStreamReader(new FileInputStream("kodu3.txt")))) {
      String line;
      while ((line = fileReader.readLine()) != null) {
        String[] parts = line.split("\t");
        if (parts.length != 2) {
          throw new IllegalArgumentException("Vaadete päringud valesti kirjutatud faili.");
        }
        correctQueries.put(parts[0], parts[1]);
      }
    } catch (IOException e) {
      System.out.println("Ei õnnestunud õigeid vaadete päringuid sisse lugeda.");
    }
    // If reading failed partway, the loop still checks whatever pairs were loaded before the
    // failure.
    for (String viewName : correctQueries.keySet()) {
      try {
        String query = getViewQuery(dbConnection, viewName);
        // An empty string can only mean GET_VIEW returned no row, because getViewQuery starts from
        // "" and overwrites it only when a row arrives.
        if ("".equals(query)) {
          System.out.println("Andmebaasis ei ole vaadet nimega " + viewName);
          continue;
        }
        checkQuery(dbConnection, query, correctQueries.get(viewName), viewName);
      } catch (SQLException e) {
        System.out.println("Ei õnnestunud andmebaasist saada vaadet " + viewName);
      }
    }
    System.out.println("Vaadete kontrollimise lõpetanud");
  }

  /**
   * Each definition must contain "select" in any letter case. The text is cut at its first
   * occurrence, which drops any prefix before the query body.
   */
  public static List<String> getViewQueries(Connection dbConnection) throws SQLException {
    Statement statement = dbConnection.createStatement();
    ResultSet resultSet = statement.executeQuery(Statements.GET_USER_VIEWS);

    List<String> viewQueries = new ArrayList<>();
    while (resultSet.next()) {
      String viewStatement = resultSet.getString("viewtext");
      int index = viewStatement.toLowerCase().indexOf("select");
      String query = viewStatement.substring(index);
      viewQueries.add(query);
    }
    statement.close();

    return viewQueries;
  }

  public static String getViewQuery(Connection dbConnection, String viewName) throws SQLException {
    PreparedStatement statement = dbConnection.prepareStatement(Statements.GET_VIEW);
    statement.setString(1, viewName);
    ResultSet resultSet = statement.executeQuery();
    String query = "";
    // If several rows match the name, the last one read is kept.
    while (resultSet.next()) {
      String viewStatement = resultSet.getString("viewtext");
      int index = viewStatement.toLowerCase().indexOf("select");
      query = viewStatement.substring(index);
    }
    statement.close();
    return query;
  }

  public static void checkQuery(Connection dbConnection, String studentQuery, String correctQuery,
      String viewName) throws SQLException {
    System.out.println("Kontrollin vaadet: " + viewName);
    System.out.println("Tudengi vaate päring: " + studentQuery);
    System.out.println("Õige vaate päring on: " + correctQuery);

    // Only the reference query decides whether row order matters, so an ORDER BY in the student's
    // view alone has no effect. The match needs a single space between "order" and "by".
    boolean isOrderByStatement = correctQuery.toLowerCase().contains("order by");

    // Execute the student's query
    Statement statement = dbConnection.createStatement();
    // The student query runs first, so if it throws, the reference query never executes.
    ResultSet studentResultSet = statement.executeQuery(studentQuery);
    List<String> studentRows = new ArrayList<>();
    ResultSetMetaData studentMetaData = studentResultSet.getMetaData();
    int studentColumnCount = studentMetaData.getColumnCount();
    String[] studentColumnNames = getColumnNames(studentMetaData);
    while (studentResultSet.next()) {
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= studentColumnCount; i++) {
        String columnType = studentMetaData.getColumnTypeName(i);
        String columnValue = readColumn(studentResultSet, columnType, i);
        // A row with integer 5 and text abc becomes "5;abc;". A null text column appends as
        // "null".
        row.append(columnValue).append(";");
      }
      studentRows.add(row.toString());
    }
    statement.close();

    // Execute the correct query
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

    // Counts are compared only after both queries have run. Column names are never compared, so
    // different aliases with matching values still pass.
    if (studentColumnCount != correctColumnCount) {
      System.out.println(
          "Vaates on vale arv tulpi. Ootasin, et on " + correctColumnCount + " tulpa, aga sain "
              + studentColumnCount + " tulpa.");
      System.out.println("Ootasin tulpi: " + printColumns(correctColumnNames) + ", aga sain tulbad: "
          + printColumns(studentColumnNames));
      return;
    }
    if (isOrderByStatement) {
      if (studentRows.size() != correctRows.size()) {
        System.out.println("Erinev arv vaate ridu. Ootasin " + correctRows.size() + " rida, sain "
            + studentRows.size() + " rida.");

        // When the row counts differ, the ordered case falls back to set difference. Sets collapse
        // duplicates, so if the student repeats a row that the reference has once, only the count
        // message appears.
        Set<String> tempStudentRows = new HashSet<>(studentRows);
        Set<String> tempCorrectRows = new HashSet<>(correctRows);

        tempCorrectRows.removeAll(new HashSet<>(studentRows));
        tempStudentRows.removeAll(new HashSet<>(correctRows));

        if (tempCorrectRows.size() != 0) {
          System.out.println("Tudengi vaade ei tagastanud neid ridu");
          System.out.println("Tulbanimed: " + printColumns(correctColumnNames));
          for (String row : tempCorrectRows) {
            System.out.println(row);
          }
        }
        if (tempStudentRows.size() != 0) {
          System.out.println("Tudengi vaade tagastas need read, mida ei nõutud");
          System.out.println("Tudengi tulbanimed: " + printColumns(studentColumnNames));
          for (String row : tempStudentRows) {
            System.out.println(row);
          }
        }
      } else {
        // With equal lengths, rows are paired by index. Two correct rows in swapped order print
        // two mismatches, and nothing prints when every pair matches.
        for (int i = 0; i < studentRows.size(); i++) {
          if (!studentRows.get(i).equals(correctRows.get(i))) {
            System.out.println("Ootasin rida: " + correctRows.get(i)
                + "\nAndmebaasist sain vaste: " + studentRows.get(i));
          }
        }
      }
    } else {
      // This is an unordered comparison that ignores both order and multiplicity. Rows {a, a, b}
      // against {a, b} report no difference.
      Set<String> tempStudentRows = new HashSet<>(studentRows);
      Set<String> tempCorrectRows = new HashSet<>(correctRows);

      tempCorrectRows.removeAll(new HashSet<>(studentRows));
      tempStudentRows.removeAll(new HashSet<>(correctRows));

      if (tempCorrectRows.size() != 0) {
        System.out.println("Tudengi vaates ei ole neid ridu");
        System.out.println("Tulbanimed: " + printColumns(correctColumnNames));
        for (String row : tempCorrectRows) {
          System.out.println(row);
        }
      }

      if (tempStudentRows.size() != 0) {
        System.out.println("Tudengi vaates on need read, mida ei nõutud");
        System.out.println("Tudengi tulbanimed: " + printColumns(studentColumnNames));
        for (String row : tempStudentRows) {
          System.out.println(row);
        }
      }
    }
  }


  /**
   * Uses labels (aliases), while readColumn reads values by column position.
   */
  private static String[] getColumnNames(ResultSetMetaData metaData) throws SQLException {
    // Labels are only used in messages, so a missing or differing alias never fails a check.
    String[] result = new String[metaData.getColumnCount()];
    for (int i = 1; i <= metaData.getColumnCount(); i++) {
      result[i - 1] = metaData.getColumnLabel(i);
    }
    return result;
  }

  private static String printColumns(String[] columnNames) {
    return String.join(", ", columnNames); }

  private static String readColumn(ResultSet rs, String type, int columnIndex)
      throws SQLException {
    // Values are read by column position, so two columns that share a name keep their own values.
    // Type names must match exactly in lowercase, and any other type falls back to getString.
    return switch (type) {
      // getInt returns 0 for SQL NULL, so a NULL and a real 0 produce the same row text here.
      case "integer" -> Integer.toString(rs.getInt(columnIndex));
      case "boolean" -> Boolean.toString(rs.getBoolean(columnIndex));
      case "bit" -> Byte.toString(rs.getByte(columnIndex));
      case "time" -> String.valueOf(rs.getTime(columnIndex));
      case "bigint" -> Long.toString(rs.getLong(columnIndex));
      // BigDecimal keeps its scale, so 2.50 prints as "2.50" and does not match a column that
      // yields "2.5".
      case "numeric" -> String.valueOf(rs.getBigDecimal(columnIndex));
      case "date" -> String.valueOf(rs.getDate(columnIndex));
      // Names from getColumnTypeName that differ from these labels, for example in letter case,
      // are read as text. This can format the same value differently from a typed read.
      default -> rs.getString(columnIndex);
    };
  }
}
