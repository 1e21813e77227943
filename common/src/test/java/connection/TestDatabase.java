package connection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;

import sap.jdbc4.sqlanywhere.IDriver;

/**
 * The tests' databases: the sample homework made from its script, with a student's faults on top.
 */
public class TestDatabase {

    public interface Check {
        void run() throws Exception;
    }

    /**
     * Makes the sample database in dir from script, runs the changes on it and returns the path
     * of its file.
     */
    public static String create(File dir, String script, String... changes) throws Exception {
        String name = new File(dir, "naidis").getAbsolutePath();
        try (Connection connection = DriverManager.getConnection("jdbc:h2:file:" + name + IDriver.H2_SETTINGS, "dba", "sql");
             FileReader reader = new FileReader(script, StandardCharsets.UTF_8);
             Statement statement = connection.createStatement()) {
            RunScript.execute(connection, reader);
            for (String change : changes) {
                statement.execute(change);
            }
        }
        return name + ".mv.db";
    }

    /**
     * What the check printed.
     */
    public static String printed(Check check) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            check.run();
        } finally {
            System.setOut(original);
        }
        return output.toString(StandardCharsets.UTF_8);
    }
}
