/*
 * Tests the example program in two ways. The first parses what Peaklass.main prints. The second
 * runs the graders ElamusedPrecheck and ElamusedTest on the program through JUnitCore and checks
 * their exact counts and failure messages.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class PeaklassTest {

	@Test
	public void mainPrintsViewersByAmountPaidThenAllExperiences() throws Exception {
		String out = TestingUtils.captureStdout(() -> Peaklass.main(new String[] {}));
		// \R splits on any line break. The last 14 lines are read as 5 viewer lines (from size-14
		// to size-9) followed by 9 experience lines.
		List<String> lines = Arrays.asList(out.split("\\R"));
		List<String> viewers = lines.subList(lines.size() - 14, lines.size() - 9);
		List<String> experiences = lines.subList(lines.size() - 9, lines.size());
		double previous = -1;
		for (String viewer : viewers) {
			assertTrue(viewer, viewer.startsWith("Vaata nimi on: "));
			// The amount is the last space-separated token. Amounts must not decrease from line to
			// line, and previous starts at -1 so any non-negative first amount passes.
			double paid = Double.parseDouble(viewer.substring(viewer.lastIndexOf(' ') + 1));
			assertTrue(out, paid >= previous);
			previous = paid;
		}
		assertEquals(4, experiences.stream().filter(x -> x.startsWith("Lavastuse nimi on: ")).count());
		assertEquals(5, experiences.stream().filter(x -> x.startsWith("Etenduse pealkiri on ")).count());
	}

	@Test
	public void graderPassesTheExampleExceptPrivateFieldsAndReportsMainOutput() {
		Result result = JUnitCore.runClasses(ElamusedPrecheck.class, ElamusedTest.class);
		// 12 tests run across both classes and exactly two fail. get(0) and get(1) rely on the
		// order in which JUnitCore reports those failures.
		assertEquals(12, result.getRunCount());
		assertEquals(2, result.getFailureCount());
		Failure fields = result.getFailures().get(0);
		assertEquals("test6_privaatsedVäljad", fields.getDescription().getMethodName());
		assertEquals("Klassi Vaataja väli nimi peab olema privaatne", fields.getMessage());
		Failure feedback = result.getFailures().get(1);
		assertEquals("test7_peameetodiKäivitamine", feedback.getDescription().getMethodName());
		assertTrue(feedback.getMessage(), feedback.getMessage().contains("Meetod väljastas\n```\n"));
		assertTrue(feedback.getMessage(), feedback.getMessage().contains("Etenduse pealkiri on Hamlet"));
	}
}
