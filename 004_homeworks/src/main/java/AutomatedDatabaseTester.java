/*
 * Command-line entry point that opens the database at the first argument and runs one homework's
 * checks. With three arguments it checks foreign keys and the query file named by the second
 * argument; otherwise the second argument is a homework number from 1 to 3.
 */
import connection.DatabaseConnection;

import homeworks.ForeignKeys;
import homeworks.Queries;
import homeworks.Tables;
import homeworks.Views;

import java.sql.Connection;
import java.sql.SQLException;

public class AutomatedDatabaseTester {
	public static void main(String[] args) throws SQLException {
		Connection dbConnection = DatabaseConnection.getDatabaseConnection(args[0]);
		if (args.length == 3){
			ForeignKeys.checkKeysDescription(dbConnection);
			Queries.CheckQueries(dbConnection, args[1]);
		}else {
			int homeworkNumber = Integer.parseInt(args[1]);
			switch (homeworkNumber){
		
				case 1:
					Tables.checkTablesDescription(dbConnection);
					break;
				case 2:
					System.out.println("Päringute fail esitamata");
					ForeignKeys.checkKeysDescription(dbConnection);
					break;
				case 3:
					Views.checkViews(dbConnection);
					break;
				default: throw new RuntimeException("Unknown homework Number");
			}  
		}
		dbConnection.close();
	}


}
