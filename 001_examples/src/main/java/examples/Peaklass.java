package examples;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * meetodis main luuakse kaks arraylisti:
 * -  üks erinevate elamuste jaoks (koos teatrietendused ja suvelavastused)
 * -  teine erinevate vaatajate jaoks
 * For tsükkel võtab vaatajad nimekirjast ükshaaval, igaühe jaoks segatakse
 * <i>Collections.shuffle</i> abil elamuste järjend ja vaataja proovib nautida nelja esimest elamust.
 * Lõpuks väljastatakse vaatajad makstud summa järjekorras ning kõik elamused.
 */
public class Peaklass {

	/**
	 * Loeb failist elamused: kahe väljaga rida on suvelavastus, kolme väljaga rida teatrietendus
	 */
	static List<Elamus> loeElamused(String failinimi) throws FileNotFoundException {
		// Lines with neither 2 nor 3 fields, empty ones included, are skipped. A bad number throws
		// NumberFormatException.
		List<Elamus> elamused = new ArrayList<>();
		double hind;
		int kohad;
		try (Scanner o = new Scanner(new File(failinimi))) {
			while (o.hasNextLine()) {
				String[] rida = o.nextLine().split(";");
				if (rida.length == 2) {
					hind = Double.parseDouble(rida[1]);
					elamused.add(new Suvelavastus(rida[0], hind));
				}
				if (rida.length == 3) {
					hind = Double.parseDouble(rida[1]);
					kohad = Integer.parseInt(rida[2]);
					elamused.add(new Teatrietendus(rida[0], hind, kohad));
				}
			}
		}
		return elamused;
	}

	public static void main(String[] args) throws FileNotFoundException {
		List<Elamus> valikud = loeElamused("elamused.txt");

		List<Vaataja> vaatajate_nimekiri = new ArrayList<>();
		vaatajate_nimekiri.add(new Vaataja("Ahto", 20));
		vaatajate_nimekiri.add(new Vaataja("Egert", 10));
		vaatajate_nimekiri.add(new Vaataja("Lauri", 22));
		vaatajate_nimekiri.add(new Vaataja("Herman", 30));
		vaatajate_nimekiri.add(new Vaataja("Karla", 15));

		for (Vaataja vaataja : vaatajate_nimekiri) {
			// Shuffles the shared list in place, so the final printout shows the order of the last
			// shuffle.
			Collections.shuffle(valikud);

			// Needs at least 4 experiences, otherwise get(i) throws IndexOutOfBoundsException.
			for (int i = 0; i < 4; i++) {
				valikud.get(i).naudi(vaataja);
			}
		}

		// Ascending by amount paid, so the viewer who paid least is printed first.
		Collections.sort(vaatajate_nimekiri);
		for (Vaataja vaataja : vaatajate_nimekiri) {
			System.out.println(vaataja);
		}

		for (Elamus x : valikud) {
			System.out.println(x);
		}
	}
}
