/*
 * Checks a database's foreign keys against an expected list read from kodu2Keys.txt in the working
 * directory and prints each difference to System.out. checkKeysDescription loads both lists and
 * fills each database key's delete and update actions from trigger rows. It then pairs each
 * database key with the first expected key between the same tables and compares their columns and
 * actions. Whatever stays unpaired on either side is reported. Because pairing goes by table names
 * only, column and action mismatches are reported on a paired key rather than as missing keys.
 */
package homeworks.foreignKeysAndQueries;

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

import util.Statements;

public class ForeignKeys {

    public static void checkKeysDescription(Connection dbConnection) {
        try {
            List<ForeignKey> correctKeys = getCorrectForeignKeys();
            List<ForeignKey> studentKeys = getDatabaseForeignKeys(dbConnection);

            // A count mismatch is only reported and pairing still runs; with 3 expected and 2
            // found, this line prints and at least one expected key is later listed as missing.
            if (studentKeys.size() != correctKeys.size()) {
                System.out.println("Erinev number välisvõtmeid andmebaasis. Ootasin " + correctKeys.size() + " võtit, esitatud andmebaasis on " + studentKeys.size() + " võtit.");
            }

            for (ForeignKey studentKey : studentKeys) {

                PreparedStatement triggerStatement = dbConnection.prepareStatement(Statements.GET_TRIGGERS);
                triggerStatement.setInt(1, studentKey.primaryId);
                triggerStatement.setInt(2, studentKey.foreignId);
                ResultSet rs = triggerStatement.executeQuery();
                // When several rows give the same event, the last one wins; setAction throws on
                // unknown codes, and that exception is not among those caught in this method.
                while (rs.next()) {
                    String event = rs.getString("event");
                    String action = rs.getString("referential_action");
                    studentKey.setAction(event, action);
                }
                rs.close();
                triggerStatement.close();
                // An event with no trigger row counts as RESTRICT, so an expected RESTRICT matches
                // a key that has no trigger.
                if (studentKey.onDelete == null) {
                    studentKey.onDelete = ForeignKeyType.RESTRICT;
                }
                if (studentKey.onUpdate == null) {
                    studentKey.onUpdate = ForeignKeyType.RESTRICT;
                }

                // Only the first expected key between the same two tables is taken and removed
                // from the list. Breaking right after the removal ends the loop before the
                // iterator can see the change. A second database key between the same tables is
                // then reported as unneeded unless another expected key links them too.
                boolean matched = false;
                for (ForeignKey key : correctKeys) {
                    if (studentKey.isSameTable(key)) {
                        matched = true;
                        keysMatch(studentKey, key);
                        correctKeys.remove(key);
                        break;
                    }
                    // A reversed key is reported and consumed without comparing its columns or
                    // actions.
                    if (studentKey.isReverseKey(key)) {
                        System.out.println("Tabelite " + studentKey.primaryTable + " ja " + studentKey.foreignTable + " vahel on valetpidi nooltega välisvõti.");
                        matched = true;
                        correctKeys.remove(key);
                        break;
                    }
                }
                if (!matched) {
                    System.out.println("Tabelite " + studentKey.primaryTable + " ja " + studentKey.foreignTable + " vahel ei olnud välisvõtit vaja teha. Leidsin nende vahel välisvõtme: " + studentKey.toString());
                }
            }
            // What remains are expected keys that no database key was paired with.
            if (correctKeys.size() > 0) {
                for (ForeignKey key : correctKeys) {
                    System.out.println("Andmebaasis ei olnud välisvõtit: " + key);
                }
            }
        } catch (FileNotFoundException e) {
            System.out.println("Ei leidnud faili kodu2Keys.txt");
        } catch (IOException e) {
            System.out.println("Ei õnnestunud välisvõtmete kirjeldust lugeda failist kodu2Keys.txt");
        } catch (SQLException e) {
            System.out.println("Viga välisvõtmete kirjelduse saamisel andmebaasist");
        }
        // Printed after a normal run and also after any of the three caught exceptions.
        System.out.println("Välisvõtmete kontrollimise lõpetanud");
    }

    private static List<ForeignKey> getCorrectForeignKeys() throws IOException {
        List<ForeignKey> keys = new ArrayList<>();
        // Relative path resolved against the working directory, read with the platform default
        // charset.
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream("kodu2Keys.txt")));
        String line;
        while ((line = fileReader.readLine()) != null) {
            // Fields are foreign table, primary table, foreign column, primary column, on delete
            // and on update; "b;a;a_id;id;cascade;restrict" gives a key from b.a_id to a.id with
            // onDelete CASCADE and onUpdate RESTRICT. Fields beyond the sixth are ignored, and a
            // blank line splits into one field and throws.
            String[] parts = line.split(";");
            if (parts.length < 6) {
                throw new IllegalArgumentException("Välisvõtme kirjeldus vigane, mingid tunnused on puudu: " + String.join(", ", parts));
            }
            ForeignKey foreignKey = new ForeignKey(parts[0], parts[1], parts[2], parts[3],
                    getKeyType(parts[4]),
                    getKeyType(parts[5]));
            keys.add(foreignKey);
        }
        fileReader.close();
        return keys;
    }

    public static List<ForeignKey> getDatabaseForeignKeys(Connection dbConnection) throws SQLException {
        List<ForeignKey> keys = new ArrayList<>();
        Statement statement = dbConnection.createStatement();
        ResultSet resultSet = statement.executeQuery(Statements.GET_FOREIGN_KEYS);
        while (resultSet.next()) {
            String foreign_tname = resultSet.getString("foreign_tname");
            String primary_tname = resultSet.getString("primary_tname");
            int foreign_table_id = resultSet.getInt("foreign_table_id");
            int primary_table_id = resultSet.getInt("primary_table_id");
            String columns = resultSet.getString("columns");
            // The columns value is split on " IS ": the part before it becomes the foreign column
            // and the part after it the primary column, so "a_id IS id" gives foreignColumn a_id
            // and primaryColumn id; actions stay null here.
            String[] columnNames = columns.split(" IS ");
            ForeignKey foreignKey = new ForeignKey(foreign_tname, primary_tname, foreign_table_id, primary_table_id, columnNames[0], columnNames[1]);
            keys.add(foreignKey);
        }
        resultSet.close();
        statement.close();
        return keys;
    }

    /**
     * Table names are not compared here because the caller already paired the keys by them. Column
     * names are compared ignoring case and actions by enum identity, and each difference prints
     * its own line.
     */
    private static void keysMatch(ForeignKey studentKey, ForeignKey correctKey) {
        if (!studentKey.foreignColumn.toLowerCase().equals(correctKey.foreignColumn.toLowerCase()) ||
                !studentKey.primaryColumn.toLowerCase().equals(correctKey.primaryColumn.toLowerCase())) {
            System.out.println("Tabeli " + correctKey.primaryTable + " tulba " + correctKey.primaryColumn + " ja tabeli " + correctKey.foreignTable + " tulba " + correctKey.foreignColumn + " vahel tuli teha välisvõti. Välisvõti on tehtud tabeli " +
                    studentKey.primaryTable + " tulba " + studentKey.primaryColumn + " ja tabeli " + studentKey.foreignTable + " tulba " + studentKey.foreignColumn + " vahel.");
        }
        if (studentKey.onUpdate != correctKey.onUpdate) {
            System.out.println("Tabeli " + correctKey.primaryTable + " ja tabeli " + correctKey.foreignTable + " vahel tuli teha välisvõti, mis ON UPDATE " + correctKey.onUpdate + " aga andmebaasist leitud võti ON UPDATE " + studentKey.onUpdate);
        }
        if (studentKey.onDelete != correctKey.onDelete) {
            System.out.println("Tabeli " + correctKey.primaryTable + " ja tabeli " + correctKey.foreignTable + " vahel tuli teha välisvõti, mis ON DELETE " + correctKey.onDelete + " aga andmebaasist leitud võti ON DELETE " + studentKey.onDelete);
        }
    }

    /**
     * Upper-cases first, so the file may write actions in any case. SET NULL and SET DEFAULT are
     * spelled with a space, not an underscore, and anything else throws.
     */
    private static ForeignKeyType getKeyType(String action) {
        switch (action.toUpperCase()) {
            case "RESTRICT":
                return ForeignKeyType.RESTRICT;
            case "CASCADE":
                return ForeignKeyType.CASCADE;
            case "SET NULL":
                return ForeignKeyType.SET_NULL;
            case "SET DEFAULT":
                return ForeignKeyType.SET_DEFAULT;
            default:
                throw new IllegalArgumentException("Tundmatu välisvõtme tegevus");
        }
    }

    /**
     * Fills the actions of database keys from their trigger rows; an action with no trigger row is
     * RESTRICT. The query takes the primary table id first, then the foreign table id.
     */
    public static List<ForeignKey> getForeignKeyTriggers(Connection dbConnection, List<ForeignKey> keys) throws SQLException {
        // The keys are changed in place and the same list is returned; an unknown code from
        // setAction ends the loop with an IllegalArgumentException, leaving the earlier keys
        // already filled.
        for (ForeignKey studentKey : keys) {

            PreparedStatement triggerStatement = dbConnection.prepareStatement(Statements.GET_TRIGGERS);
            triggerStatement.setInt(1, studentKey.primaryId);
            triggerStatement.setInt(2, studentKey.foreignId);
            ResultSet rs = triggerStatement.executeQuery();
            while (rs.next()) {
                String event = rs.getString("event");
                String action = rs.getString("referential_action");
                studentKey.setAction(event, action);
            }
            rs.close();
            triggerStatement.close();

            if (studentKey.onDelete == null) {
                studentKey.onDelete = ForeignKeyType.RESTRICT;
            }
            if (studentKey.onUpdate == null) {
                studentKey.onUpdate = ForeignKeyType.RESTRICT;
            }
        }
        return keys;
    }
}
