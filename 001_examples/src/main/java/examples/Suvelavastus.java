/*
 * A summer play that accepts viewers at random, with no seat limit. Adults pay the full price, and
 * viewers aged 18 or under pay 80 percent. Every accepted viewer is kept in the list whose size
 * toString reports.
 */
package examples;

import java.util.ArrayList;
import java.util.List;

public class Suvelavastus implements Elamus {
	private String pealkiri;
	private double piletihind;
	private List<Vaataja> nimekiri = new ArrayList<>();

	public Suvelavastus(String pealkiri, double piletihind) {
		this.pealkiri = pealkiri;
		this.piletihind = piletihind;
	}

	@Override
	public boolean saabElamuse() {// 91% võimalus läheviimiseks
		// Math.random() is in [0,1), so random is in [1,50). Only values up to 5 refuse, a band of
		// 4 out of 49, so about 8.2 percent of calls fail.
		double random = Math.random() * 49.0 + 1;
		return random > 5.0;
	}

	@Override
	public void naudi(Vaataja o) {
		// Each naudi draws once, so repeated calls for the same viewer are decided independently
		// and can add that viewer more than once.
		if (saabElamuse()) {// kasutati eelmist meetodit
			nimekiri.add(o);
			// Age 18 is inclusive: with price 10, a viewer aged 18 is charged 8.0 and one aged 19
			// is charged 10.0.
			if (o.vanus <= 18) {
				o.suurendaArvet(piletihind * 0.8);
				System.out.println(o.nimi + " sai minna etendusele " + pealkiri + " ja piletihind oli : " + (piletihind * 0.8));
			} else {
				o.suurendaArvet(piletihind);
				System.out.println(o.nimi + " sai minna etendusele " + pealkiri + " ja piletihind oli : " + piletihind);
			}
		} else {
			System.out.println(o.nimi + " ei saanud minna etendusele " + pealkiri);
		}
	}

	@Override
	public String toString() {
		return "Lavastuse nimi on: " + pealkiri + " ja vaatajaid on: " + nimekiri.size();
	}
}
