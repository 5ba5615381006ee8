package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * The standard subroutines that both script interpreters offer.
 */
public final class BuiltinFunctions extends LookupTable {
    static {
        MultiME.classLoaded("BuiltinFunctions");
    }

    public BuiltinFunctions() {
        items = new String[] {"print"};
    }

    /**
     * index is the position of the name in items; an unknown index gives null.
     */
    public final Value createEntry(Vector arguments, int index) {
        switch (index) {
            case 0: // print(value)
                // print takes its one argument off the end and returns it unchanged. Level 0 is
                // ordinary output.
                Value value = (Value) ScriptEngine.removeLast(arguments);
                Console.getInstance().print(value.getText(), 0);
                return value;
        }
        return null;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("BuiltinFunctions");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
