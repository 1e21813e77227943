/*
 * A theatre show with a fixed seat count. While seats remain, viewers are added and charged the
 * full ticket price; once the list is full, they are refused with a message. toString reports the
 * title and the number of accepted viewers.
 */
package examples;

import java.util.ArrayList;
import java.util.List;

public class Teatrietendus implements Elamus {
	private String pealkiri;
	private double piletihind;
	private int kohad;
	private List<Vaataja> nimekiri = new ArrayList<>();

	public Teatrietendus(String pealkiri, double piletihind, int kohad) {
		this.pealkiri = pealkiri;
		this.piletihind = piletihind;
		this.kohad = kohad;
	}

	@Override
	public boolean saabElamuse() {// mõõdab, kas on veel vabu kohti
		// With kohad 2, sizes 0 and 1 leave a seat and size 2 does not; a zero or negative kohad
		// refuses everyone.
		return nimekiri.size() < kohad;
	}

	@Override
	public void naudi(Vaataja o) {
		if (saabElamuse()) { // kasutatakse eelnevat meetodit
			nimekiri.add(o);
			o.suurendaArvet(piletihind);
			System.out.println(o.nimi + " Saab minna etendusele " + pealkiri + " ja pileti hinnaks on: " + piletihind);
		} else {
			// A refused viewer is neither charged nor added to the list.
			System.out.println(o.nimi + " ei saanud minna etendusele " + pealkiri);
		}
	}

	@Override
	public String toString() {
		return "Etenduse pealkiri on " + pealkiri + " ja vaatajaid on " + nimekiri.size();
	}
}
