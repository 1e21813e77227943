/*
 * Checks by reflection, before the behavioural tests, that the expected classes, interface,
 * constructors and methods exist with the right signatures. Each test looks a type up by its
 * simple name through TestingUtils and passes parameter types as Class objects. NAME_ASCENDING
 * runs the tests in alphabetical method-name order.
 */
package examples;

import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ElamusedPrecheck {
	
	@Test
	public void Vaataja() {
		Class<?> cls = TestingUtils.checkGetClass("Vaataja");
		TestingUtils.checkImplements(cls, Comparable.class);
		TestingUtils.checkAbstract(cls, false);
		TestingUtils.checkDeclaredInstanceMethod(cls, "suurendaArvet", void.class, double.class);
		TestingUtils.checkDeclaredConstructor(cls, String.class, int.class);
		TestingUtils.checkDeclaredInstanceMethod(cls, "toString", String.class);
	}
	
	@Test
	public void Elamus() {
		Class<?> cls = TestingUtils.checkGetInterface("Elamus");
		TestingUtils.checkDeclaredAbstractMethod(cls, "saabElamuse", boolean.class);
		// The parameter type of naudi is itself looked up by name, so this check also needs
		// Vaataja to exist.
		TestingUtils.checkDeclaredAbstractMethod(cls, "naudi", void.class, TestingUtils.checkGetClass("Vaataja"));
	}
	
	@Test
	public void Teatrietendus() {
		Class<?> cls = TestingUtils.checkGetClass("Teatrietendus");
		TestingUtils.checkImplements(cls, TestingUtils.checkGetInterface("Elamus"));
		TestingUtils.checkAbstract(cls, false);
		TestingUtils.checkDeclaredConstructor(cls, String.class, double.class, int.class);
		TestingUtils.checkDeclaredInstanceMethod(cls, "toString", String.class);
	}
	
	@Test
	public void Suvelavastus() {
		Class<?> cls = TestingUtils.checkGetClass("Suvelavastus");
		TestingUtils.checkImplements(cls, TestingUtils.checkGetInterface("Elamus"));
		TestingUtils.checkAbstract(cls, false);
		TestingUtils.checkDeclaredConstructor(cls, String.class, double.class);
		TestingUtils.checkDeclaredInstanceMethod(cls, "toString", String.class);
	}
	
	@Test
	public void Peaklass() throws Exception {
		Class<?> cls = TestingUtils.checkGetClass("Peaklass");
		TestingUtils.checkAbstract(cls, false);
		// Class.forName of "[Ljava.lang.String;" yields String[].class, the parameter type of a
		// standard main.
		TestingUtils.checkStaticMethod(cls, "main", void.class, Class.forName("[L"+String.class.getName()+";"));
		TestingUtils.checkStaticMethod(cls, "loeElamused", List.class, String.class);
	}
}
