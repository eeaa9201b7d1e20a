/*
 * Each test evaluates expressions through eval, which builds a fresh ExpressionEvaluator for the
 * string and evaluates it against the fixed CONTEXT. The cases cover precedence, integer versus
 * double results, comparisons, short-circuit booleans, functions with their argument counts,
 * lookups in the context, and syntax errors.
 */
package veltaLio.model.node.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The expressions of conditions, variables and image indexes, parsed by the generated parser and
 * evaluated by EvalVisitor against a context of x = 3, flag = true and s = "2.5".
 */
class ExpressionEvaluatorTest {

	private static final Map<String, Object> CONTEXT = Map.of("x", 3, "flag", true, "s", "2.5");

	private static Object eval(String expression) {
		return new ExpressionEvaluator(expression).evaluate(CONTEXT);
	}

	@Test
	void arithmeticKeepsPrecedenceAndIntegerResults() {
		assertEquals(7, eval("1 + 2 * 3"));
		assertEquals(9, eval("(1 + 2) * 3"));
		assertEquals(3, eval("10 - 4 - 3"));
		// Two int operands keep integer division, so 7 / 2 gives 3. ^ gives a double and groups
		// from the right: 2 ^ (3 ^ 2) = 2 ^ 9 = 512.0, not (2 ^ 3) ^ 2 = 64.
		assertEquals(3, eval("7 / 2"));
		assertEquals(512.0, eval("2 ^ 3 ^ 2"));
		// Unary minus gives a double, so -3.0 + 1 = -2.0.
		assertEquals(-2.0, eval("-x + 1"));
	}

	@Test
	void comparisonsCompareNumbersOfEitherType() {
		assertEquals(true, eval("x >= 3"));
		assertEquals(false, eval("x < 3"));
		// The int 3 compares equal to the double 3.0.
		assertEquals(true, eval("x == 3.0"));
		assertEquals(false, eval("x != 3"));
	}

	@Test
	void booleanOperatorsShortCircuitAndTakeNumbers() {
		assertEquals(false, eval("x > 2 && !flag"));
		assertEquals(true, eval("flag || FALSE"));
		// the unknown y on the right is never evaluated
		assertEquals(false, eval("FALSE && y > 1"));
		assertEquals(true, eval("TRUE || y > 1"));
		// A number can stand as a boolean operand; here x = 3 counts as true.
		assertEquals(true, eval("x && TRUE"));
	}

	@Test
	void functionsAndTheirArgumentCounts() {
		assertEquals(4.0, eval("sqrt(16)"));
		assertEquals(5.0, eval("floor(2.7) + ceil(2.2)"));
		assertEquals(Math.PI / 4, (double) eval("atan(1, 1)"), 1e-12);
		// only the chosen branch is evaluated
		assertEquals(10, eval("if(x > 2, 10, y)"));
		assertThrows(RuntimeException.class, () -> eval("atan(1, 2, 3)"));
	}

	@Test
	void identifiersComeFromTheContext() {
		assertEquals(6, eval("x * 2"));
		// The string s = "2.5" from the context is turned into a number, so 2.5 * 2 gives 5.0.
		assertEquals(5.0, eval("s * 2"));
		RuntimeException missing = assertThrows(RuntimeException.class, () -> eval("y + 1"));
		assertTrue(missing.getMessage().contains("y"));
	}

	@Test
	void syntaxErrorIsReportedAndTheExpressionGivesNoValue() {
		PrintStream err = System.err;
		ByteArrayOutputStream reported = new ByteArrayOutputStream();
		System.setErr(new PrintStream(reported, true));
		ExpressionEvaluator incomplete;
		ExpressionEvaluator empty;
		try {
			incomplete = new ExpressionEvaluator("1 +");
			empty = new ExpressionEvaluator("");
		} finally {
			System.setErr(err);
		}
		// A syntax error is printed to System.err as line:column instead of being thrown, which is
		// why stderr is captured. "1 +" fails at column 3, the end of input, and "" fails at
		// column 0. Afterwards the incomplete expression throws on evaluate, while the empty one
		// returns null.
		assertTrue(reported.toString().contains("line 1:3"));
		assertTrue(reported.toString().contains("line 1:0"));
		assertThrows(RuntimeException.class, () -> incomplete.evaluate(CONTEXT));
		assertNull(empty.evaluate(CONTEXT));
	}
}
