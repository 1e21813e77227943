/*
 * Checks 005's Queries against the sample database. The shipped query file must draw no complaint,
 * and a file whose first query returns too few rows must be reported with the row counts and the
 * missing row. kodu2Queries.txt and naidis.sql are resolved from the working directory.
 */
package homeworks;

import static connection.TestDatabase.printed;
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

public class QueriesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection open() throws Exception {
        return DatabaseConnection.getDatabaseConnection(TestDatabase.create(folder.getRoot(), "naidis.sql"));
    }

    @Test
    public void theSampleQueriesPass() throws Exception {
        try (Connection connection = open()) {
            String report = printed(() -> Queries.CheckQueries(connection, "kodu2Queries.txt"));
            assertFalse(report, report.contains("Tudengi päring") || report.contains("Ootasin"));
            assertTrue(report, report.endsWith("\nPäringute kontrollimise lõpetanud\n"));
        }
    }

    @Test
    public void aQueryWithMissingRowsIsReported() throws Exception {
        File queries = folder.newFile("paringud.txt");
        // Copies the shipped file, so that only the first query changes and the rest still match.
        List<String> lines = Files.readAllLines(new File("kodu2Queries.txt").toPath());
        // laulja_id = 1 returns one of the two expected rows, leaving Ott missing.
        lines.set(0, "SELECT nimi FROM Lauljad WHERE laulja_id = 1");
        Files.write(queries.toPath(), lines);
        try (Connection connection = open()) {
            String report = printed(() -> Queries.CheckQueries(connection, queries.getPath()));
            // The count message comes right before the list of missing rows and its header of
            // column names.
            assertTrue(report, report.contains("Erinev arv päringu vasteid. Ootasin 2 vastet, sain 1 vastet.\n"
                    + "Tudengi päring ei tagastanud neid vasteid\nTulbanimed: nimi\nOtt;\n"));
            // Both columns are named nimi, yet each keeps its own value, so Kerli;Eesti; is
            // reported missing.
            String sameNames = printed(() -> Queries.checkQuery(connection, "SELECT l.nimi, l.nimi FROM Lauljad l WHERE riik_id = 1",
                    "SELECT l.nimi, r.nimi FROM Lauljad l JOIN Riigid r ON r.riik_id = l.riik_id WHERE r.riik_id = 1"));
            assertTrue(sameNames, sameNames.contains("Tudengi päring ei tagastanud neid vasteid\nTulbanimed: nimi, nimi\n"));
            assertTrue(sameNames, sameNames.contains("Kerli;Eesti;\n"));
        }
    }
}
