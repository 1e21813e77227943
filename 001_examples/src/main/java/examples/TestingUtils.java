/*
 * Reflection checks and output capture used by the graders on classes in package examples. Types
 * are loaded by simple name through findType, which adds PACKAGE. The method checks share
 * findMethod, which requires the exact declared signature and return type before the caller tests
 * a modifier. Every failed check ends in Assert.fail, which throws AssertionError, so a caller's
 * later statements run only after the check passes. tryCheck puts a description in front of any
 * failure, and captureStdout with monospaceBlock lets a grader quote what a method printed.
 */
package examples;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Assert;

/**
 * Kontrollid, mida hindajad ElamusedPrecheck ja ElamusedTest paketi examples klassidele teevad.
 * Iga kontroll kukutab testi (Assert.fail) teatega, mis ütleb, mida otsiti.
 */
public class TestingUtils {
	/**
	 * Joined to every simple name so Class.forName gets a qualified name, e.g. "Vaataja" becomes
	 * "examples.Vaataja".
	 */
	private static final String PACKAGE = "examples.";

	/**
	 * Kontroll, mis võib visata ka kontrollitud erindeid.
	 */
	public interface Check {
		/**
		 * Lets lambdas throw checked exceptions, such as those from reflection or a main method,
		 * which Runnable would not allow.
		 */
		void run() throws Exception;
	}

	/**
	 * findType fails first on an unknown name; isInterface then separates the two kinds, so an
	 * interface found under this name still fails.
	 */
	public static Class<?> checkGetClass(String name) {
		Class<?> cls = findType(name, "klassi");
		if (cls.isInterface()) {
			Assert.fail(PACKAGE + name + " peab olema klass, aga see on liides");
		}
		return cls;
	}

	public static Class<?> checkGetInterface(String name) {
		Class<?> cls = findType(name, "liidest");
		if (!cls.isInterface()) {
			Assert.fail(PACKAGE + name + " peab olema liides, aga see on klass");
		}
		return cls;
	}

	/**
	 * isAssignableFrom also accepts implementation through a superclass or a subinterface, not
	 * only a direct implements clause.
	 */
	public static void checkImplements(Class<?> cls, Class<?> iface) {
		if (!iface.isAssignableFrom(cls)) {
			Assert.fail("Klass " + cls.getSimpleName() + " peab realiseerima liidest " + iface.getSimpleName());
		}
	}

	/**
	 * Compares the abstract flag with the expected value, so one check can either demand abstract
	 * or forbid it.
	 */
	public static void checkAbstract(Class<?> cls, boolean isAbstract) {
		if (Modifier.isAbstract(cls.getModifiers()) != isAbstract) {
			Assert.fail("Klass " + cls.getSimpleName() + (isAbstract ? " peab olema" : " ei tohi olla") + " abstraktne");
		}
	}

	/**
	 * findMethod uses getDeclaredMethod, so the method must be declared in cls itself; an
	 * inherited one counts as missing.
	 */
	public static void checkDeclaredInstanceMethod(Class<?> cls, String name, Class<?> returnType, Class<?>... parameterTypes) {
		Method method = findMethod(cls, name, returnType, parameterTypes);
		if (Modifier.isStatic(method.getModifiers())) {
			Assert.fail("Klassi " + cls.getSimpleName() + " meetod " + signature(name, parameterTypes) + " ei tohi olla staatiline");
		}
	}

	public static void checkDeclaredAbstractMethod(Class<?> cls, String name, Class<?> returnType, Class<?>... parameterTypes) {
		Method method = findMethod(cls, name, returnType, parameterTypes);
		if (!Modifier.isAbstract(method.getModifiers())) {
			Assert.fail(cls.getSimpleName() + " meetod " + signature(name, parameterTypes) + " peab olema abstraktne");
		}
	}

	public static void checkStaticMethod(Class<?> cls, String name, Class<?> returnType, Class<?>... parameterTypes) {
		Method method = findMethod(cls, name, returnType, parameterTypes);
		if (!Modifier.isStatic(method.getModifiers())) {
			Assert.fail("Klassi " + cls.getSimpleName() + " meetod " + signature(name, parameterTypes) + " peab olema staatiline");
		}
	}

	public static void checkDeclaredConstructor(Class<?> cls, Class<?>... parameterTypes) {
		try {
			// Finds constructors of any access level, but only with exactly these parameter types;
			// the result is dropped because only existence is checked.
			cls.getDeclaredConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {
			Assert.fail("Klassis " + cls.getSimpleName() + " puudub konstruktor " + signature(cls.getSimpleName(), parameterTypes));
		}
	}

	public static void checkOnlyPrivateFields(String... classNames) {
		for (String name : classNames) {
			// checkGetClass fails on an unknown name before any field is read. Static fields are
			// checked too, so a non-private constant also fails. Synthetic fields are skipped
			// because they are not written in the source.
			for (Field field : checkGetClass(name).getDeclaredFields()) {
				if (!field.isSynthetic() && !Modifier.isPrivate(field.getModifiers())) {
					Assert.fail("Klassi " + name + " väli " + field.getName() + " peab olema privaatne");
				}
			}
		}
	}

	/**
	 * Käivitab kontrolli; ebaõnnestumise teatele lisatakse kontrolli kirjeldus.
	 */
	public static void tryCheck(String description, Check check) {
		// An AssertionError or TestingFeedback is raised again with the description above its
		// message. Any other Throwable, e.g. a NullPointerException from student code, is reported
		// by its toString, so the test fails with the description instead of erroring.
		try {
			check.run();
		} catch (AssertionError | TestingFeedback e) {
			Assert.fail(description + "\n" + e.getMessage());
		} catch (Throwable e) {
			Assert.fail(description + "\nTekkis erind: " + e);
		}
	}

	/**
	 * Tagastab teksti, mille kood käivitamisel standardväljundisse kirjutas.
	 */
	public static String captureStdout(Check code) throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush and UTF-8 on both sides keep the decoded text equal to what was printed. The
		// finally restores System.out even when code throws; the exception then leaves this method
		// and the captured text is lost.
		System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
		try {
			code.run();
		} finally {
			System.setOut(original);
		}
		return captured.toString(StandardCharsets.UTF_8);
	}

	public static String monospaceBlock(String text) {
		// Adds a newline only when one is missing, so "a" and "a\n" both become "```\na\n```".
		return "```\n" + text + (text.endsWith("\n") ? "" : "\n") + "```";
	}

	private static Class<?> findType(String name, String what) {
		try {
			return Class.forName(PACKAGE + name);
		} catch (ClassNotFoundException e) {
			Assert.fail("Ei leidnud paketist examples " + what + " " + name);
			// Assert.fail always throws, so this return is never reached; it exists only so every
			// path returns a value.
			return null;
		}
	}

	private static Method findMethod(Class<?> cls, String name, Class<?> returnType, Class<?>... parameterTypes) {
		Method method = null;
		try {
			method = cls.getDeclaredMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			Assert.fail(cls.getSimpleName() + " peab sisaldama meetodit " + signature(name, parameterTypes));
		}
		// Compared with equals, so a subtype or a boxed versus primitive type (Integer against
		// int) fails.
		if (!method.getReturnType().equals(returnType)) {
			Assert.fail(cls.getSimpleName() + " meetodi " + signature(name, parameterTypes) + " tagastustüüp peab olema "
					+ returnType.getSimpleName() + ", aga on " + method.getReturnType().getSimpleName());
		}
		return method;
	}

	private static String signature(String name, Class<?>... parameterTypes) {
		// E.g. signature("lisa", String.class, int.class) gives "lisa(String, int)"; with no
		// parameters it gives "lisa()".
		return name + Arrays.stream(parameterTypes).map(Class::getSimpleName).collect(Collectors.joining(", ", "(", ")"));
	}
}
