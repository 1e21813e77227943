package examples;

/**
 * Liidesel Elamus on kaks meetodit:
 * <br>- saabElamuse - tagastab, kas elamust saab veel pakkuda
 * <br>- naudi - kirjeldab, mis juhtub, kui vaataja elamust nautida proovib
 */
public interface Elamus {
	boolean saabElamuse();

	/**
	 * Both shown implementations call saabElamuse inside naudi, so callers need not check it
	 * first.
	 */
	void naudi(Vaataja o);
}
