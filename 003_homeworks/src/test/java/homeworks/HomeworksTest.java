/*
 * Runs homeworks 1 to 3 against databases built from naidis.sql. The first three tests use the
 * unchanged sample, where every check must pass. The others add SQL changes that plant faults,
 * which the reports must name. open passes the changes to TestDatabase.create, which runs them
 * after the script, so each test starts from its own new file.
 */
package homeworks;

import static connection.TestDatabase.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import connection.DatabaseConnection;
import connection.TestDatabase;

/**
 * Homeworks 1 to 3 as the windows run them, on the shipped reference files.
 */
public class HomeworksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection open(String... changes) throws Exception {
        // The changes run in the order given, each as a single statement, after the whole script.
        return DatabaseConnection.getDatabaseConnection(TestDatabase.create(folder.getRoot(), "naidis.sql", changes));
    }

    @Test
    public void homework1OnTheSampleDatabase() throws Exception {
        try (Connection connection = open()) {
            assertEquals(String.join("\n", "Kontrollin tabelit: Lauljad", "Kontrollin tabelit: Laulud",
                    "Kontrollin tabelit: Voistlused", "Kontrollin tabelit: Riigid", "Tabelite kontrollimise lõpetanud", ""),
                    printed(() -> Tables.checkTablesDescription(connection)));
        }
    }

    @Test
    public void homework2OnTheSampleDatabase() throws Exception {
        try (Connection connection = open()) {
            // Only the closing line is printed, so no key was reported missing or wrong.
            assertEquals("Välisvõtmete kontrollimise lõpetanud\n", printed(() -> ForeignKeys.checkKeysDescription(connection)));
            String queries = printed(() -> Queries.CheckQueries(connection, "kodu2Queries.txt"));
            // Seven lines in all. The last query's correct SQL is printed just before the closing
            // line, so that line appears even when the queries pass.
            assertEquals(7, queries.split("\n").length);
            assertTrue(queries.endsWith("Õige päring on: SELECT r.nimi, COUNT(*) AS lauljaid FROM Riigid r JOIN Lauljad l"
                    + " ON l.riik_id = r.riik_id GROUP BY r.nimi\nPäringute kontrollimise lõpetanud\n"));
        }
    }

    @Test
    public void homework3OnTheSampleDatabase() throws Exception {
        try (Connection connection = open()) {
            String views = printed(() -> Views.checkViews(connection));
            assertEquals(3, views.split("Kontrollin vaadet: ").length - 1);
            assertFalse(views, views.contains("Tudengi vaates") || views.contains("Ootasin"));
            assertTrue(views.endsWith("Vaadete kontrollimise lõpetanud\n"));
        }
    }

    @Test
    public void homework1FindsTableFaults() throws Exception {
        // Five faults. Laulud is dropped with its dependents by CASCADE, lyhend changes from
        // CHAR(2) to VARCHAR(2), and nimi becomes nullable. With row 2 deleted Voistlused has 1
        // row instead of 2, and the changed year of row 1 makes the row 1;Eesti Laul;2023;1;
        // missing.
        try (Connection connection = open("DROP TABLE Laulud CASCADE", "ALTER TABLE Riigid ALTER COLUMN lyhend VARCHAR(2)",
                "ALTER TABLE Lauljad ALTER COLUMN nimi SET NULL", "DELETE FROM Voistlused WHERE voistlus_id = 2",
                "UPDATE Voistlused SET aasta = 2024 WHERE voistlus_id = 1")) {
            String report = printed(() -> Tables.checkTablesDescription(connection));
            assertTrue(report, report.contains("Ei leidnud andmebaasist tabelit Laulud\n"));
            assertTrue(report, report.contains("Ootasin, et tabelis Riigid on tulba  tüüp: char(2), aga andmebaasis on varchar(2)\n"));
            assertTrue(report, report.contains("Ootasin, et tabelis Lauljad ei või tulbas nimi olla NULL väärtust, aga esitatud andmebaasis on see lubatud.\n"));
            assertTrue(report, report.contains("Tabelis Voistlused on vale arv kirjeid. Peaks olema 2 kirjet, aga on 1 kirjet.\n"));
            assertTrue(report, report.contains("Tabelis Voistlused puudub kirje: 1;Eesti Laul;2023;1;\n"));
        }
    }

    @Test
    public void homework2FindsKeyFaults() throws Exception {
        // Laulud loses its key to Voistlused (missing key). The Lauljad to Riigid key is replaced
        // by one from Riigid to Lauljad (reversed arrows). A Voistlused to Lauljad key is added
        // (not needed). The Voistlused to Riigid key is rebuilt with CASCADE where SET NULL is
        // expected.
        try (Connection connection = open("ALTER TABLE Laulud DROP CONSTRAINT fk_laulud_voistlused",
                "ALTER TABLE Lauljad DROP CONSTRAINT fk_lauljad_riigid",
                "ALTER TABLE Riigid ADD CONSTRAINT fk_riigid_lauljad FOREIGN KEY (riik_id) REFERENCES Lauljad (laulja_id)",
                "ALTER TABLE Voistlused ADD CONSTRAINT fk_voistlused_lauljad FOREIGN KEY (voistlus_id) REFERENCES Lauljad (laulja_id)",
                "ALTER TABLE Voistlused DROP CONSTRAINT fk_voistlused_riigid",
                "ALTER TABLE Voistlused ADD CONSTRAINT fk_voistlused_riigid FOREIGN KEY (riik_id) REFERENCES Riigid (riik_id) ON DELETE CASCADE ON UPDATE CASCADE")) {
            String report = printed(() -> ForeignKeys.checkKeysDescription(connection));
            assertTrue(report, report.contains("Andmebaasis ei olnud välisvõtit: Välisvõti {primaarse tabeli nimi='Voistlused', välise tabeli nimi='Laulud'"));
            assertTrue(report, report.contains("Tabelite Lauljad ja Riigid vahel on valetpidi nooltega välisvõti.\n"));
            assertTrue(report, report.contains("Tabelite Lauljad ja Voistlused vahel ei olnud välisvõtit vaja teha."));
            assertTrue(report, report.contains("Tabeli Riigid ja tabeli Voistlused vahel tuli teha välisvõti, mis ON DELETE SET_NULL aga andmebaasist leitud võti ON DELETE CASCADE\n"));
        }
    }

    @Test
    public void homework2FindsWrongRowsAndWrongOrder() throws Exception {
        // The three queries are compared in order with the reference ones.
        File queries = folder.newFile("paringud.txt");
        Files.write(queries.toPath(), List.of("SELECT nimi FROM Lauljad WHERE riik_id = 2",
                "SELECT pealkiri, punktid FROM Laulud WHERE punktid IS NOT NULL ORDER BY punktid",
                "SELECT r.nimi, COUNT(*) AS lauljaid FROM Riigid r JOIN Lauljad l ON l.riik_id = r.riik_id GROUP BY r.nimi"));
        try (Connection connection = open()) {
            String report = printed(() -> Queries.CheckQueries(connection, queries.getPath()));
            // riik_id = 2 returns Loreen instead of the expected rows, so both the missing rows
            // and the extra Loreen row are reported.
            assertTrue(report, report.contains("Tudengi päring ei tagastanud neid vasteid\nTulbanimed: nimi\n"));
            assertTrue(report, report.contains("Tudengi päring tagastas need vasted, mida ei nõutud\nTudengi tulbanimed: nimi\nLoreen;\n"));
            // The reference puts Tattoo 9.5 first, but the ascending ORDER BY gives Laku 7.0
            // first, so the difference is reported row by row.
            assertTrue(report, report.contains("Ootasin vastet: Tattoo;9.5;\nAndmebaasist sain vaste: Laku;7.0;\n"));
            // Both columns are named nimi, yet each keeps its own value because rows are read by
            // column position. Kerli;Eesti; is therefore missing even though the column names
            // agree.
            String sameNames = printed(() -> Queries.checkQuery(connection, "SELECT l.nimi, l.nimi FROM Lauljad l WHERE riik_id = 1",
                    "SELECT l.nimi, r.nimi FROM Lauljad l JOIN Riigid r ON r.riik_id = l.riik_id WHERE r.riik_id = 1"));
            assertTrue(sameNames, sameNames.contains("Tudengi päring ei tagastanud neid vasteid\nTulbanimed: nimi, nimi\n"));
            assertTrue(sameNames, sameNames.contains("Kerli;Eesti;\n"));
        }
    }

    @Test
    public void homework3FindsViewFaults() throws Exception {
        // VoistlusteLaulud is dropped, and LauljadRiikidega is redefined to keep only riik_id 1,
        // so rows of other countries go missing from it.
        try (Connection connection = open("DROP VIEW VoistlusteLaulud", "CREATE OR REPLACE VIEW LauljadRiikidega AS"
                + " SELECT l.nimi, r.nimi AS riik FROM Lauljad l JOIN Riigid r ON r.riik_id = l.riik_id WHERE r.riik_id = 1")) {
            String report = printed(() -> Views.checkViews(connection));
            assertTrue(report, report.contains("Andmebaasis ei ole vaadet nimega VoistlusteLaulud\n"));
            assertTrue(report, report.contains("Tudengi vaates ei ole neid ridu\n"));
        }
    }
}
