/*
 * setAction must throw IllegalArgumentException for the code X, whether X is given as the second
 * argument or as the first.
 */
package util;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ForeignKeyTest {

    @Test
    public void setActionRefusesAnUnknownCode() {
        ForeignKey key = new ForeignKey("Laulud", "Lauljad", 1, 2, "laulja_id", "laulja_id");
        assertThrows(IllegalArgumentException.class, () -> key.setAction("D", "X"));
        assertThrows(IllegalArgumentException.class, () -> key.setAction("X", "C"));
    }
}
