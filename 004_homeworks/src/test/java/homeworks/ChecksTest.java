/*
 * Shows where 004's Queries, Tables and ForeignKeys differ from 003's, using the 003 sample script
 * plus SQL changes. The query check throws at the first differing row instead of listing every
 * difference. The table check reports column counts, and the key check prints each key it does not
 * expect with the key's full description.
 */
package homeworks;

import static connection.TestDatabase.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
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
 * Where 004's checks go their own way from 003's.
 */
public class ChecksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection open(String... changes) throws Exception {
        return DatabaseConnection.getDatabaseConnection(
                TestDatabase.create(folder.getRoot(), "../003_homeworks/src/main/resources/naidis.sql", changes));
    }

    @Test
    public void queryCheckEndsAtTheFirstWrongRow() throws Exception {
        File queries = folder.newFile("paringud.txt");
        // riik_id > 1 gives Loreen where the reference starts with Kerli. The exception ends the
        // run, so "SELECT 1" and "SELECT 2" are never compared.
        Files.write(queries.toPath(), List.of("SELECT nimi FROM Lauljad WHERE riik_id > 1", "SELECT 1", "SELECT 2"));
        try (Connection connection = open()) {
            RuntimeException e = assertThrows(RuntimeException.class, () -> Queries.CheckQueries(connection, queries.getPath()));
            assertEquals("Ootasin vastet: Kerli;\nAndmebaasist sain vaste: Loreen;", e.getMessage());
        }
    }

    @Test
    public void tablesWithTooFewOrTooManyColumns() throws Exception {
        // Dropping lyhend leaves Riigid with 2 of 3 columns, and adding sugu gives Lauljad 5
        // columns where 4 are expected. Both are reported, and the run still ends with the closing
        // line.
        try (Connection connection = open("ALTER TABLE Riigid DROP COLUMN lyhend", "ALTER TABLE Lauljad ADD COLUMN sugu CHAR(1)")) {
            String report = printed(() -> Tables.checkTablesDescription(connection));
            assertTrue(report, report.contains("Tabelis Riigid on vale arv tulpi. Ootasin 3 tulpa, aga sain 2 tulpa.\n"));
            assertTrue(report, report.contains("Tabelis Lauljad on vale arv tulpi. Ootasin 4 tulpa, aga sain 5 tulpa.\n"));
            assertTrue(report, report.endsWith("Kontrollimise lõpetanud\n"));
        }
    }

    @Test
    public void foreignKeysWithAndWithoutTriggerRows() throws Exception {
        // The Riigid key is rebuilt with default actions, shown as RESTRICT for both, and the
        // Laulud key with ON DELETE CASCADE. Both differ from the expected keys and are reported.
        try (Connection connection = open("ALTER TABLE Lauljad DROP CONSTRAINT fk_lauljad_riigid",
                "ALTER TABLE Lauljad ADD CONSTRAINT fk_lauljad_riigid FOREIGN KEY (riik_id) REFERENCES Riigid (riik_id)",
                "ALTER TABLE Laulud DROP CONSTRAINT fk_laulud_voistlused",
                "ALTER TABLE Laulud ADD CONSTRAINT fk_laulud_voistlused FOREIGN KEY (voistlus_id) REFERENCES Voistlused (voistlus_id) ON DELETE CASCADE")) {
            String report = printed(() -> ForeignKeys.checkKeysDescription(connection));
            assertTrue(report, report.contains("Sellise kirjeldusega välisvõtit ei olnud vaja teha Välisvõti {primaarse tabeli nimi='Riigid',"
                    + " välise tabeli nimi='Lauljad', primaarne tulp='riik_id', väline tulp='riik_id', kustutamisel=RESTRICT, uuendamisel=RESTRICT}\n"));
            assertTrue(report, report.contains("primaarse tabeli nimi='Voistlused', välise tabeli nimi='Laulud', primaarne tulp='voistlus_id',"
                    + " väline tulp='voistlus_id', kustutamisel=CASCADE, uuendamisel=RESTRICT}\n"));
            // The report is exactly these two lines.
            assertEquals(report, 2, report.split("\n").length);
        }
    }
}
