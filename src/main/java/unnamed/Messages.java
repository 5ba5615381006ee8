package unnamed;

import multime.MultiME;

/**
 * The program's strings.
 */
public final class Messages {
    static {
        MultiME.classLoaded("Messages");
    }

    // Script interpreters, in the order of their message arrays
    public static final String scriptSyntaxError = "Syntax error ";
    public static final String scriptWrongAssignment = "Wrong assignment";
    public static final String scriptTypeMismatch = "Type mismatch";
    public static final String scriptFunctionNotDefined = "Function not defined";
    public static final String scriptVariableNotDefined = " is not defined";
    public static final String scriptParameterNotValue = "Parameter is not a value: ";
    public static final String scriptInvalidSub = "Invalid sub";
    public static final String scriptNotLoaded = "Script not loaded";
    public static final String scriptUnknownOperator = " is an unknown operator";
    public static final String scriptNoMethods = "No methods";
    public static final String scriptRuntimeError = "Runtime error";
    public static final String scriptStandardSubroutines = "Standard subroutines";

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Messages");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
