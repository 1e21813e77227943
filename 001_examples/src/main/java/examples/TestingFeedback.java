/*
 * Unchecked exception carrying a message, so test lambdas can throw it without declaring it.
 */
package examples;

public class TestingFeedback extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TestingFeedback(String msg) {
		super(msg);
	}
}
