/*
 * Implements the JDBC PreparedStatement on top of IIStatement. Execution, the native typed setters
 * and the parameter queries are native methods. The Java methods adapt the remaining JDBC
 * overloads onto those natives. The generic setObject overloads pick a setter by runtime class,
 * and for some target types they narrow numbers first. Long stream lengths pass through
 * checkStreamLength before reaching the int-length native binders, and the N-prefixed setters
 * reuse the plain ones. Several features throw SQLFeatureNotSupportedException, and poolability is
 * a Java-side flag only.
 */
package sap.jdbc4.sqlanywhere;

import com.fortify.annotations.FortifyValidate;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

class IIPreparedStatement extends IIStatement implements PreparedStatement {
    /**
     * Defaults to true; setPoolable and isPoolable only read and write this field, and nothing in
     * this class passes it to a native method.
     */
    private boolean is_poolable = true;
    /**
     * Passes the handle unchanged to IIStatement; none of the native methods here take a handle
     * argument.
     */
    protected IIPreparedStatement(long handle) {
	super(handle);
    }

    public native void addBatch() throws SQLException;
    public native SQLWarning getWarnings() throws SQLException;
    public native void clearWarnings() throws SQLException;
    public native void clearParameters() throws SQLException;
    public native boolean execute() throws SQLException;
    public native ResultSet executeQuery() throws SQLException;
    public native int executeUpdate() throws SQLException;
    public native int[] internalExecuteBatch() throws SQLException;

    /**
     * Each call builds a new IResultSetMetaData around this statement rather than returning a
     * cached one.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
	return new IResultSetMetaData(this);
    }

    public void setArray (int i, Array x) throws SQLException {
	throw new SQLFeatureNotSupportedException (IResource.getString("NYI"));
    }

    public native void setAsciiStream(int i, InputStream x, int length) throws SQLException;
    public native void setBigDecimal(int i, BigDecimal x) throws SQLException;
    public native void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException;
    public native void setBlob(int i, Blob x) throws SQLException;    
    public native void setBoolean(int i, boolean x) throws SQLException;
    public native void setByte(int i, byte x) throws SQLException;
    public native void setBytes(int i, byte[] x) throws SQLException;
    public native void setCharacterStream(int i, Reader x, int length) throws SQLException;
    public native void setClob(int i, long length, Reader reader) throws SQLException;
    /**
     * Binds the Clob's full length and its character stream through the native (int, long, Reader)
     * setClob; a null x throws NullPointerException before anything is bound.
     */
    public void setClob (int i, Clob x) throws SQLException {
	setClob(i, x.length(), x.getCharacterStream());
    }

    public native void setDate(int i, Date x) throws SQLException;
    /**
     * The Calendar adjustment is done by IDriver.calendarizeTo; the native setDate only sees the
     * adjusted value, and the Time and Timestamp overloads below follow the same pattern.
     */
    public void setDate(int i, Date x, Calendar cal)
	throws SQLException {
	setDate(i,IDriver.calendarizeTo(x,cal));
    }
    public native void setDouble(int i, double x) throws SQLException;
    public native void setFloat(int i, float x) throws SQLException;
    public native void setInt(int i, int x) throws SQLException;
    public native void setLong(int i, long x) throws SQLException;
    public native void setNull(int parameterIndex, int sqlType)
	throws SQLException;
    /**
     * typeName is ignored; only parameterIndex and sqlType reach the native setNull.
     */
    public void setNull(int parameterIndex, int sqlType,
			String typeName) throws SQLException {
	setNull(parameterIndex,sqlType);
    }
    /**
     * Tests the runtime class in the order shown and calls the first matching typed setter. Any
     * class not listed, such as Long, Character or Clob, is bound as a string from toString(), so
     * a Long 42 is bound as "42". A null x fails every instanceof test and reaches x.toString(),
     * which throws NullPointerException.
     */
    public void setObject(int i, Object x) throws SQLException {
	if (x instanceof Boolean)
	    setBoolean(i,((Boolean)x).booleanValue());
	else
	    if (x instanceof Byte)
		setByte(i,((Byte)x).byteValue());
	    else
		if (x instanceof Short)
		    setShort(i,((Short)x).shortValue());
		else
		    if (x instanceof Integer)
			setInt(i,((Integer)x).intValue());
		    else
			if (x instanceof Float)
			    setFloat(i,((Float)x).floatValue());
			else
			    if (x instanceof Double)
				setDouble(i,((Double)x).doubleValue());
			    else
				if (x instanceof java.math.BigDecimal)
				    setBigDecimal(i,(BigDecimal)x);
				else
				    if (x instanceof String)
					setString(i,(String)x);
				    else
					if (x instanceof java.sql.Date)
					    setDate(i, (java.sql.Date)x);
					else {
					    if (x instanceof java.sql.Time)
						setTime(i, (java.sql.Time)x);
					    else
						if (x instanceof java.sql.Timestamp)
						    setTimestamp(i, (java.sql.Timestamp)x);
						else {
						    if (x instanceof byte[])
							setBytes(i, (byte[])x);
						    else
							if (x instanceof java.sql.Blob)
							    setBlob(i, (java.sql.Blob)x);
							else
							    setString(i,x.toString());
						}
					}
    }
    /**
     * Only BigDecimal uses scale. setScale(scale) without a rounding mode throws
     * ArithmeticException when digits would be lost, so 1.25 with scale 1 throws while 1.2 with
     * scale 3 becomes 1.200. targetSqlType is ignored for BigDecimal, and scale is ignored for
     * every other type.
     */
    public void setObject(int parameterIndex, Object x,
			  int targetSqlType, int scale)
	throws SQLException {
	if (x instanceof java.math.BigDecimal) {
	    setBigDecimal(parameterIndex,((BigDecimal)x).setScale(scale));
	}
	else
	    setObject(parameterIndex,x,targetSqlType);
    }
    /**
     * targetSqlType matters only for Float, Double and String. A String with LONGVARCHAR goes to
     * the native setLongString, and every other combination falls back to setObject(int, Object),
     * which ignores the type.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType)
	throws SQLException {
	if (x instanceof Float) {
	    setFloatObject(parameterIndex, (Float)x, targetSqlType);
	} else if (x instanceof Double) {
	    setDoubleObject(parameterIndex, (Double)x, targetSqlType);
	}
	else if ((x instanceof String) && targetSqlType == Types.LONGVARCHAR) {
	    setLongString(parameterIndex, (String)x);
	}
	else setObject(parameterIndex,x);
    }
    /**
     * Narrows using the Number conversions, which truncate toward zero: 3.7f becomes 3 and -3.7f
     * becomes -3 for INTEGER. SMALLINT narrows through int, so 70000f becomes 4464. Any other type
     * ends in setFloat via setObject(int, Object).
     */
    public void setFloatObject(int param, Float x, int type)
	throws SQLException {
	if (type == Types.INTEGER) {
	    setInt(param, x.intValue());
	} else if (type == Types.SMALLINT) {
	    setShort(param, x.shortValue());
	} else if (type == Types.BIGINT) {
	    setLong(param, x.longValue());
	} else
	    setObject(param, x);
    }

    /**
     * Same mapping as setFloatObject, applied to Double values; unmatched types end in setDouble.
     */
    public void setDoubleObject(int param, Double x, int type)
	throws SQLException {
	if (type == Types.INTEGER) {
	    setInt(param, x.intValue());
	} else if (type == Types.SMALLINT) {
	    setShort(param, x.shortValue());
	} else if (type == Types.BIGINT) {
	    setLong(param, x.longValue());
	} else
	    setObject(param, x);
    }

    public void setRef(int i, Ref x) throws SQLException {
	throw new SQLFeatureNotSupportedException (IResource.getString("NYI"));
    }
    public native void setShort(int i, short x) throws SQLException;
    public native void setString(int i, String x) throws SQLException;
    public native void setLongString(int i, String x) throws SQLException;
    public native void setTime(int i, Time x) throws SQLException;
    public void setTime(int i, Time x, Calendar cal)
	throws SQLException {
	setTime(i, IDriver.calendarizeTo(x,cal));
    }

    public native void setTimestamp(int i, Timestamp x) throws SQLException;
    public void setTimestamp(int i, Timestamp x, Calendar cal)
	throws SQLException {
	setTimestamp(i, IDriver.calendarizeTo(x,cal));
    }
    public void setUnicodeStream(int i, InputStream x, int length) throws SQLException {
	throw new SQLFeatureNotSupportedException (IResource.getString("NYI"));
    }    
    public native void release();
    public void setURL(int i, URL x) throws SQLException {
	throw new SQLFeatureNotSupportedException (IResource.getString("NYI"));
    }
    public ParameterMetaData getParameterMetaData() throws SQLException {
	return new IParameterMetaData(this);
    }
    public native int getParameterCount() throws SQLException;
    public native int getParameterNullable(int index) throws SQLException;
    public native int getParameterType(int index) throws SQLException;
    public native int getParameterScale(int index) throws SQLException;
    public native int getParameterSize(int index) throws SQLException;
    /**
     * Matches on the class name string only. It is true for java.sql.PreparedStatement itself, and
     * false for Statement, Wrapper or this class. A null c throws NullPointerException.
     */
    public boolean isWrapperFor(Class c) throws SQLException {
	return c.getName().equals("java.sql.PreparedStatement");
    }
    /**
     * Returns this only when isWrapperFor accepts c; otherwise it throws SQLException carrying c's
     * name.
     */
    public Object unwrap(Class c) throws SQLException {
	if (this.isWrapperFor(c)) return this; else throw new SQLException (IResource.getString("INCOMPATIBLE_WRAPPER",c.getName()));
    }
    public void setRowId (int i, RowId x) throws SQLException {
	throw new SQLFeatureNotSupportedException (IResource.getString("NYI"));
    }
    public void setSQLXML (int i, SQLXML x) throws SQLException {
	throw new SQLFeatureNotSupportedException (IResource.getString("NYI"));
    }
    /**
     * An NClob is handled as a Clob: its length and character stream go to the same native
     * setClob.
     */
    public void setNClob (int i, NClob x) throws SQLException {
	setClob(i,x.length(),x.getCharacterStream());
    }
    /**
     * Reorders the arguments for the native (int, long, Reader) setClob; the long length is passed
     * as is, without checkStreamLength.
     */
    public void setClob (int i, Reader reader, long length) throws SQLException {
	setClob(i,length,reader);
    }
    public void setNClob(int i, Reader reader, long length) throws SQLException {
	setClob(i,length,reader);
    }
    public void setClob (int i, Reader reader) throws SQLException {
	throw new SQLFeatureNotSupportedException (IResource.getString("NYI"));
    }
    public void setNClob(int i, Reader reader) throws SQLException {
	throw new SQLFeatureNotSupportedException (IResource.getString("NYI"));
    }
    public void setNString (int i, String x) throws SQLException {
	setString(i,x);
    }
    public void setNCharacterStream(int i, Reader reader, long length) throws SQLException {
	setCharacterStream(i,reader,length);
    }
    /**
     * Resolves to setCharacterStream(int, Reader) below, which reads the whole reader into a
     * String instead of streaming it.
     */
    public void setNCharacterStream(int i, Reader reader) throws SQLException {
	setCharacterStream(i,reader);
    }
    /**
     * Narrows a JDBC long length to the int that the native stream binders take. 3000000000 throws
     * SQLException, values up to Integer.MAX_VALUE pass, and negative values such as -1 pass
     * through unchanged.
     */
    private int checkStreamLength(long length) throws SQLException {
	if (length > Integer.MAX_VALUE)
	    throw new SQLException(IResource.getString("STREAM_TOO_BIG"));
	return (int)length;
    }
    /**
     * Binds the stream through setBinaryStream, after the same length check, rather than through a
     * separate blob path.
     */
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
	setBinaryStream(parameterIndex, inputStream, checkStreamLength(length) );
    }
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
	setBinaryStream(parameterIndex, inputStream);
    }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
	setAsciiStream(parameterIndex, x, checkStreamLength(length) );
    }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
	setBinaryStream(parameterIndex, x, checkStreamLength(length) );
    }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
	setCharacterStream(parameterIndex, reader, checkStreamLength(length) );
    }
    /**
     * Reads r in 8192-char chunks until read returns -1, appending only positive counts, so a
     * zero-length read just loops again. The whole content is held in memory and r is not closed
     * here. An IOException becomes an SQLException.
     */
    public static String readerToString(Reader r) throws SQLException {
	final StringBuilder b = new StringBuilder();
	final char[] buf = new char[8192];
	int bytes = 0;
	while (bytes != -1) {
	    try {
		bytes = r.read(buf);
		if (bytes > 0)
		    b.append(buf, 0, bytes);
	    } catch (IOException e) {
		throw new SQLException(IResource.getString("OUT_OF_MEMORY"));
	    }
	}
	return b.toString();
    }
    /**
     * Sends -1 as the int length straight to the native binder; checkStreamLength is not involved.
     */
    public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
	setBinaryStream(parameterIndex, inputStream, -1);
    }
    
    /**
     * Returns r unchanged; only the annotation distinguishes a call to it from using r directly,
     * so it has no runtime effect.
     */
    @FortifyValidate("return")
    private static Reader fortifyCleanse(Reader r) {
	return r;
    }
    
    /**
     * Unlike the no-length ascii and binary variants, this reads the entire reader into a String
     * and binds it with setString, so memory use grows with the reader's length.
     */
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
	setString(parameterIndex, readerToString(fortifyCleanse(reader)));
    }
    /**
     * Sends -1 as the length to the native binder, as setBinaryStream(int, InputStream) does.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
	setAsciiStream(parameterIndex, x, -1);
    }
    public void setPoolable(boolean poolable) throws SQLException {
	is_poolable = poolable;
    }
    public boolean isPoolable() throws SQLException {
	return is_poolable;
    }
}
