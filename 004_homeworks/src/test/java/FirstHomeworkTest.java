/*
 * Grades a database with the FirstHomework test class, which finds its .db file through user.dir.
 * grade builds the sample, with any changes, in a new folder and points user.dir there while
 * JUnitCore runs the class. It restores the old value in finally, so later code resolves paths as
 * before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import connection.TestDatabase;

/**
 * FirstHomework takes the one .db file in the directory user.dir names.
 */
public class FirstHomeworkTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Result grade(String... changes) throws Exception {
		// A new folder on each call holds only this one database.
		File dir = folder.newFolder();
		TestDatabase.create(dir, "../003_homeworks/src/main/resources/naidis.sql", changes);
		String workingDirectory = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.getPath());
		try {
			return JUnitCore.runClasses(FirstHomework.class);
		} finally {
			System.setProperty("user.dir", workingDirectory);
		}
	}

	@Test
	public void theSampleDatabasePasses() throws Exception {
		// All four test methods of FirstHomework pass on the unchanged sample.
		Result result = grade();
		assertEquals(4, result.getRunCount());
		assertTrue(result.getFailures().toString(), result.wasSuccessful());
	}

	@Test
	public void aWrongRowCountFails() throws Exception {
		// Deleting one song leaves 4 rows where 5 are expected, and exactly one test fails with
		// that count.
		Result result = grade("DELETE FROM Laulud WHERE laul_id = 5");
		assertEquals(1, result.getFailureCount());
		assertEquals("Tabelis Laulud on vale arv kirjeid. Ootasin 5 kirjet, aga sain 4 kirjet", result.getFailures().get(0).getMessage());
	}
}
