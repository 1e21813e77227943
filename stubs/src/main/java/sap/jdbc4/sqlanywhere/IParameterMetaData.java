package sap.jdbc4.sqlanywhere;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Stand-in for the parameter metadata of the SQL Anywhere JDBC driver: it reads the statement's
 * handle in native code, which can't be had here.
 */
class IParameterMetaData implements ParameterMetaData {
    private final IIStatement statement;

    IParameterMetaData(IIStatement statement) {
        this.statement = statement;
    }

    public native int getParameterCount() throws SQLException;
    public native int isNullable(int param) throws SQLException;
    public native boolean isSigned(int param) throws SQLException;
    public native int getPrecision(int param) throws SQLException;
    public native int getScale(int param) throws SQLException;
    public native int getParameterType(int param) throws SQLException;
    public native String getParameterTypeName(int param) throws SQLException;
    public native String getParameterClassName(int param) throws SQLException;
    public native int getParameterMode(int param) throws SQLException;
    public native <T> T unwrap(Class<T> iface) throws SQLException;
    public native boolean isWrapperFor(Class<?> iface) throws SQLException;
}
