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

/**
 * Klass mis meetodite abil kontrollib välisvõtmete loomist.
 */
public class ForeignKeys {

    /**
     * Sisendfailist loetakse välisvõtmed koos ON UPDATE ja ON DELETE tegevustega.
     * Programm leiab ja kontrollib, et vastavad välisvõtmed ka andmebaasist leiaks.
     * Väljastatakse need, mida andmebaasis ei leitud ja üleliigseid.
     * @param dbConnection andmebaasi ühendus
     * @throws SQLException erind mis viskab välja meetodid
     */
    public static void checkKeysDescription(Connection dbConnection) throws SQLException {
        // välisvõtmete loetelu sisendfailist koos ON UPDATE ja ON DELETE tegevustega
        // (tegevused RESTRICT, CASCADE, SET NULL, SET DEFAULT)
        List<ForeignKey> keys = new ArrayList<>();
        // The expected keys always come from kodu2Keys.txt in the working directory, not from the
        // file chosen in the interface.
        try (BufferedReader fileReader = new BufferedReader(
                new InputStreamReader(new FileInputStream("kodu2Keys.txt")))) {
            String line;
            while((line = fileReader.readLine()) != null) {
                // kuus semikooloniga eraldatud välja, viimased kaks on ON UPDATE ja ON DELETE tegevus
                String[] parts = line.split(";");
                // A blank line splits into one element and stops the check here; fields after the
                // sixth are ignored.
                if (parts.length < 6) {
                    throw new IllegalArgumentException("Välisvõtme kirjeldus vigane, mingid tunnused on puudu");
                }
                ForeignKey foreignKey = new ForeignKey(parts[0], parts[1], parts[2], parts[3], getKeyType(parts[4]), getKeyType(parts[5]));
                keys.add(foreignKey);
            }
        } catch (FileNotFoundException e) {
            // Without the expected keys there is nothing to compare the database's keys with.
            System.out.println("Õigete välisvõtmete faili ei leidnud.");
            return;
        } catch (IOException e) {
            System.out.println("Ei õnnestunud õigeid välisvõtmeid sisse lugeda.");
            return;
        }

        List<ForeignKey> studentKeys = getDbForeignKeys(dbConnection);
        // A different count is only reported; each key is still compared below.
        if (studentKeys.size() != keys.size()) {
            System.out.println("Erinev number välisvõtmeid andmebaasis. " +
                    "Ootasin " + keys.size() + " võtit, esitatud andmebaasis on " + studentKeys.size() + " võtit.");
        }
        for (ForeignKey studentKey : studentKeys) {
            // getting ON UPDATE and ON DELETE actions for triggers
            PreparedStatement triggerStatement = dbConnection.prepareStatement(Statements.GET_TRIGGERS);
            triggerStatement.setInt(1, studentKey.getPrimaryId());
            triggerStatement.setInt(2, studentKey.getForeignId());
            ResultSet rs = triggerStatement.executeQuery();
            while (rs.next()) {
                String event = rs.getString("event");
                String action = rs.getString("referential_action");
                studentKey.setAction(event, action);
            }
            rs.close();
            triggerStatement.close();

            if(studentKey.getOnDelete() == null) {
                // if we don't have a trigger for ON DELETE, then we use default RESTRICT
                studentKey.setOnDelete(ForeignKeyType.RESTRICT);
            }
            if(studentKey.getOnUpdate() == null) {
                // if we don't have a trigger for ON UPDATE, then we use default RESTRICT
                studentKey.setOnUpdate(ForeignKeyType.RESTRICT);
            }

            boolean matched = false;
            for (ForeignKey key : keys) {
                // Each database key consumes at most one expected key, the first one that matches.
                if (studentKey.isSameTable(key)) {
                    // kui võti vastab oodatud võtmele, siis kontrollitakse ka tunnuseid ja tegevusi
                    matched = true;
                    keysMatch(studentKey, key);
                    // eemaldame võtme järgmiste tabelitega matchimise vältimiseks
                    keys.remove(key);
                    // The break must follow the remove, because continuing the for-each after
                    // removing from the list would throw ConcurrentModificationException.
                    break;
                } else if (studentKey.isReverseKey(key)) {
                    // võtme olemasolu kuid tabelite vahel on nool vahetuses
                    System.out.println("Tabelite " + studentKey.getPrimaryTable() + " ja " + studentKey.getForeignTable() +
                            " vahel on valetpidi nooltega välisvõti.");
                    matched = true;
                    // eemaldame võtme järgmiste tabelitega matchimise vältimiseks
                    keys.remove(key);
                    break;
                }
            }
            if (!matched) {
                System.out.println("Tabelite " + studentKey.getPrimaryTable() + " ja " + studentKey.getForeignTable() +
                        " vahel ei olnud välisvõtit vaja teha. Leidsin nende vahel välisvõtme: " + studentKey.toString());
            }
        }
        // Keys still left were expected but never matched by any key in the database.
        if (keys.size() > 0) {
            // lõpetuseks väljastame need võtmed mida kasutajal ei olnud
            for (ForeignKey key : keys) {
                System.out.println("Andmebaasis ei olnud välisvõtit: " + key);
            }
        }
        System.out.println("Välisvõtmete kontrollimise lõpetanud");
    }

    /**
     * Kahe välisvõtme vahel kontrollimine, et võtme tunnused ning ON UPDATE ja ON DELETE oleksid samad
     * @param studentKey andmebaasiga kaasa pandav välisvõti
     * @param key välisvõti koos õige info ON UPDATE ja ON DELETE tegevustega
     */
    private static void keysMatch(ForeignKey studentKey, ForeignKey key) {
        // Column names are compared case-insensitively; the tables were already matched by the
        // caller.
        if (!studentKey.getForeignColumn().toLowerCase().equals(key.getForeignColumn().toLowerCase()) ||
                !studentKey.getPrimaryColumn().toLowerCase().equals(key.getPrimaryColumn().toLowerCase())) {
            System.out.println("Tabeli " + key.getPrimaryTable() + " tulba " + key.getPrimaryColumn() +
                    " ja tabeli " + key.getForeignTable() + " tulba " + key.getForeignColumn() +
                    " vahel tuli teha välisvõti. Välisvõti on tehtud tabeli " +
                    studentKey.getPrimaryTable() + " tulba " + studentKey.getPrimaryColumn() +
                    " ja tabeli " + studentKey.getForeignTable() +
                    " tulba " + studentKey.getForeignColumn() + " vahel.");
        }
        // Both actions are ForeignKeyType constants, so they are compared by identity.
        if (studentKey.getOnUpdate() != key.getOnUpdate()) {
            System.out.println("Tabeli " + key.getPrimaryTable() + " ja tabeli " + key.getForeignTable() +
                    " vahel tuli teha välisvõti, mis ON UPDATE " + key.getOnUpdate() +
                    " aga andmebaasist leitud võti ON UPDATE " + studentKey.getOnUpdate());
        }
        if (studentKey.getOnDelete() != key.getOnDelete()) {
            System.out.println("Tabeli " + key.getPrimaryTable() + " ja tabeli " + key.getForeignTable() +
                    " vahel tuli teha välisvõti, mis ON DELETE " + key.getOnDelete() +
                    " aga andmebaasist leitud võti ON DELETE " + studentKey.getOnDelete());
        }
    }

    /**
     * ON UPDATE ja ON DELETE tegevuste realisatsioon
     * @param action ON UPDATE või ON DELETE tegevus
     * @return vastav tegevuse text kui tüüp ForeignKeyType
     */
    private static ForeignKeyType getKeyType(String action) {
        // Upper-casing accepts any letter case, but the text must be exact otherwise: "SET NULL"
        // needs a single space and nothing around it.
        switch (action.toUpperCase()) {
            case "RESTRICT": return ForeignKeyType.RESTRICT;
            case "CASCADE": return ForeignKeyType.CASCADE;
            case "SET NULL": return ForeignKeyType.SET_NULL;
            case "SET DEFAULT": return ForeignKeyType.SET_DEFAULT;
            // This is unchecked, so it leaves checkKeysDescription and is not caught by the
            // SQLException handler in Runner.
            default: throw new RuntimeException("Unknown action type");
        }
    }

    /**
     * Leiab andmebaasist kõik välisvõtmed
     * @param dbConnection andmebaasi ühendus
     * @return välisvõtmete list, mis on leitud andmebaasist
     * @throws SQLException erind mis viskab välja meetodid
     */
    public static List<ForeignKey> getDbForeignKeys(Connection dbConnection) throws SQLException {
        List<ForeignKey> keys = new ArrayList<>();
        Statement statement = dbConnection.createStatement();
        ResultSet resultSet = statement.executeQuery(Statements.GET_FOREIGN_KEYS);
        while (resultSet.next()) {
            String foreign_tname = resultSet.getString("foreign_tname");
            String primary_tname = resultSet.getString("primary_tname");
            int foreign_table_id = resultSet.getInt("foreign_table_id");
            int primary_table_id = resultSet.getInt("primary_table_id");
            String columns = resultSet.getString("columns");
            // A value such as "a IS b" gives the two column names; a value without " IS " leaves
            // one element, and columnNames[1] throws.
            String[] columnNames =columns.split(" IS ");
            ForeignKey foreignKey = new ForeignKey(foreign_tname, primary_tname, foreign_table_id, primary_table_id,
                    columnNames[0], columnNames[1]);
            keys.add(foreignKey);
        }
        resultSet.close();
        statement.close();
        return keys;
    }

    /**
     * Otsib antud välisvõtmete nimekirjale vastavad ON DELETE ja ON UPDATE triggerid
     * @param dbConnection andmebaasi ühendus
     * @param keys välisvõtmete list
     * @return sama nimekiri, mille võtmetele on lisatud ON UPDATE ja ON DELETE tegevus
     * @throws SQLException
     */
    public static List<ForeignKey> getForeignKeyTriggers(Connection dbConnection,
                                                         List<ForeignKey> keys) throws SQLException {
        // Fills in the actions of the given keys and returns the same list, defaulting a missing
        // ON DELETE or ON UPDATE to RESTRICT as checkKeysDescription does.
        for (ForeignKey studentKey : keys) {
            // Otsime vastavale võtmele vastavad triggerid
            PreparedStatement triggerStatement = dbConnection.prepareStatement(Statements.GET_TRIGGERS);
            triggerStatement.setInt(1, studentKey.getPrimaryId());
            triggerStatement.setInt(2, studentKey.getForeignId());
            ResultSet rs = triggerStatement.executeQuery();
            while (rs.next()) {
                // defineerime triggeri kui ON DELETE või ON UPDATE tegevus
                String event = rs.getString("event");
                String action = rs.getString("referential_action");
                studentKey.setAction(event, action);
            }
            rs.close();
            triggerStatement.close();
            if(studentKey.getOnDelete() == null) {
                // if we don't have a trigger for ON DELETE, then we use default RESTRICT
                studentKey.setOnDelete(ForeignKeyType.RESTRICT);
            }
            if(studentKey.getOnUpdate() == null) {
                // if we don't have a trigger for ON UPDATE, then we use default RESTRICT
                studentKey.setOnUpdate(ForeignKeyType.RESTRICT);
            }
        }
        return keys;
    }
}
