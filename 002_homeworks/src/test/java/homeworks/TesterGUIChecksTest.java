/*
 * Runs the checks of homeworks 1 to 3, as TesterGUI calls them, against a fresh H2 database built
 * from naidis.sql in a temporary folder. Each test captures what the checks print with
 * TestDatabase.printed and compares it with the report a correct database gives.
 * Try-with-resources closes each connection, and the TemporaryFolder rule removes the database
 * file after the test.
 */
package homeworks;

import static connection.TestDatabase.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import connection.DatabaseConnection;
import connection.TestDatabase;
import homeworks.foreignKeysAndQueries.ForeignKeys;
import homeworks.foreignKeysAndQueries.Queries;
import homeworks.tableCreation.Tables;
import homeworks.views.Views;

/**
 * The checks that TesterGUI runs, on the sample database and the reference files of 003.
 */
public class TesterGUIChecksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection open() throws Exception {
        // create returns the path of the database file, which DatabaseConnection then opens.
        // naidis.sql is resolved from the working directory.
        return DatabaseConnection.getDatabaseConnection(TestDatabase.create(folder.getRoot(), "naidis.sql"));
    }

    @Test
    public void homework1() throws Exception {
        try (Connection connection = open()) {
            // The four tables must be reported in this order. The final "" makes the expected text
            // end with a newline after the closing line.
            assertEquals(String.join("\n", "Kontrollin tabelit: Lauljad", "Kontrollin tabelit: Laulud",
                    "Kontrollin tabelit: Voistlused", "Kontrollin tabelit: Riigid", "Tabelite kontrollimise lõpetanud", ""),
                    printed(() -> Tables.checkTables(connection)));
        }
    }

    @Test
    public void homework2() throws Exception {
        try (Connection connection = open()) {
            String report = printed(() -> {
                ForeignKeys.checkKeysDescription(connection);
                Queries.checkQueries(connection, "kodu2Queries.txt");
            });
            // The report opens with the foreign-key summary and closes with the query summary, 8
            // lines in all, so the count also fixes how much the query check prints in between.
            assertTrue(report, report.startsWith("Välisvõtmete kontrollimise lõpetanud\nTudeng esitas päringu: "));
            assertEquals(report, 8, report.split("\n").length);
            assertTrue(report, report.endsWith("\nPäringute kontrollimise lõpetanud\n"));
            // The key list is read directly, and it must hold the Voistlused to Laulud key with
            // RESTRICT for both delete and update.
            String keys = ForeignKeys.getForeignKeyTriggers(connection, ForeignKeys.getDatabaseForeignKeys(connection)).toString();
            assertTrue(keys, keys.contains("primaarse tabeli nimi='Voistlused', välise tabeli nimi='Laulud', primaarne tulp='voistlus_id',"
                    + " väline tulp='voistlus_id', kustutamisel=RESTRICT, uuendamisel=RESTRICT}"));
        }
    }

    @Test
    public void homework3() throws Exception {
        try (Connection connection = open()) {
            String report = printed(() -> Views.checkViews(connection));
            // Splitting on the heading gives one more piece than there are headings, so minus one
            // counts the views checked, three here.
            assertEquals(report, 3, report.split("Kontrollin vaadet: ").length - 1);
            // Neither phrase appears when every view matches.
            assertFalse(report, report.contains("Tudengi vaates") || report.contains("Ootasin"));
            assertTrue(report, report.endsWith("Vaadete kontrollimise lõpetanud\n"));
        }
    }
}
