/*
 * Fixes how much Compare.compareString forgives between names. A case difference, two changed
 * letters in a four-letter word, or one letter added or dropped passes. Three changed letters or
 * two extra letters fail.
 */
package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompareTest {

    @Test
    public void compareStringForgivesSmallSlips() {
        assertTrue(Compare.compareString("Nimi", "nimi", "tulpa"));
        assertTrue(Compare.compareString("nimi", "nemu", "tulpa"));
        assertTrue(Compare.compareString("tabel", "tabell", "tulpa"));
        assertTrue(Compare.compareString("laulja_id", "laula_id", "tulpa"));
    }

    @Test
    public void compareStringRefusesWordsFurtherApart() {
        assertFalse(Compare.compareString("abcd", "axyz", "tulpa"));
        assertFalse(Compare.compareString("tabel", "tabelxx", "tulpa"));
    }
}
