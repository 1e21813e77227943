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
     * Loeb rea väärtuse tulba tüübi järgi tekstiks. Tulp võetakse järjekorranumbri järgi, nii et
     * samanimelistel tulpadel on igaühel oma väärtus. NULL aeg, kümnendarv või kuupäev on tühi
     * tekst, nagu õigete tabelite failides.
     */
    public static String readColumn(ResultSet rs, String type, int columnIndex) throws SQLException {
        switch (type) {
            case "integer":
                return Integer.toString(rs.getInt(columnIndex));
            case "boolean":
                return Boolean.toString(rs.getBoolean(columnIndex));
            case "bit":
                return Byte.toString(rs.getByte(columnIndex));
            case "time":
                return checkNull(rs.getTime(columnIndex));
            case "bigint":
                return Long.toString(rs.getLong(columnIndex));
            case "numeric":
                return checkNull(rs.getBigDecimal(columnIndex));
            case "date":
                return checkNull(rs.getDate(columnIndex));
            default:
                return rs.getString(columnIndex);
        }
    }

    private static String checkNull(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String printColumns(String[] columnNames) {
        return String.join(", ", columnNames);
    }
}
