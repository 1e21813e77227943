package examples;

/**
 * Iga vaatajat kirjeldavad järgmised componendid:<br>
 * -Nimi - vaataja nimi<br>
 * -vanuse - vaataja vanus<br>
 * -paljuMakstud - kui palju vaataja elamustele raisanud on<br>
 * Klass sisaldab kaheparameetrilist konstruktorit ja kolme meetodit:<br>
 * - suurendaArvet - kasvatab arvet summa võrra
 * - toString() koondab kokku informatsiooni objekti kohta
 * - compareTo võrdleb vaatajaid makstud summa järgi
 */
public class Vaataja implements Comparable<Vaataja> {
	/**
	 * Package-private, so Suvelavastus and Teatrietendus read nimi and vanus directly.
	 */
	String nimi;
	int vanus;
	/**
	 * Starts at 0.0 and changes only through suurendaArvet.
	 */
	private double PaljuMakstud;

	public Vaataja(String nimi, int vanus) {
		this.nimi = nimi;
		this.vanus = vanus;
	}

	public void suurendaArvet(double summa) {
		PaljuMakstud += summa;
	}

	@Override
	public String toString() {
		return "Vaata nimi on: " + nimi + " ,vanus on: " + vanus + " ja pileti eest makstud summa on " + PaljuMakstud;
	}

	@Override
	public int compareTo(Vaataja o) {// võrdleb makstud summa järgi
		// Equal totals return 0 whatever the name or age, so sorting keeps their earlier relative
		// order.
		return Double.compare(PaljuMakstud, o.PaljuMakstud);
	}
}
