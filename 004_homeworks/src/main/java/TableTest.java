/*
 * JUnit test that opens the database named by the db.file system property and runs the table
 * description checks on it; an SQLException fails the test.
 */
import connection.DatabaseConnection;

import homeworks.Tables;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Assert;
import org.junit.Test;

public class TableTest{

	@Test
	public void tableDescriptionsAndContentTest(){
		String dbFileLocation = System.getProperty("db.file");
		
		try(Connection dbConnection = DatabaseConnection.getDatabaseConnection(dbFileLocation)){
			Tables.checkTablesDescription(dbConnection);
		}catch(SQLException e){
			e.printStackTrace();
			Assert.fail("Ei saanud andmebaasi avada");
		}
	}

}
