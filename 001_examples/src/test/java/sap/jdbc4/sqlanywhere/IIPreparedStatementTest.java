/*
 * Tests three helpers of IIPreparedStatement through an instance made with argument 0: reading a
 * whole Reader into a String, unwrap asked for a type it does not wrap, and a declared stream
 * length beyond int range.
 */
package sap.jdbc4.sqlanywhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class IIPreparedStatementTest {
    private final IIPreparedStatement statement = new IIPreparedStatement(0);

    @Test
    public void readerToStringReadsPastOneBuffer() throws SQLException {
        // "ab" repeated 9000 times gives 18000 characters, and the text must come back whole and
        // unchanged.
        String text = "ab".repeat(9000);
        assertEquals(text, IIPreparedStatement.readerToString(new StringReader(text)));
    }

    @Test
    public void unwrapOfAnotherTypeNamesIt() {
        SQLException e = assertThrows(SQLException.class, () -> statement.unwrap(Statement.class));
        assertEquals("Ei ümbrista tüüpi java.sql.Statement", e.getMessage());
    }

    @Test
    public void streamLongerThanAnIntIsRefused() {
        // Integer.MAX_VALUE + 1L is 2147483648, one past int range; the long literal keeps it from
        // wrapping. The stream is empty, so the refusal rests on the declared length.
        SQLException e = assertThrows(SQLException.class,
                () -> statement.setBlob(1, new ByteArrayInputStream(new byte[0]), Integer.MAX_VALUE + 1L));
        assertEquals("Voog on liiga pikk", e.getMessage());
    }
}
