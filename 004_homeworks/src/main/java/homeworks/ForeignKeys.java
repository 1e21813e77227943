/*
 * Compares the foreign keys found in the database with the expected keys listed in a resource
 * file, and prints the differences. checkKeysDescription first parses the file into ForeignKey
 * objects, using getKeyType for the two action fields. It then reads each database key and fills
 * in its delete and update actions from a second, parameterized query. Finally it removes the
 * first equal expected key from the list. The connection must be open, and one statement is
 * created and closed per query.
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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import util.ForeignKey;
import util.ForeignKeyType;
import util.Statements;

public class ForeignKeys {

    /**
     * Returns without touching the database when the file cannot be opened or read. A line with
     * fewer than six ";"-separated fields throws, while fields after the sixth are ignored.
     */
    public static void checkKeysDescription(Connection dbConnection) throws SQLException {
        List<ForeignKey> keys = new ArrayList<>();
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                new FileInputStream("src/main/resources/kodu2Keys.txt")))) {
            String line;
            while((line = fileReader.readLine()) != null) {
                String[] parts = line.split(";");
                if (parts.length < 6) {
                    throw new RuntimeException("Wrong configuration");
                }
                // Fields five and six go through getKeyType, so an unknown action word also stops
                // the whole check with an exception.
                ForeignKey foreignKey = new ForeignKey(parts[0], parts[1], parts[2], parts[3], getKeyType(parts[4]), getKeyType(parts[5]));
                keys.add(foreignKey);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Statement statement = dbConnection.createStatement();
        ResultSet resultSet = statement.executeQuery(Statements.GET_FOREIGN_KEYS);
        List<ForeignKey> studentKeys = new ArrayList<>();
        while (resultSet.next()) {
            String foreign_tname = resultSet.getString("foreign_tname");
            String primary_tname = resultSet.getString("primary_tname");
            int foreign_table_id = resultSet.getInt("foreign_table_id");
            int primary_table_id = resultSet.getInt("primary_table_id");
            String columns = resultSet.getString("columns");
            // The columns value must contain " IS ", because without it columnNames[1] throws. Any
            // text after a second " IS " is dropped.
            String[] columnNames = columns.split(" IS ");
            ForeignKey foreignKey = new ForeignKey(foreign_tname, primary_tname, foreign_table_id, primary_table_id, columnNames[0], columnNames[1]);
            studentKeys.add(foreignKey);
        }
        resultSet.close();
        statement.close();
        // A count difference is only printed, and the pairwise matching below still runs.
        if (studentKeys.size() != keys.size()) {
            System.out.println("Erinev number välisvõtmeid andmebaasis. Ootasin " + keys.size() + "võtit, esitatud andmebaasis on " + studentKeys.size() + " võtit.");
        }
        for (ForeignKey studentKey : studentKeys) {
            // The statement is prepared anew for every key. Parameter 1 takes the primary table id
            // and parameter 2 the foreign table id read from the key query.
            PreparedStatement triggerStatement = dbConnection.prepareStatement(Statements.GET_TRIGGERS);
            triggerStatement.setInt(1, studentKey.getPrimaryId());
            triggerStatement.setInt(2, studentKey.getForeignId());
            ResultSet rs = triggerStatement.executeQuery();
            // Each returned row is handed to setAction as an event and referential action pair.
            while(rs.next()) {
                String event = rs.getString("event");
                String action = rs.getString("referential_action");
                studentKey.setAction(event, action);
            }
            rs.close();
            triggerStatement.close();
            // Events that have no trigger row default to RESTRICT, also for a key with no trigger
            // rows at all.
            if (studentKey.getOnDelete() == null) {
                studentKey.setOnDelete(ForeignKeyType.RESTRICT);
            }
            if (studentKey.getOnUpdate() == null) {
                studentKey.setOnUpdate(ForeignKeyType.RESTRICT);
            }
            boolean matched = false;
            // The removal inside the for-each is followed at once by break, so the iterator never
            // advances after the change. Because of the removal, each expected key matches at most
            // one database key, and two equal database keys need two equal lines in the file.
            for (ForeignKey key : keys) {
                if (studentKey.equals(key)) {
                    keys.remove(key);
                    matched = true;
                    break;
                }
            }
            // Only database keys with no match are printed here. Expected keys still left in the
            // list add nothing beyond the count message above.
            if (!matched) System.out.println("Sellise kirjeldusega välisvõtit ei olnud vaja teha " + studentKey.toString());
        }
    }

    /**
     * Upper-cases the input, so "cascade" and "Cascade" both give CASCADE. The two-word actions
     * need a single space, as in "set null", and any other word throws.
     */
    private static ForeignKeyType getKeyType(String action) {
        switch(action.toUpperCase()) {
            case "RESTRICT": return ForeignKeyType.RESTRICT;
            case "CASCADE": return ForeignKeyType.CASCADE;
            case "SET NULL": return ForeignKeyType.SET_NULL;
            case "SET DEFAULT": return ForeignKeyType.SET_DEFAULT;
            default: throw new RuntimeException("Unknown action type");
        }
    }

}
