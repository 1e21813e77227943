/*
 * Opens a JDBC connection to a database file, building a sqlanywhere URL from fixed credentials
 * and the given path; DriverManager picks the registered driver that accepts that URL.
 */
package connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DatabaseConnection {

    public static Connection getDatabaseConnection(String filepath) throws SQLException {
        final String username = "dba";
        final String password = "sql";
        final String correctdb = "jdbc:sqlanywhere:uid=" + username + ";pwd=" + password +";dbf=" + filepath;

        // The caller owns the returned connection and must close it, as Runner does with
        // try-with-resources.
        return DriverManager.getConnection(correctdb);

    }
}
