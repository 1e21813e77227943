/*
 * Builds the sample database from naidis.sql and expects 006's table check to print only its
 * closing line, so the shipped tables match the reference description.
 */
package homeworks;

import static connection.TestDatabase.printed;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import connection.DatabaseConnection;
import connection.TestDatabase;

public class TablesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSampleTablesPass() throws Exception {
        try (Connection connection = DatabaseConnection.getDatabaseConnection(TestDatabase.create(folder.getRoot(), "naidis.sql"))) {
            assertEquals("Tabelite kontrollimise lõpetanud\n", printed(() -> Tables.checkTablesDescription(connection)));
        }
    }
}
