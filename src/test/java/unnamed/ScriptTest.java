package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import multime.MultiME;

import org.junit.After;
import org.junit.Test;

/**
 * Each script runs on both interpreters, which must give the same result.
 */
public class ScriptTest {
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * JUnit makes a new instance for each test, so this holds the stream that was current before
     * the test replaced it.
     */
    private final PrintStream savedOut = MultiME.out;

    @After
    public void restoreOut() {
        MultiME.out = savedOut;
    }

    /**
     * Both interpreters load the same script. The second must return the same text as the first,
     * and a script without ret must give null in both.
     */
    private String run(String script) {
        ScriptEngine engine = new ScriptEngine();
        engine.load(script);
        Object first = engine.run();
        ScriptRunner runner = new ScriptRunner();
        runner.load(script);
        Object second = runner.run();
        String text = first == null ? null : ((Value) first).getText();
        assertEquals(text, second == null ? null : ((Value) second).getText());
        return text;
    }

    /**
     * Both runs write to the same console, so each printed line appears twice. Errors are reported
     * there, and the run then returns no value.
     */
    private String consoleOf(String script) {
        MultiME.out = new PrintStream(console, true);
        assertNull(run(script));
        return console.toString();
    }

    @Test
    public void loadsAndRunsAScript() {
        // 2 + 3 * 4 = 14 because multiplication binds first. Everything after ' is ignored.
        assertEquals("14", run("x = 2 + 3 * 4 ' a comment\nret x"));
        assertNull(run("x = 1"));
        // non-ASCII text comes back as written
        assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442", run("s = \"\u041f\u0440\u0438\u0432\u0435\u0442\" ;; ret s"));
    }

    @Test
    public void arithmeticPrecedenceParenthesesAndUnaryMinus() {
        assertEquals("20", run("ret (2 + 3) * 4"));
        // 10 / 2 is taken first, so 7 - 5 = 2.
        assertEquals("2", run("ret 7 - 10 / 2"));
        assertEquals("-3", run("ret -5 + 2"));
    }

    @Test
    public void stringsConcatenate() {
        assertEquals("ab1", run("s = \"a\";;s = s + \"b\" + 1\nret s"));
    }

    @Test
    public void comparisonsWithAndOrNot() {
        assertEquals("true", run("ret 1 < 2 & !(3 > 4)"));
        assertEquals("true", run("ret 1 > 2 | 2 >= 2 & 3 <> 4"));
        assertEquals("false", run("ret 5 <= 4 | !true"));
        // The first = assigns and the second compares.
        assertEquals("true", run("b = 5 = 5\nret b"));
    }

    @Test
    public void ifElseEndifNests() {
        // x = 1 takes the outer else (1), x = 4 the inner else (2), and x = 9 reaches ret 3.
        String script = "if x > 2\nif x > 5\nret 3\nelse\nret 2\nendif\nelse\nret 1\nendif";
        assertEquals("1", run("x = 1\n" + script));
        assertEquals("2", run("x = 4\n" + script));
        assertEquals("3", run("x = 9\n" + script));
    }

    @Test
    public void whileLoops() {
        // ;; separates statements on one line. The loop sums 0 + 1 + 2 + 3 + 4 = 10.
        assertEquals("10", run("i = 0;;s = 0\nwhile i < 5\ns = s + i\ni = i + 1\nloop\nret s"));
        // on the first line too: the endless loop ends where the console takes no third line
        String script = "while 1 < 2\nprint(\"x\")\nloop";
        ScriptEngine engine = new ScriptEngine();
        engine.load(script);
        ScriptRunner runner = new ScriptRunner();
        runner.load(script);
        Runnable[] runs = {() -> engine.run(), () -> runner.run()};
        for (Runnable interpreter : runs) {
            console.reset();
            MultiME.out = new PrintStream(console, true) {
                private int lines;

                public void println(String line) {
                    // Throwing on the third line is the only way out of the loop. The exception
                    // must leave run() for the assertion below to hold.
                    if (++lines > 2) throw new IllegalStateException("full");
                    super.println(line);
                }
            };
            try {
                interpreter.run();
            } catch (IllegalStateException full) {
            }
            assertEquals("x\nx\n", console.toString());
        }
    }

    @Test
    public void subsTakeParametersInOrderAndReturn() {
        // Subs defined after the main part can still be called from it, and arguments bind in
        // order: 2 - 3 = -1.
        assertEquals("-1", run("ret sub2(2, 3)\nsub sub2(a, b)\nret a - b"));
        assertEquals("6", run("ret twice(3)\nsub twice(N)\nret N * 2"));
        // a sub without ret leaves the variable it is assigned to as it was
        assertEquals("1", run("x = 1 ;; x = noop() ;; ret x\nsub noop()"));
    }

    @Test
    public void arraysOfTwoDimensions() {
        // The cell is written through a[1][2] and read back with i + 1 = 2 as the index.
        assertEquals("7", run("a[2][3]:\ni = 1\na[i][2] = 7\nret a[1][i + 1]"));
        assertEquals("5", run("a[2]: ;; a[0] = 4 ;; ret a[0] + 1"));
    }

    @Test
    public void subsReachTheArraysOfTheMainPart() {
        assertEquals("8", run("a[2]:\na[0] = 3\nset(5)\nret a[0] + get()\nsub set(v)\na[1] = v\nsub get()\nret a[1]"));
    }

    @Test
    public void builtinPrintWritesToTheConsole() {
        assertEquals("hello 3\nhello 3\n", consoleOf("print(\"hello \" + 3)"));
    }

    @Test
    public void errorsReachTheConsoleWithTheirLine() {
        String typeMismatch = consoleOf("x = 1\nx = \"s\"");
        assertTrue(typeMismatch, typeMismatch.startsWith("2 : " + Messages.scriptSyntaxError
                + Messages.scriptTypeMismatch));
        console.reset();
        String undefined = consoleOf("\nret y + 1");
        assertTrue(undefined, undefined.startsWith("2 : " + Messages.scriptSyntaxError + "y"
                + Messages.scriptVariableNotDefined));
        console.reset();
        assertTrue(consoleOf("nosuch(1)").startsWith("1 : " + Messages.scriptSyntaxError
                + Messages.scriptFunctionNotDefined));
        console.reset();
        String noArray = consoleOf("ret b[0]");
        assertTrue(noArray, noArray.startsWith("1 : " + Messages.scriptSyntaxError + "b"
                + Messages.scriptVariableNotDefined));
    }
}
