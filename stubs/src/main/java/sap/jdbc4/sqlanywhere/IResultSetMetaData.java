/*
 * Holds the statement it was made for and declares every metadata method native; result sets from
 * IDriver connections give H2's metadata through a proxy instead, not this class.
 */
package sap.jdbc4.sqlanywhere;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Stand-in for the result set metadata of the SQL Anywhere JDBC driver: it reads the statement's
 * handle in native code, which can't be had here.
 */
class IResultSetMetaData implements ResultSetMetaData {
    private final IIStatement statement;

    IResultSetMetaData(IIStatement statement) {
        this.statement = statement;
    }

    public native int getColumnCount() throws SQLException;
    public native boolean isAutoIncrement(int column) throws SQLException;
    public native boolean isCaseSensitive(int column) throws SQLException;
    public native boolean isSearchable(int column) throws SQLException;
    public native boolean isCurrency(int column) throws SQLException;
    public native int isNullable(int column) throws SQLException;
    public native boolean isSigned(int column) throws SQLException;
    public native int getColumnDisplaySize(int column) throws SQLException;
    public native String getColumnLabel(int column) throws SQLException;
    public native String getColumnName(int column) throws SQLException;
    public native String getSchemaName(int column) throws SQLException;
    public native int getPrecision(int column) throws SQLException;
    public native int getScale(int column) throws SQLException;
    public native String getTableName(int column) throws SQLException;
    public native String getCatalogName(int column) throws SQLException;
    public native int getColumnType(int column) throws SQLException;
    public native String getColumnTypeName(int column) throws SQLException;
    public native boolean isReadOnly(int column) throws SQLException;
    public native boolean isWritable(int column) throws SQLException;
    public native boolean isDefinitelyWritable(int column) throws SQLException;
    public native String getColumnClassName(int column) throws SQLException;
    public native <T> T unwrap(Class<T> iface) throws SQLException;
    public native boolean isWrapperFor(Class<?> iface) throws SQLException;
}
