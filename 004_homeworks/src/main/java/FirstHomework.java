/*
 * JUnit tests that find the single .db file in the working directory, open it once for the whole
 * class, and check four tables against reference data loaded through Tables. For each table,
 * checkTable compares the column descriptions position by position through checkColumn, and
 * checkContent compares the row counts and then looks up each expected row. The static connection
 * is shared state: initConnection opens it before any test, and closeConnection closes it after
 * all of them. Every mismatch ends the current test through Assert.fail.
 */
import connection.DatabaseConnection;

import homeworks.Tables;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import util.Column;
import util.Compare;

public class FirstHomework {
	/**
	 * Shared by every test method; assigned only in initConnection and closed in closeConnection.
	 */
	private static Connection dbConnection;

	@BeforeClass
	public static void initConnection() {
		String workingDirectory = System.getProperty("user.dir");
		File dir = new File(workingDirectory);
		File[] dbFiles = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".db");
			}
		});
		// Exactly one .db file must exist: none, or two or more, makes the class setup throw
		// before any test runs.
		if (dbFiles.length != 1) {
			throw new IllegalArgumentException("Andmebaasi fail puudu või mitu andmebaasi faili leitud");
		}
		try {
			dbConnection = DatabaseConnection.getDatabaseConnection(dbFiles[0].getAbsolutePath());
		} catch (SQLException e) {
			throw new IllegalArgumentException("Ei saanud andmebaasi avada", e);
		}
	}

	@AfterClass
	public static void closeConnection() throws SQLException {
		if (dbConnection != null) {
			dbConnection.close();
		}
	}

	@Test
	public void lauljadTest() {
		checkTable("Lauljad");
		checkContent("Lauljad");
	}

	@Test
	public void lauludTest() {
		checkTable("Laulud");
		checkContent("Laulud");
	}

	@Test
	public void voistlusedTest() {
		checkTable("Voistlused");
		checkContent("Voistlused");
	}

	@Test
	public void riigidTest() {
		checkTable("Riigid");
		checkContent("Riigid");
	}

	/**
	 * Assert.fail throws, so the first failure stops the check there; a failed lookup in a catch
	 * block never reaches the comparisons below.
	 */
	private void checkTable(String tablename) {
		List<Column> studentColumnDescriptions = null;
		List<Column> correctColumnDescriptions = null;
		try {
			studentColumnDescriptions = Tables.getStudentTableDescriptions(dbConnection, tablename);
		} catch (SQLException e) {
			Assert.fail("Ei suutnud saada tabeli " + tablename + " kirjeldust andmebaasist.");
		}

		try {
			correctColumnDescriptions = Tables.getCorrectTableDescriptions(tablename);
		} catch (IOException e) {
			Assert.fail("Ei suutnud lugeda korrektset tabeli " + tablename
					+ " kirjeldust. Vigane automaatkontrolli seadistus, teavita õppejõudu.");
		}

		// Reached only if a getter returns null without throwing; guards the size comparison and
		// the loop from a null list.
		if (studentColumnDescriptions == null) {
			Assert.fail("Ei suutnud saada tabeli " + tablename + " kirjeldust andmebaasist.");
		}
		if (correctColumnDescriptions == null) {
			Assert.fail("Ei suutnud saada tabeli " + tablename
					+ " kirjeldust failist. Vigane automaatkontrolli seadistus, teavita õppejõudu");
		}
		// Equal sizes are required before the loop so that get(i) on the student list stays within
		// range.
		if (studentColumnDescriptions.size() != correctColumnDescriptions.size()) {
			Assert.fail("Tabelis " + tablename + " on vale arv tulpi. Ootasin " + correctColumnDescriptions.size()
					+ " tulpa, sain " + studentColumnDescriptions.size() + " tulpa.");
		}
		// Both lists are non-null and of equal size here.
		for (int i = 0; i < correctColumnDescriptions.size(); i++) {
			// Columns are matched by index, so order matters: the right columns in a different
			// order fail on the first name mismatch.
			checkColumn(tablename, studentColumnDescriptions.get(i), correctColumnDescriptions.get(i));
		}
	}

	private void checkColumn(String tablename, Column studentColumn, Column correctColumn) {
		// The name is compared through Compare.compareString; type, nullability and primary-key
		// flag below are compared ignoring case.
		if (!Compare.compareString(correctColumn.getName(), studentColumn.getName(), "tulpa")) {
			Assert.fail("Ootasin " + tablename + " tabelis tulpa nimega " + correctColumn.getName()
					+ " , aga leidsin tulba nimega " + studentColumn.getName());
		}
		if (!studentColumn.getDbType().toLowerCase().equals(correctColumn.getDbType().toLowerCase())) {
			Assert.fail("Ootasin, et tabelis " + tablename + " on tulba  tüüp: " + correctColumn.getDbType()
					+ ", aga andmebaasis on " + studentColumn.getDbType());
		}
		if (!studentColumn.isNullable().toLowerCase().equals(correctColumn.isNullable().toLowerCase())) {
			// The message is chosen by the expected flag: "Y" means the column should allow NULL,
			// any other value means it should not.
			if (correctColumn.isNullable().equals("Y"))
				Assert.fail("Ootasin, et tabelis " + tablename + " võib tulbas " + correctColumn.getName()
						+ " olla NULL väärtus, aga esitatud andmebaasis on see keelatud.");
			else {
				Assert.fail("Ootasin, et tabelis " + tablename + " ei või tulbas " + correctColumn.getName()
						+ " olla NULL väärtust, aga esitatud andmebaasis on see lubatud.");
			}
		}
		if (!studentColumn.isPrimaryKey().toLowerCase().equals(correctColumn.isPrimaryKey().toLowerCase())) {
			// As with nullability, "Y" in the reference marks an expected primary key and picks
			// the first message.
			if (correctColumn.isPrimaryKey().equals("Y")) {
				Assert.fail("Ootasin, et tabelis " + tablename + " on tulp " + correctColumn.getName()
						+ " primaarne võti, aga esitatud andmebaasis on nii see ei ole.");
			} else {
				Assert.fail("Ootasin, et tabelis " + tablename + " ei ole tulp " + correctColumn.getName()
						+ " primaarne võti, aga esitatud andmebaasis on.");
			}
		}
	}

	/**
	 * Compares the numbers of rows in the database and in the reference file, then fails on the
	 * first expected row that the table does not hold.
	 */
	private void checkContent(String tableName) {
		try {
			List<String> studentTableContent = Tables.getStudentTableContent(dbConnection, tableName);
			List<String> correctTableContent = Tables.getCorrectTableContent(tableName);
			if (studentTableContent.size() != correctTableContent.size()) {
				Assert.fail("Tabelis " + tableName + " on vale arv kirjeid. Ootasin "
						+ correctTableContent.size() + " kirjet, aga sain " + studentTableContent.size() + " kirjet");
			}
			// Row order does not matter; each expected row only has to appear somewhere in the
			// list read from the database.
			for (String kirje : correctTableContent) {
				if (!studentTableContent.contains(kirje)) {
					Assert.fail("Tabelis " + tableName + " puudub kirje: " + kirje);
				}
			}
		} catch (SQLException e) {

			Assert.fail("Ei suutnud saada tabeli " + tableName + " kirjeid andmebaasist");
		} catch (IOException e) {
				Assert.fail("Ei suutnud saada tabeli " + tableName + " kirjeid failist, teata probleemist õppejõudu.");		
		}

	}
}
