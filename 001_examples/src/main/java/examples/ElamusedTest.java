/*
 * Behavioural tests for the viewer, theatre show, summer play and file reader, each step wrapped
 * in TestingUtils.tryCheck with a description. Tests run in name order, test1 to test7. Most have
 * a 500 ms timeout, while test5 has none. loeElamused opens plain relative file names, so
 * elamused.txt and elamused2.txt are resolved against the working directory.
 */
package examples;

import java.util.List;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ElamusedTest {
	
	@Test(timeout = 500)
	public void test1_Vaataja() {
		TestingUtils.tryCheck("Teen Vaataja objekti, kelle nimi on Oskar ja vanus 33", () -> {
			Vaataja k = new Vaataja("Oskar", 33);
			if (!k.toString().contains("Oskar") || !k.toString().contains("33")) {
				Assert.fail("toString() ei sisalda nõutud komponente");
			}
		});
		
		// 5.55 + 2 as doubles prints as 7.55 through Double's string form, which is the text the
		// check looks for.
		TestingUtils.tryCheck("Teen Vaataja objekti, kelle nimi on Oskar ja vanus 33; suurendan arvet 2 kord (5.55+2)", () -> {
			Vaataja k = new Vaataja("Oskar", 33);
			k.suurendaArvet(5.55);
			k.suurendaArvet(2);
			if (!k.toString().contains("Oskar") || !k.toString().contains("33") || !k.toString().contains("7.55")) {
				Assert.fail("toString() ei sisalda nõutud komponente");
			}
		});
		
		TestingUtils.tryCheck("Võrdlen kahe vaataja järjestust", () -> {
			Vaataja v1 = new Vaataja("Oskar", 33);
			Vaataja v2 = new Vaataja("Kristjan", 15);
			Vaataja v3 = new Vaataja("Mihkel", 55);
			v1.suurendaArvet(5.55);
			v2.suurendaArvet(2);
			v3.suurendaArvet(5.55);
			// v1 and v3 both paid 5.55, so compareTo must give 0; v2 paid 2, so the comparison
			// must be non-zero in both directions.
			Assert.assertEquals(0, v1.compareTo(v3));
			Assert.assertNotEquals(0, v1.compareTo(v2));
			Assert.assertNotEquals(0, v2.compareTo(v1));
		});
	}
	
	@Test(timeout = 500)
	public void test2_Teatrietendus() {
		TestingUtils.tryCheck("Teen Teatrietendus objekti, kus kohtade arvuks on 2, lisan 3 vaatajat", () -> {
			Vaataja v1 = new Vaataja("Oskar", 33);
			Vaataja v2 = new Vaataja("Kristjan", 15);
			Vaataja v3 = new Vaataja("Mihkel", 55);
			// Capacity 2: the first two naudi calls are accepted, after which saabElamuse must be
			// false and the third viewer is refused.
			Teatrietendus t = new Teatrietendus("Etendus", 2.5, 2);
			if (!t.saabElamuse()) {
				Assert.fail("Peaks saama elamuse (etendus on 2 kohaga)");
			}
			t.naudi(v1);
			if (!t.saabElamuse()) {
				Assert.fail("Peaks saama elamuse (etendus on 2 kohaga ja on 1 vaataja)");
			}
			t.naudi(v2);
			if (t.saabElamuse()) {
				Assert.fail("Ei tohi saada elamust (etendus on 2 kohaga ja on 2 vaatajat)");
			}
			t.naudi(v3);
			// With two accepted viewers, the count 2 in toString satisfies the "2" check.
			if (!t.toString().contains("Etendus") || !t.toString().contains("2")) {
				Assert.fail("toString() ei sisalda nõutud komponente");
			}
		});
	}
	
	@Test(timeout = 500)
	public void test3_Suvelavastus() {
		TestingUtils.tryCheck("Teen Suvelavastus objekti, mille pealkiri on Lavastus", () -> {
			Suvelavastus t = new Suvelavastus("Lavastus", 3.5);
			if (!t.toString().contains("Lavastus")) {
				Assert.fail("toString() ei sisalda nõutud komponente");
			}
		});
	}
	
	@Test(timeout = 500)
	public void test4_failistLugemine() {
		TestingUtils.tryCheck("Loen Peaklass.loeElamused abil näidisfaili elamused", () -> {
			List<Elamus> elamused = Peaklass.loeElamused("elamused.txt");
			// The sample file must yield 9 objects, 4 of them summer plays and so 5 theatre shows;
			// indexes 0 and 1 are then checked for type and title.
			if (elamused.size() != 9) {
				Assert.fail("Tagastatud listis pidi olema 9 elementi, aga oli " + elamused.size());
			}
			long tegelikSuvelavastusteArv = elamused.stream().filter(s -> s instanceof Suvelavastus).count();
			Assert.assertEquals("Suvelavastuste arv", 4, tegelikSuvelavastusteArv);
			Elamus k0 = elamused.get(0);
			if (!k0.getClass().equals(Teatrietendus.class)) {
				Assert.fail("Elamus indeksiga 0 peaks olema klassist Teatrietendus");
			}
			if (!k0.toString().contains("Mida mehed tegelikult tahavad?")) {
				Assert.fail("Elamus indeksiga 0 peaks meetodis 'toString' tagastama teksti, milles sisaldub 'Mida mehed tegelikult tahavad?'");
			}
			Elamus k2 = elamused.get(1);
			if (!k2.getClass().equals(Suvelavastus.class)) {
				Assert.fail("Elamus indeksiga 1 peaks olema klassist Suvelavastus");
			}
			if (!k2.toString().contains("Mowgli")) {
				Assert.fail("Elamus indeksiga 1 peaks meetodis 'toString' tagastama teksti, milles sisaldub 'Mowgli'");
			}
		});
	}
	
	@Test
	public void test5_loeElamusedTeiseNimegaFailist() {
		TestingUtils.tryCheck("Käivitan Peaklass.loeElamused lühendatud näitefailiga (viimane rida eemaldatud) ja uurin kui palju mingit tüüpi objekte on tulemuses", () -> {
			List<Elamus> elamused = Peaklass.loeElamused("elamused2.txt");
			// The shortened file must give 8 objects, 4 of them theatre shows.
			Assert.assertEquals("Elamuste koguarv", 8, elamused.size());
			long tegelikTeatrietendusteArv = elamused.stream().filter(s -> s instanceof Teatrietendus).count();
			Assert.assertEquals("Teatrietenduste arv", 4, tegelikTeatrietendusteArv);
		});
	}
	
	@Test(timeout = 500)
	public void test6_privaatsedVäljad() {
		TestingUtils.checkOnlyPrivateFields("Teatrietendus", "Suvelavastus", "Vaataja", "Peaklass");
	}
	
	@Test(timeout = 500)
	public void test7_peameetodiKäivitamine() {
		TestingUtils.tryCheck("Käivitan peameetodi (et see õnnestuks, tuleb koodis kasutada failinime 'elamused.txt')", () -> {
			String out = TestingUtils.captureStdout(() -> Peaklass.main(new String[] {}));
			// Throws every time, so the captured main output is always reported as feedback; the
			// output differs between runs because main shuffles and Suvelavastus decides at
			// random.
			throw new TestingFeedback("Meetod väljastas\n" + TestingUtils.monospaceBlock(out));
		});
	}

}
