package util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Päringute tulemuste lugemise abimeetodid, mida kasutavad päringute, tabelite ja vaadete
 * kontrollid.
 */
public class DatabaseUtils {

    /**
     * Tulemuse tulpade nimed (aliased), järjekorras.
     */
    public static String[] getColumnNames(ResultSetMetaData metaData) throws SQLException {
        String[] result = new String[metaData.getColumnCount()];
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            result[i - 1] = metaData.getColumnLabel(i);
        }
        return result;
    }

    /**
     * Loeb rea väärtuse tulba tüübi järgi tekstiks.
     */
    public static String readColumn(ResultSet rs, String type, String columnName) throws SQLException {
        switch (type) {
            case "integer":
                return Integer.toString(rs.getInt(columnName));
            case "boolean":
                return Boolean.toString(rs.getBoolean(columnName));
            case "bit":
                return Byte.toString(rs.getByte(columnName));
            case "time":
                return String.valueOf(rs.getTime(columnName));
            case "bigint":
                return Long.toString(rs.getLong(columnName));
            case "numeric":
                return String.valueOf(rs.getBigDecimal(columnName));
            case "date":
                return String.valueOf(rs.getDate(columnName));
            default:
                return rs.getString(columnName);
        }
    }

    public static String printColumns(String[] columnNames) {
        return String.join(", ", columnNames);
    }
}
