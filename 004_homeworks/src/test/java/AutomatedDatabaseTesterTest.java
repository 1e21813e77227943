/*
 * Runs AutomatedDatabaseTester.main on a fresh copy of the 003 sample database and checks all it
 * prints. The arguments are the database file followed by either a homework number or a query file
 * with a mode. For a correct database, homework 1 prints only its closing line, while homework 2
 * with the shipped queries and homework 3 print nothing.
 */
import static connection.TestDatabase.printed;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import connection.TestDatabase;

public class AutomatedDatabaseTesterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String database() throws Exception {
		// The script path is relative to the working directory, which must be a sibling of
		// 003_homeworks.
		return TestDatabase.create(folder.getRoot(), "../003_homeworks/src/main/resources/naidis.sql");
	}

	@Test
	public void homework1() throws Exception {
		String database = database();
		assertEquals("Kontrollimise lõpetanud\n", printed(() -> AutomatedDatabaseTester.main(new String[] {database, "1"})));
	}

	@Test
	public void homework2WithAQueryFile() throws Exception {
		String database = database();
		assertEquals("", printed(() -> AutomatedDatabaseTester.main(
				new String[] {database, "src/main/resources/kodu2Queries.txt", "paringud"})));
	}

	@Test
	public void homework3() throws Exception {
		String database = database();
		assertEquals("", printed(() -> AutomatedDatabaseTester.main(new String[] {database, "3"})));
	}
}
