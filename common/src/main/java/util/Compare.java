package util;

public class Compare {

    /**
     *
     * @param ootusSona       sona mida ootame
     * @param andmebaasisSona sona mida andmebaasist saime
     * @param tegevus         mida ma tegu teen (Tulp/Tabel)
     * @return true, kui sonad on samad
     */
    public static boolean compareString(String ootusSona, String andmebaasisSona, String tegevus) {

        // Case-insensitive fuzzy match, and null arguments throw NullPointerException. Equal
        // lengths allow up to two differing positions: "nimi" vs "nimu" passes, "abcd" vs "axyz"
        // fails. Lengths differing by one drop the first mismatched char of the longer word and
        // recheck, so "tabel" matches "tabell". A larger length gap returns false.
        String comparable1 = ootusSona.toLowerCase();
        String comparable2 = andmebaasisSona.toLowerCase();

        if (comparable1.equals(comparable2))
            return true;
        // The recursive call prints this again unless the shortened words are equal.
        System.out.println("Ootasin " + tegevus + " " + ootusSona + ", andmebaasis on " + andmebaasisSona);
        int mitteYhtivust = 0;
        char[] itemized1 = comparable1.toCharArray();
        char[] itemized2 = comparable2.toCharArray();

        //kontrollime, et kas stringide pikkused võrduvad
        //kui nad võrduvad, siis kontrollime iga taht, kas nad on samad
        //mitteYhtivust kasvatab 1 kui taht on erinev
        if (comparable1.length() == comparable2.length()) {

            for (int i = 0; i < itemized1.length; i++) {
                if (itemized1[i] != itemized2[i]) {
                    mitteYhtivust++;
                }
            }
        }

        //kui pikkuste vahe ei ole täpselt 1, siis tagastame false
        else {
            if (Math.abs(comparable1.length() - comparable2.length()) != 1) {
                return false;
            }
            //käime pikemast stringist tähthaaval läbi
            //esimese erineva tähe eemaldame pikemast stringist ja kutsume meetodit uuesti välja
            if (itemized1.length > itemized2.length) {
                for (int i = 0; i < itemized1.length; i++) {
                    // The i == length check catches one extra trailing char after a matching
                    // prefix. It keeps the index into the shorter array in bounds.
                    if (i == itemized2.length || itemized1[i] != itemized2[i]) {
                        if (i != itemized1.length - 1)
                            return compareString(ootusSona.substring(0, i) + ootusSona.substring(i + 1), andmebaasisSona, tegevus);
                        else
                            return compareString(ootusSona.substring(0, i), andmebaasisSona, tegevus);
                    }
                }
            } else {
                for (int i = 0; i < itemized2.length; i++) {
                    if (i == itemized1.length || itemized1[i] != itemized2[i]) {
                        if (i != itemized2.length - 1)
                            return compareString(ootusSona, andmebaasisSona.substring(0, i) + andmebaasisSona.substring(i + 1), tegevus);
                        else
                            return compareString(ootusSona, andmebaasisSona.substring(0, i), tegevus);

                    }
                }
            }
        }
        if (mitteYhtivust > 2)
            return false;
        return true;
    }
}
