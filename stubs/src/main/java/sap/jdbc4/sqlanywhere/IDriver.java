package sap.jdbc4.sqlanywhere;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Stand-in for the SQL Anywhere JDBC driver, which no registry serves, and for the SQL Anywhere
 * database behind it: it answers jdbc:sqlanywhere:uid=...;pwd=...;dbf=FILE by opening the H2
 * database file FILE (a *.mv.db file) with that user and password. Names keep the case they were
 * created with and match case-insensitively, as in SQL Anywhere. The catalog views that the
 * checkers read (SYSTAB, SYSTABLE, SYSTABCOL, SYSCOLUMN, SYSFOREIGNKEY, SYSFOREIGNKEYS, SYSTRIGGER,
 * SYSVIEWS, also as sys.NAME) are computed from H2's INFORMATION_SCHEMA when the connection opens,
 * as temporary tables of that connection, so nothing is added to the database.
 */
public class IDriver implements Driver {
    private static final String PREFIX = "jdbc:sqlanywhere:";
    /** The settings a database must be made with; README's RunScript command uses them too. */
    public static final String H2_SETTINGS = ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private static final String OPEN_SETTINGS = H2_SETTINGS + ";IFEXISTS=TRUE;FILE_LOCK=FS;TRACE_LEVEL_FILE=0";

    private static final String USER_COLUMNS = " FROM INFORMATION_SCHEMA.COLUMNS c JOIN SYSTAB t ON t.table_name = c.TABLE_NAME"
            + " WHERE c.TABLE_SCHEMA = 'PUBLIC' ORDER BY t.table_id, c.ORDINAL_POSITION";
    private static final String KEYS = " FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc"
            + " JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS f ON f.CONSTRAINT_SCHEMA = rc.CONSTRAINT_SCHEMA AND f.CONSTRAINT_NAME = rc.CONSTRAINT_NAME"
            + " JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS p ON p.CONSTRAINT_SCHEMA = rc.UNIQUE_CONSTRAINT_SCHEMA AND p.CONSTRAINT_NAME = rc.UNIQUE_CONSTRAINT_NAME"
            + " JOIN SYSTAB ft ON ft.table_name = f.TABLE_NAME JOIN SYSTAB pt ON pt.table_name = p.TABLE_NAME"
            + " WHERE rc.CONSTRAINT_SCHEMA = 'PUBLIC'";
    private static final String ACTION = " CASE %s WHEN 'CASCADE' THEN 'C' WHEN 'SET NULL' THEN 'N' ELSE 'D' END";
    private static final String[] CATALOG = {
        "SYSTAB AS SELECT CAST(ROW_NUMBER() OVER (ORDER BY TABLE_NAME) AS INT) table_id,"
            + " CAST(TABLE_NAME AS VARCHAR_IGNORECASE) table_name FROM INFORMATION_SCHEMA.TABLES"
            + " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE IN ('BASE TABLE', 'VIEW') ORDER BY table_id",
        "SYSTABLE AS SELECT * FROM SYSTAB",
        "SYSTABCOL AS SELECT t.table_id, CAST(c.ORDINAL_POSITION AS INT) column_id,"
            + " CAST(c.COLUMN_NAME AS VARCHAR_IGNORECASE) column_name, CASE c.DATA_TYPE"
            + " WHEN 'CHARACTER VARYING' THEN 'varchar(' || c.CHARACTER_MAXIMUM_LENGTH || ')'"
            + " WHEN 'CHARACTER' THEN 'char(' || c.CHARACTER_MAXIMUM_LENGTH || ')'"
            + " WHEN 'NUMERIC' THEN 'numeric(' || c.NUMERIC_PRECISION || ',' || c.NUMERIC_SCALE || ')'"
            + " ELSE LOWER(c.DATA_TYPE) END base_type_str, CASE c.IS_NULLABLE WHEN 'YES' THEN 'Y' ELSE 'N' END nulls"
            + USER_COLUMNS,
        "SYSCOLUMN AS SELECT t.table_id, CAST(c.ORDINAL_POSITION AS INT) column_id, CASE WHEN EXISTS (SELECT 1"
            + " FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE k JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS pk"
            + " ON pk.CONSTRAINT_SCHEMA = k.CONSTRAINT_SCHEMA AND pk.CONSTRAINT_NAME = k.CONSTRAINT_NAME"
            + " WHERE pk.CONSTRAINT_TYPE = 'PRIMARY KEY' AND k.TABLE_SCHEMA = c.TABLE_SCHEMA"
            + " AND k.TABLE_NAME = c.TABLE_NAME AND k.COLUMN_NAME = c.COLUMN_NAME) THEN 'Y' ELSE 'N' END pkey"
            + USER_COLUMNS,
        "SYSFOREIGNKEY AS SELECT ft.table_id foreign_table_id, pt.table_id primary_table_id,"
            + " CAST(rc.CONSTRAINT_NAME AS VARCHAR_IGNORECASE) role" + KEYS + " ORDER BY rc.CONSTRAINT_NAME",
        "SYSFOREIGNKEYS AS SELECT CAST(rc.CONSTRAINT_NAME AS VARCHAR_IGNORECASE) role, ft.table_name foreign_tname,"
            + " pt.table_name primary_tname, 'dba' primary_creator, (SELECT LISTAGG(fc.COLUMN_NAME || ' IS ' || pc.COLUMN_NAME, ',')"
            + " WITHIN GROUP (ORDER BY fc.ORDINAL_POSITION) FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE fc"
            + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE pc ON pc.CONSTRAINT_SCHEMA = rc.UNIQUE_CONSTRAINT_SCHEMA"
            + " AND pc.CONSTRAINT_NAME = rc.UNIQUE_CONSTRAINT_NAME AND pc.ORDINAL_POSITION = fc.POSITION_IN_UNIQUE_CONSTRAINT"
            + " WHERE fc.CONSTRAINT_SCHEMA = rc.CONSTRAINT_SCHEMA AND fc.CONSTRAINT_NAME = rc.CONSTRAINT_NAME) columns"
            + KEYS + " ORDER BY rc.CONSTRAINT_NAME",
        "SYSTRIGGER AS SELECT pt.table_id, ft.table_id foreign_table_id, 'C' event," + String.format(ACTION, "rc.UPDATE_RULE")
            + " referential_action" + KEYS + " AND rc.UPDATE_RULE NOT IN ('RESTRICT', 'NO ACTION')"
            + " UNION ALL SELECT pt.table_id, ft.table_id, 'D'," + String.format(ACTION, "rc.DELETE_RULE")
            + KEYS + " AND rc.DELETE_RULE NOT IN ('RESTRICT', 'NO ACTION')",
        "SYSVIEWS AS SELECT CAST(TABLE_NAME AS VARCHAR_IGNORECASE) viewname, 'dba' vcreator, VIEW_DEFINITION viewtext"
            + " FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY TABLE_NAME",
    };

    static {
        try {
            DriverManager.registerDriver(new IDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Map<String, String> parameters = new HashMap<>();
        for (String part : url.substring(PREFIX.length()).split(";")) {
            int equals = part.indexOf('=');
            if (equals > 0) {
                parameters.put(part.substring(0, equals).trim().toLowerCase(), part.substring(equals + 1).trim());
            }
        }
        String file = parameters.getOrDefault("dbf", "");
        if (!file.endsWith(".mv.db") || !new File(file).isFile()) {
            throw new SQLException("Andmebaasi faili ei leitud: " + file);
        }
        String name = new File(file.substring(0, file.length() - ".mv.db".length())).getAbsolutePath();
        Connection connection = DriverManager.getConnection("jdbc:h2:file:" + name + OPEN_SETTINGS,
                parameters.get("uid"), parameters.get("pwd"));
        try (Statement statement = connection.createStatement()) {
            for (String table : CATALOG) {
                statement.execute("CREATE LOCAL TEMPORARY TABLE " + table);
            }
        }
        return (Connection) wrap(connection, Connection.class);
    }

    /**
     * The catalog views are asked for as sys.NAME too; H2 has no schema sys, so that prefix is
     * dropped from the SQL before H2 gets it. Statements made by the connection are wrapped alike,
     * and so are their result sets and those sets' metadata, whose column type names are in lower
     * case (integer, numeric, date), as SQL Anywhere gives them.
     */
    private static Object wrap(Object target, Class<?> type) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                args[0] = ((String) args[0]).replaceAll("(?i)\\bsys\\.(?=sys)", "");
            }
            try {
                Object result = method.invoke(target, args);
                if (method.getName().equals("getColumnTypeName")) {
                    return ((String) result).toLowerCase();
                }
                return (result instanceof Statement || result instanceof ResultSet || result instanceof ResultSetMetaData)
                        && method.getReturnType().isInterface() ? wrap(result, method.getReturnType()) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return Proxy.newProxyInstance(IDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * The value moved from the calendar's time zone to the default one: the wall-clock time that
     * the value shows in the calendar's zone, as a value of the default zone.
     */
    static Date calendarizeTo(Date x, Calendar cal) {
        return x == null ? null : new Date(moved(x.getTime(), cal));
    }

    static Time calendarizeTo(Time x, Calendar cal) {
        return x == null ? null : new Time(moved(x.getTime(), cal));
    }

    static Timestamp calendarizeTo(Timestamp x, Calendar cal) {
        if (x == null) {
            return null;
        }
        Timestamp result = new Timestamp(moved(x.getTime(), cal));
        result.setNanos(x.getNanos());
        return result;
    }

    private static long moved(long millis, Calendar cal) {
        return millis + cal.getTimeZone().getOffset(millis) - TimeZone.getDefault().getOffset(millis);
    }
}
