/*
 * Interprets a small line-based scripting language: load splits the source into trimmed,
 * comment-free lines and records where each "sub" is declared, then run executes from the first
 * line. executeFrom walks the lines, jumping through if/else/endif and while/loop by counting
 * nesting, and hands every other line to array assignment, a call or a plain assignment.
 * Expressions go through tokenize, then resolveTokens turns the text into values, call results and
 * array reads, and evaluate folds them. reduceAddSub handles integer arithmetic and reduceLogic
 * handles comparisons and boolean logic. Script subroutines can read the global variables table
 * but get a fresh local scope on each call, and load must run before run.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

public final class ScriptRunner {
	/**
	 * The position of each keyword is its case number in executeFrom's switch and is used as
	 * keywords[n] throughout, so the order must not change.
	 */
	private static String[] keywords;

	/**
	 * Looked up by position everywhere (0 syntax error, 7 not loaded, 10 runtime error and so on),
	 * so reordering it changes which message each failure prints; staticClinitSuperClone rebuilds
	 * it in the same order.
	 */
	public static String[] errorMessages;

	/**
	 * Script lines after load, trimmed and stripped of comments; index i is reported to the user
	 * as line i + 1.
	 */
	private String []	lines;
	/**
	 * Set by execute so that only the first executeFrom of a run uses the global variables table
	 * as its scope; that call clears it, so every subroutine call gets a fresh table.
	 */
	private boolean		scopeReady;
	/**
	 * Global variables of the current run, keyed by lower-case name; lookupVariable falls back to
	 * this table when a local scope has no entry.
	 */
	private Hashtable	variables;
	/**
	 * Maps a lower-case subroutine name to an IntValue holding the index of its declaring line; a
	 * later declaration with the same name replaces the earlier one.
	 */
	private Hashtable	subroutines;
	/**
	 * LookupTable objects that callFunction searches in insertion order, after the script's own
	 * subroutines.
	 */
	private Vector		libraries;
    /**
     * Static, so every instance shares it; abortWithError sets it, and it is cleared at the start
     * of each execute and by staticSuperCleaningRoutine.
     */
    private static boolean aborted;

	static {
		MultiME.classLoaded("hw");
		keywords = new String[]{"if", "else", "endif", "while", "loop", "sub", "ret"};
		errorMessages = new String[]{
			Messages.scriptSyntaxError,
			Messages.scriptWrongAssignment,
			Messages.scriptTypeMismatch,
			Messages.scriptFunctionNotDefined,
			Messages.scriptVariableNotDefined,
			Messages.scriptParameterNotValue,
			Messages.scriptInvalidSub,
			Messages.scriptNotLoaded,
			Messages.scriptUnknownOperator,
			Messages.scriptNoMethods,
			Messages.scriptRuntimeError,
			Messages.scriptStandardSubroutines,
		};
	}

	/**
	 * Called only from load: drops the previous lines and subroutines and installs
	 * BuiltinFunctions as the first library, so a reload never keeps old declarations.
	 */
	private void reset() {
		lines = null;
		subroutines = new Hashtable();
		libraries = new Vector();
		addLibrary(new BuiltinFunctions());
	}

	public final void load(final String input) {
		reset();

		int lineNo;
		byte []buffer;

		{
			// Turning ";;" into a newline lets several statements share one input line, each still
			// counting as its own line in error numbers.
			String internalLines = StringUtils.replace(input, ";;", "\n");
			ByteArrayOutputStream data = new ByteArrayOutputStream();

			try {
                for (int pos = 0; pos != internalLines.getBytes().length; pos++) {
                    data.write(internalLines.getBytes()[pos]);
                }
                // The trailing carriage return is a sentinel: the split loop below ends the last
                // line on the final byte without writing that byte, so this byte is dropped
                // instead of a real script character.
                data.write('\r');
            }
            catch (final Exception e) {
            }
			buffer = data.toByteArray();
		}

		// Counts lines as newlines plus one, e.g. "a=1;;b=2" becomes "a=1", newline, "b=2",
		// carriage return, giving two lines; carriage returns and tabs become spaces so trim
		// removes them later.
		lineNo = 1;
		for(int j = 0; j < buffer.length; j++) {
			byte ch;

			if((ch = buffer[j]) == '\n') lineNo++;

			if(ch == '\r' || ch == '\t') buffer[j] = ' ';
		}

		{
			ByteArrayOutputStream ss = new ByteArrayOutputStream();

			lines = new String[lineNo];

			lineNo = 0;
			for(int k = 0; k < buffer.length; k++) {
				// A line is emitted at each newline and at the last byte, and each line is
				// trimmed, so indentation is lost and blank lines become empty strings.
				if(buffer[k] != '\n' &&	k + 1 != buffer.length) ss.write(buffer[k]);
				else {
					try {
						lines[lineNo++] = (new String(ss.toByteArray())).trim();
					} catch(Exception e) {
					}

					ss.reset();
				}
			}
		}

		for(int i = 0; i < lines.length; i++) {
			// Makes sure no entry is null, since executeFrom and the jump scans call methods on
			// every line.
			if(lines[i] == null) lines[i] = "";

			if(lines[i].indexOf('\'') >= 0) {
				int cursor = 0;

				// a quote outside of a string literal starts a comment
				for(int m = 0; m < lines[i].length(); m++) {
					char ch;

					// Counting double quotes tells whether the apostrophe sits inside a literal:
					// in print("it's") one quote comes before it, the count is odd, and the line
					// is kept whole.
					if((ch = lines[i].charAt(m)) == '\"') cursor++;

					if(ch == '\'' && cursor % 2 == 0) {
						lines[i] = lines[i].substring(0, m);
						break;
					}
				}

				lines[i] = lines[i].trim();
			}

			// Only lines starting with "sub " in any letter case register a subroutine; e.g. "Sub
			// Add(a, b)" maps "add" to this line's index, which callFunction later passes to
			// executeFrom.
			if((lines[i]).toLowerCase().startsWith(keywords[5] + " ")) {
				String routineName = firstWord(lines[i].substring(keywords[5].length()));

				subroutines.put(routineName, new IntValue(i));
			}
		}
	}

	/**
	 * Returns the value of a top-level ret, or null when the script ends, reaches a sub line,
	 * fails, or was never loaded.
	 */
	public final Object run() {
		return execute(null);
	}

	/**
	 * Sets the shared flag before throwing, so executeFrom reports the runtime-error message
	 * instead of a syntax error and callFunction stops collecting arguments.
	 */
	public static void abortWithError() throws Exception {
		ScriptRunner.aborted = true;
		throw new Exception(errorMessages[10]);
	}

	/**
	 * Starts a run with a fresh global table and scopeReady set, so the executeFrom reached
	 * through callFunction(null, null) takes that table as its scope. Keys of container are
	 * lowercased so scripts can refer to them in any case; any exception ends the run with null.
	 */
	private Object execute(final Hashtable container) {
		scopeReady = true;
		variables = new Hashtable();
        ScriptRunner.aborted = false;

		try {
			if(lines == null) {
				reportError(0, errorMessages[7]);
				return null;
			}

			if(container != null) {
				Enumeration e = container.keys();

				while (e.hasMoreElements()) {
					Object key = e.nextElement();
					Object value = container.get(key);
					String name = ((String) key).toLowerCase();

					variables.put(name, value);
				}
			}

			return callFunction(null, null);
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Runs lines from line until ret, a sub line or the end of the script. When line is a sub
	 * declaration, parameters are bound from arguments; callFunction stores arguments last-first,
	 * so popLast hands the first argument to the first name, e.g. f(1, 2) against sub f(a, b)
	 * gives a = 1 and b = 2.
	 */
	private Object executeFrom(Vector arguments, int line) {
		int lineNo = line;
		Hashtable scope;

		// Only the first call after execute uses the globals as its scope; every later call, which
		// is a subroutine, starts with an empty local table.
		if(scopeReady) {
			scope = variables;
			scopeReady = !scopeReady;
		} else
			scope = new Hashtable();

		try {
			String statement = lines[lineNo];

			if(firstWord(statement).equals(keywords[5])) { // subroutine declaration
				Vector parameterNames = tokenize(
					statement.substring(statement.indexOf('(') + 1, statement.lastIndexOf(')')));

				while(parameterNames.size() > 0) {
					String parameterName;

					// tokenize returns commas as separate tokens, and they are skipped here.
					if((parameterName = (String)popFirst(parameterNames)).charAt(0) == ',') continue;

					scope.put(parameterName.toLowerCase(), popLast(arguments));
				}

				// Steps past the declaration so the body starts on the next line.
				lineNo++;
			}
		} catch(Exception e) {
			// If binding failed, lineNo still points at the declaration, so the loop below meets
			// that sub line and returns null.
			reportError(lineNo, errorMessages[6]);
		}

		while(lineNo < lines.length) {
			try {
				String statement;

				if((statement = lines[lineNo]).length() == 0) {
					lineNo++;
					continue;
				}

				{
					int keywordNo;

					// Statements without a leading keyword are classified by whichever of '(', '='
					// or '[' they contain first, so "x = f(1)" is an assignment and "a[i] = 2" is
					// an array assignment.
					if((keywordNo = keywordIndex(firstWord(statement))) < 0) {
						if(isArrayAssignment(statement)) {
							assignArray(statement, scope);
							lineNo++;
							continue;
						} else if(isCallStatement(statement)) {
							callFunction(statement, scope);
							lineNo++;
							continue;
						} else if(isAssignment(statement)) {
							assign(statement, scope);
							lineNo++;
							continue;
						}

						// An unrecognised line is reported but does not stop the run.
						reportError(lineNo, errorMessages[0]);
						lineNo++;
						continue;
					}

					switch(keywordNo) {
					case 0: { // if
						// A false condition scans forward counting nested ifs and stops at an else
						// on the same level or at the matching endif; the shared lineNo++ then
						// resumes on the line after it. With no match, lineNo is unchanged and the
						// next line runs.
						final BoolValue result = (BoolValue)evaluate(statement.substring(keywords[0]
								.length()), scope);

						if(!result.value) {
							int level = 1;

							for(int to = lineNo + 1; to < lines.length; to++) {
								String tempStatement;

								if((tempStatement = firstWord(lines[to])).equals(keywords[0]))
									level++;
								else if(tempStatement.equals(keywords[2])) {
									level--;
								}

								if(tempStatement.equals(keywords[1])
										&& level == 1) {
									lineNo = to;
									break;
								}

								if(tempStatement.equals(keywords[2])
										&& level == 0) {
									lineNo = to;
									break;
								}
							}
						}
						lineNo++;
						continue;
					}

					// Reached only after a true branch has run, so it skips forward to the
					// matching endif.
					case 1: { // else
						int level = 1;

						for(int to = lineNo + 1; to < lines.length; to++) {
							String tempStatement;

							if((tempStatement = firstWord(lines[to])).equals(keywords[0]))
								level++;
							else if(tempStatement.equals(keywords[2])) {
								level--;
							}

							if(tempStatement.equals(keywords[2])
									&& level == 0) {
								lineNo = to;
								break;
							}
						}

						lineNo++;
						continue;
					}

					case 2: { // endif
						lineNo++;
						continue;
					}

					case 3: { // while
						// A false condition skips past the matching loop, counting nested whiles;
						// a true one just enters the body.
						final BoolValue cond = (BoolValue)evaluate(statement.substring(keywords[3].length()), scope);

						if(!cond.value) {
							int level = 1;

							for(int j = lineNo + 1; j < lines.length; j++) {
								String tempStatement;

								if((tempStatement = firstWord(lines[j])).equals(keywords[3])) { // while
									level++;
								} else if(tempStatement.equals(keywords[4])) {
									level--;
								}

								if(tempStatement.equals(keywords[4])
										&& level == 0) {
									lineNo = j;
									break;
								}
							}
						}
						lineNo++;

						continue;
					}

					// Walks backward to the matching while and resumes on that line, which
					// rechecks the condition.
					case 4: { // loop
						int level = 1;

						for(int from = lineNo - 1; from >= 0; from--) {
							String tempStatement;

							if((tempStatement = firstWord(lines[from])).equals(keywords[3])) {
								level--;
							} else if(tempStatement.equals(keywords[4]))
								level++;

							if(tempStatement.equals(keywords[3]) && level == 0) {
								// from - 1 plus the lineNo++ below lands on the while line itself,
								// e.g. a while at index 3 sets lineNo to 2 and then 3.
								lineNo = from - 1;
								break;
							}
						}
						lineNo++;

						continue;
					}

					case 5: { // sub
						// Reaching another declaration ends the current body, so top-level code
						// runs only until the first sub line and each subroutine runs until the
						// next one.
						return null;
					}

					case 6: { // ret
						// A bare ret returns null; otherwise the text after the keyword is
						// evaluated and returned.
						if(statement.length() > keywords[6].length()) {
							return evaluate(statement.substring(keywords[6].length()), scope);
						}

						return null;
					}
					}
				}
			} catch(Exception e) {
				// Any error inside a statement ends this executeFrom with null, which callers see
				// as no value.
				reportError(lineNo, (aborted ? errorMessages[10] : errorMessages[0] + e.getMessage()));
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	private void addLibrary(final LookupTable library) {
		libraries.addElement(library);
	}

	/**
	 * Returns the leading run of non-symbol characters in lower case; space and '(' are symbol
	 * characters, so "If(x>1)" and "if x" both give "if".
	 */
	private String firstWord(final String statement) {
		final String temp = statement.trim();
		final StringBuffer word = new StringBuffer();

		for(int i = 0; i < temp.length(); i++) {
			if(isSymbolChar(temp.charAt(i)))
				break;

			word.append(temp.charAt(i));
		}

		return (word.toString()).trim().toLowerCase();
	}

	/**
	 * Returns the keyword's position, which is its case number in executeFrom, or -1 for null,
	 * empty or unknown words.
	 */
	private static int keywordIndex(final String firstWord) {
		if(firstWord == null || firstWord.length() == 0) return -1;

		for(int i = 0; i < keywords.length; i++)
			if(firstWord.equals(keywords[i]))
				return i;

		return -1;
	}

	private boolean isCallStatement(final String statement) {
		final char firstSymbol = ScriptRunner.firstSymbolChar(statement);

		if(firstSymbol == '(') return true;

		return false;
	}

	private boolean isAssignment(final String statement) {
		final char firstSymbol = ScriptRunner.firstSymbolChar(statement);

		if(firstSymbol == '=') return true;

		return false;
	}

	private boolean isArrayAssignment(final String statement) {
		final char firstSymbol = ScriptRunner.firstSymbolChar(statement);

		if(firstSymbol == '[') return true;

		return false;
	}

	/**
	 * Returns whichever of '(', '=' or '[' appears first, or the NUL character when none does, so
	 * the three classifiers above never agree on one statement.
	 */
	private static char firstSymbolChar(final String statement) {
		for(int i = 0; i < statement.length(); i++) {
			if("(=[".indexOf(statement.charAt(i)) >= 0) return statement.charAt(i);
		}

		return '\0';
	}

	/**
	 * Space and apostrophe count as symbols, so words and numbers end at them.
	 */
	private static boolean isSymbolChar(final char ch) {
		if("+-*/><()=, []:&|!'".indexOf(ch) >= 0) return true;

		return false;
	}

	private static boolean isDigit(final char ch) {
		if("0123456789".indexOf(ch) >= 0) return true;

		return false;
	}

	private static boolean isLetter(final char ch) {
		if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) return true;

		return false;
	}

	/**
	 * Splits an expression into string tokens: quoted literals with their quotes, single symbols
	 * (plus the pairs >=, <= and <>), numbers and words. A word followed by '[' or '(' takes in
	 * its bracketed or parenthesised part, so resolveTokens can treat it as an array read or a
	 * call; e.g. "f(a, 1) + x[2]" gives "f(a, 1)", "+" and "x[2]".
	 */
	private Vector tokenize(final String statement) {
		final Vector tokens = new Vector();
		int i;
		char ch;
		final int statementLen = statement.length();
		final StringBuffer token = new StringBuffer();

		for(i = 0; i < statement.length(); i++) {
			if((ch = statement.charAt(i)) == ' ') continue;

			// the rest of the statement is a comment
			if(ch == '\'') {
				break;
			} else if(ch == '"') {
				// The opening quote is appended here, and the loop copies everything up to and
				// including the closing quote; an unclosed literal runs to the end.
				i++;
				token.append(ch);

				for(; i < statement.length(); i++) {
					char current;

					token.append((current = statement.charAt(i)));

					if(current == '"') break;
				}

			} else if(ScriptRunner.isSymbolChar(ch)) {
				token.append(ch);

				if(ch == '>') {
					if(i + 1 < statementLen && statement.charAt(i + 1) == '=') {
						token.append(statement.charAt(i + 1));
						i++;
					}
				} else if(ch == '<') {
					if(i + 1 < statementLen && (statement.charAt(i + 1) == '=' || statement.charAt(i + 1) == '>')) {
						token.append(statement.charAt(i + 1));
						i++;
					}
				}

			} else if(ScriptRunner.isLetter(ch)) {
				for(; i < statement.length() && !ScriptRunner.isSymbolChar(ch = statement.charAt(i)); i++) {
					token.append(ch);
				}

				// Spaces between a name and its '[' or '(' are skipped, so "f (1)" still forms the
				// single call token "f(1)".
				for(; i < statement.length() && (ch = statement.charAt(i)) == ' '; i++) {
					;
				}

				if(ch == '[') {
					int level = 0;

					// Collects the brackets and everything after them until a listed delimiter
					// appears outside any bracket, so nested indices such as a[b[1]] stay in one
					// token.
					do {
						if(ch == '[') level++;

						if(ch == ']') level--;

						token.append(ch);
						i++;
					} while(i < statement.length()
							&& (" +-*/,)=:><".indexOf((ch = statement.charAt(i))) < 0
									|| level > 0));
				} else if (ch == '(') {

					int level = 0;

					do {
						char current;

						if((current = statement.charAt(i)) == '(') level++;

						if(current == ')') level--;
						token.append(current);
						i++;
					} while(level > 0 && i < statement.length());
				}

				// Backs up one character, because the for loop's i++ would otherwise skip the
				// character that ended the word.
				i--;
			} else if(ScriptRunner.isDigit(ch)) {
				// Digits and any non-symbol characters after them form one number token; i is
				// backed up for the same reason as above.
				while(i < statement.length()) {
					char temp;

					if(ScriptRunner.isSymbolChar(temp = statement.charAt(i))) {
						i--;
						break;
					}

					token.append(temp);
					i++;
				}
			}

			appendTo(tokens, token.toString());
			token.setLength(0);
		}

		return tokens;
	}

	/**
	 * Shifts the zero-based index to the one-based line number shown to the user.
	 */
	private static void reportError(final int lineNo, final String message) {
		Console.getInstance().print((lineNo + 1) + " : " + message, 1);
	}

	private static boolean isString(final Object dataUnit) {
		if(dataUnit instanceof StringValue) return true;

		return false;
	}

	private static boolean isNumber(final Object dataUnit) {
		if(dataUnit instanceof IntValue) return true;

		return false;
	}

	private static boolean isArray(final Object dataUnit) {
		if(dataUnit instanceof ArrayValue) return true;

		return false;
	}

	private static boolean isBoolean(final Object dataUnit) {
		if(dataUnit instanceof BoolValue) return true;

		return false;
	}

	private static boolean isOperator(final Object dataUnit) {
		if(dataUnit instanceof OperatorToken) return true;

		return false;
	}

	/**
	 * popFirst and popLast return null on an empty vector instead of throwing, and the reducers
	 * test for that null when they run out of tokens.
	 */
	private static Object popFirst(final Vector v) {
		if(v.size() <= 0) return null;

		final Object result = v.firstElement();

		if(v.size() > 0) v.removeElementAt(0);

		return result;
	}

	public static final Object popLast(final Vector v) {
		if(v.size() <= 0) return null;

		final Object object = v.lastElement();

		if(v.size() > 0) v.removeElementAt(v.size() - 1);

		return object;
	}

	private static void pushFirst(final Vector v, final Object object) {
		v.insertElementAt(object, 0);
	}

	private static void appendTo(final Vector v, final Object object) {
		v.addElement(object);
	}

	/**
	 * Looks in the given scope first and then in the globals, so a subroutine reads a global
	 * unless a local of the same name exists.
	 */
	private Object lookupVariable(final String name, final Hashtable table) {
		final String tempName = name.toLowerCase();

		Object result;

		if((result = table.get(tempName)) == null) result = variables.get(tempName);

		return result;
	}

	/**
	 * The right-hand side is the text after the first '=', and the second token must start with
	 * '='. A new name is stored in the current scope; an existing one must keep its kind (both
	 * strings or both IntValue), or the type-mismatch error is thrown. Inside a subroutine the
	 * write goes to the local table even when the name was found among the globals.
	 */
	private void assign(final String statement, final Hashtable table) throws Exception {
		final String text = statement.substring(statement.indexOf('=') + 1);
		final Vector ts = tokenize(statement);
		final String identifier = ((String)popFirst(ts)).toLowerCase();

		final Object destination = lookupVariable(identifier, table);

		{
			final String operation;

			if((operation = (String)popFirst(ts)).charAt(0) != '=') throw new Exception(errorMessages[1]);

			final Object result;

			// A call to a subroutine that returns no value leaves the variable unchanged.
			if((result = evaluate(text, table)) == null) return;

			if(destination == null) table.put(identifier, result);
			else if(!isString(result) || !isString(destination)) if(!isNumber(result) || !isNumber(destination)) throw new Exception(errorMessages[2]);

			table.put(identifier, result);
		}
	}

	/**
	 * Classifies the resolved tokens with bit flags (1 number, 2 string, 4 boolean, 8 array, 16
	 * logical operator) to choose a reduction: pure arithmetic, string concatenation, a lone
	 * array, or comparison and boolean logic. Some mixes are a syntax error: strings with logical
	 * operators, arrays with anything but strings, or no values at all.
	 */
	private Object evaluate(final String arithmeticStatement, final Hashtable table) throws Exception {
		final Vector tokens = resolveTokens(tokenize(arithmeticStatement), table);
		// a subroutine that returns nothing gives no value
		if(tokens.size() == 1 && tokens.elementAt(0) == null) return null;
		int valueTypes = 0;
		Vector reduced = null;

		for(int i = 0; i < tokens.size(); i++) {
			final Object tempValue = tokens.elementAt(i);

			if(isString(tempValue))
				valueTypes |= 2;
			else if(isOperator(tempValue)) {
				if(((OperatorToken)tempValue).isLogical()) valueTypes |= 16;
			} else if(isBoolean(tempValue))
				valueTypes |= 4;
			else if(isArray(tempValue))
				valueTypes |= 8;
			else if(ScriptRunner.isNumber(tempValue)) valueTypes |= 1;
		}

		final int treeFormat;

		// e.g. "1 + 2 * 3" sets only bit 1 and takes format 1, while a string literal plus a
		// number sets bits 1 and 2 and takes format 2.
		if((valueTypes & 1) != 0
				&& (valueTypes & 2) == 0
				&& (valueTypes & 8) == 0
				&& (valueTypes & 4) == 0
				&& (valueTypes & 16) == 0) {
			treeFormat = 1;
		} else if((valueTypes & 2) != 0
				&& (valueTypes & 16) == 0) {
			treeFormat = 2;
		} else if((valueTypes & 4) == 0
				&& (valueTypes & 16) == 0
				|| (valueTypes & 2) != 0
				|| (valueTypes & 8) != 0) {
			if((valueTypes & 8) != 0
					&& (valueTypes & 2) == 0
					&& (valueTypes & 1) == 0
					&& (valueTypes & 4) == 0
					&& (valueTypes & 16) == 0) {
				treeFormat = 8;
			} else
				throw new Exception(errorMessages[0]);
		} else {
			treeFormat = 4;
		}

		switch(treeFormat) {
		case 2: {
			// Concatenation drops every operator token, so any operator between strings behaves
			// like +.
			concatStrings(tokens);
			// fall through
		}

		// The result is taken from the end of the vector, so with several arrays the last one is
		// returned.
		case 8: {
			reduced = tokens;
			break;
		}

		case 1: {
			while (tokens.size() > 1) {
				reduceAddSub(tokens);
			}

			reduced = tokens;
			break;
		}

		case 4: {
			// Builds postFix as a flat sequence in which each comparison has a single value on
			// each side. For each comparison operator, the arithmetic collected since the last
			// logical operator or unmatched type 14 token is reduced to one value. The tokens
			// after the operator, up to the next logical operator or unmatched type 15 token, are
			// reduced in the same way.
			final Vector postFix = new Vector();
			final Vector temp = new Vector();

			while(tokens.size() > 0) {
				Object tempValue;
				OperatorToken operator;

				tempValue = popFirst(tokens);
				temp.removeAllElements();

				// reduce the arithmetic on the left side of a comparison
				if(isOperator(tempValue) && (operator = (OperatorToken)tempValue).isComparison()) {
					int parentheses = 0;

					while(postFix.size() > 0) {
						Object data;

						if(isOperator((data = popLast(postFix)))) {
							if(((OperatorToken)data).type == 15) parentheses++;

							if(((OperatorToken)data).isLogical() || ((OperatorToken)data).type == 14 && parentheses == 0) {
								appendTo(postFix, data);
								break;
							}

							if(((OperatorToken)data).type == 14) parentheses--;
						}

						pushFirst(temp, data);
					}

					while(temp.size() > 1) {
						reduceAddSub(temp);
					}

					if(temp.size() > 0) appendTo(postFix, popFirst(temp));
				}

				appendTo(postFix, tempValue);
				temp.removeAllElements();

				// reduce the arithmetic on the right side of a comparison
				if(isOperator(tempValue) && ((OperatorToken)tempValue).isComparison()) {
					int parentheses = 0;

					while(tokens.size() > 0) {
						Object value;

						if(isOperator((value = popFirst(tokens)))) {
							if(((OperatorToken)value).type == 14) parentheses++;

							if(((OperatorToken)value).isLogical() || ((OperatorToken)value).type == 15 && parentheses == 0) {
								pushFirst(tokens, value);
								break;
							}

							if(((OperatorToken)value).type == 15) parentheses--;
						}

						appendTo(temp, value);
					}

					while(temp.size() > 1) {
						reduceAddSub(temp);
					}

					if(temp.size() > 0) appendTo(postFix, popFirst(temp));
				}
			}

			// e.g. with a = 4 and b true, "a + 1 > 3 and b" becomes [5, >, 3, and, true]; the
			// comparison folds to true, and the and then gives true.
			while(postFix.size() > 1) {
				reduceLogic(postFix);
			}

			reduced = postFix;
			break;
		}

		default: {
			break;
		}
		}

		Object result = null;

		if(reduced != null) {
			result = popLast(reduced);
		}

		return result;
	}

	/**
	 * Turns each token string into a value by its shape: quoted text, operator, number, a name
	 * ending in ')' (called at once, so calls run left to right during resolution), a name ending
	 * in ']' (array read), a boolean literal, or a variable. An unknown operator or undefined
	 * variable throws with the token text in front of the message.
	 */
	private Vector resolveTokens(final Vector statement, final Hashtable table) throws Exception {
		final Vector updated = new Vector();

		while(statement.size() > 0) {
			final String value;
			final Object tempValue;

			if((value = (String)popFirst(statement)).charAt(0) == '"') {
				tempValue = new StringValue(value.substring(1, value.length() - 1));
			} else if(ScriptRunner.isSymbolChar(value.charAt(0))) {
				tempValue = new OperatorToken(value);
				if(((OperatorToken)tempValue).type == 0) {
					throw new Exception(value + errorMessages[8]);
				}
			} else if(ScriptRunner.isDigit(value.charAt(0))) {
				tempValue = new IntValue(value);
			} else if(value.charAt(value.length() - 1) == ')') {
				// The call may return null; evaluate treats a lone null as no value.
				tempValue = callFunction(value, table);
			} else if(value.charAt(value.length() - 1) == ']') {
				tempValue = readArray(value, table);
			} else if(BoolValue.isLiteral(value)) {
				tempValue = new BoolValue(value);
			} else {
				tempValue = lookupVariable(value, table);
				if (tempValue == null) {
					throw new Exception(value + errorMessages[4]);
				}
			}

			appendTo(updated, tempValue);
		}

		return updated;
	}

	/**
	 * Replaces the whole vector with one StringValue built from the text of every non-operator
	 * token, in order.
	 */
	private static void concatStrings(final Vector statement) {
		final StringBuffer buffer = new StringBuffer();
		Object tempValue;
		String token;

		while(statement.size() > 0) {
			if(!((tempValue = popFirst(statement)) instanceof OperatorToken)) {
				token = ((Value)tempValue).getText();
				buffer.append(token);
			}
		}

		pushFirst(statement, new StringValue(buffer.toString()));
	}

	/**
	 * Does one reduction step at the front of the vector and is called in a loop until one value
	 * is left. Multiplication and division fold at once when the right operand is an IntValue;
	 * addition and subtraction fold only when the next operator is not multiplication or division,
	 * otherwise the tail is reduced first. e.g. in [2, +, 3, *, 4], 3 is followed by *, so [3, *,
	 * 4] becomes [12] and then 2 + 12 gives 14.
	 */
	private void reduceAddSub(Vector statement) {
		int temp;
		int second;
		int result;
		OperatorToken operator;
		Object value;
		Object tempValue;

		if(statement.size() == 1) return;

		if(!((tempValue = popFirst(statement)) instanceof OperatorToken)) {
			if((tempValue instanceof IntValue)) {
				operator = (OperatorToken)popFirst(statement);
				value = popFirst(statement);
				second = ((IntValue)tempValue).value;

				if(operator.type == 3 || operator.type == 4) {
					if(value instanceof IntValue) {
						temp = ((IntValue)value).value;
						// Integer arithmetic: division truncates, and a zero divisor throws
						// ArithmeticException, which executeFrom reports as a statement error.
						result = operator.type == 3 ? second * temp : second / temp;
						pushFirst(statement, new IntValue(result));
					} else {
						// When the right operand is not yet a value, e.g. a sign or a group, that
						// tail is reduced once and the operation is retried with the same left
						// side.
						pushFirst(statement, value);
						reduceAddSub(statement);
						pushFirst(statement, operator);
						pushFirst(statement, tempValue);
						reduceAddSub(statement);
					}

					return;
				}

				else if(operator.type == 1 || operator.type == 2) {
					// Left to right within one level: in 10 - 2 - 3 the next operator after 2 is
					// '-', so 10 - 2 folds first to 8, then 8 - 3 gives 5.
					boolean reductionPreCondition = false;

					if(value instanceof IntValue) {
						if(statement.size() == 0) {
							reductionPreCondition = true;
						} else {
							Object token = null;

							if((token = popFirst(statement)) != null) {

								if(((OperatorToken)token).type == 3 || ((OperatorToken)token).type == 4) {
									reductionPreCondition = false;
								} else {
									reductionPreCondition = true;
								}
								pushFirst(statement, token);
							}
						}
					}

					if (!reductionPreCondition) {
						pushFirst(statement, value);
						reduceAddSub(statement);
						pushFirst(statement, operator);
						pushFirst(statement, tempValue);
						reduceAddSub(statement);
					} else {
						temp = ((IntValue)tempValue).value;
						second = ((IntValue)value).value;
						result = operator.type == 1 ? temp + second : temp - second;
						pushFirst(statement, new IntValue(result));
					}

				} else if (operator.type == 15) {
					// A value directly followed by a type 15 token is put back unchanged, so the
					// type 14 branch at the front of its group can consume the pair.
					if(value != null) {
						pushFirst(statement, value);
					}
					pushFirst(statement, operator);
					pushFirst(statement, tempValue);

				}
			}
		} else if(((OperatorToken)tempValue).type == 14) {
			// A leading type 14 token keeps the tail reducing until a single value is directly
			// followed by type 15, then drops both tokens and keeps the value.
			reduceAddSub(statement);

			value = popFirst(statement);
			Object result2;

			if(!((result2 = popFirst(statement)) instanceof OperatorToken)
					|| ((OperatorToken)result2).type != 15) {
				pushFirst(statement, result2);
				pushFirst(statement, value);
				pushFirst(statement, tempValue);

				reduceAddSub(statement);

				return;
			}

			pushFirst(statement, value);
		} else if(((OperatorToken)tempValue).type == 1) {
			// A leading type 1 token is dropped, so a unary plus has no effect.
			reduceAddSub(statement);
		} else if(((OperatorToken)tempValue).type == 2) {
			// A leading type 2 token negates the next IntValue; if that is not yet a value, the
			// tail is reduced first and the negation retried.
			if(!((value = popFirst(statement)) instanceof IntValue)) {
				pushFirst(statement, value);
				reduceAddSub(statement);
				pushFirst(statement, tempValue);
				reduceAddSub(statement);
				return;
			}

			pushFirst(statement, new IntValue(-((IntValue)value).value));
		}

		return;
	}

	/**
	 * Counterpart of reduceAddSub for the flattened comparison sequence. An IntValue at the front
	 * must be followed by a comparison operator and another IntValue, and becomes a BoolValue. A
	 * BoolValue folds with type 12 (and) at once, but with type 13 (or) only when the next
	 * operator is not type 12; e.g. in [true, or, false, and, false] the and is reduced first to
	 * false, then true or false gives true.
	 */
	private void reduceLogic(Vector statement) {
		Object value;
		Object tempValue;

		if(statement.size() == 1) return;

		if(!((tempValue = popFirst(statement)) instanceof OperatorToken)) {
			if (tempValue instanceof IntValue) {
				OperatorToken operator;
				final int first = ((IntValue)tempValue).value;
				int second;
				boolean result = false;

				value = popFirst(statement);
				Object secondValue = popFirst(statement);
				operator = (OperatorToken)value;
				second = ((IntValue)secondValue).value;

				if(operator.type == 5) {
					result = first > second;
				} else if(operator.type == 6) {
					result = first < second;
				} else if(operator.type == 8) {
					result = first >= second;
				} else if(operator.type == 9) {
					result = first <= second;
				} else if(operator.type == 10) {
					result = first != second;
				} else if(operator.type == 7) {
					result = first == second;
				}

				pushFirst(statement, new BoolValue(result));

				return;
			}

			else if ((tempValue instanceof BoolValue)) {
				OperatorToken operator;

				operator = (OperatorToken)popFirst(statement);
				value = popFirst(statement);

				if(operator.type == 12) {
					if(!(value instanceof BoolValue)) {
						pushFirst(statement, value);
						reduceLogic(statement);
						pushFirst(statement, operator);
						pushFirst(statement, tempValue);
						reduceLogic(statement);
						return;
					}

					boolean second = ((BoolValue)tempValue).value && ((BoolValue)value).value;

					pushFirst(statement, new BoolValue(second));
				} else if (operator.type == 13) {
					boolean preCheck = false;

					if(value instanceof BoolValue) {
						if(statement.size() == 0) {
							preCheck = true;
						} else {
							Object token;
							if((token = popFirst(statement)) instanceof OperatorToken) {
								if(((OperatorToken)token).type != 12) {
									preCheck = true;
								}

							}
							pushFirst(statement, token);
						}
					}

					if(!preCheck) {
						pushFirst(statement, value);
						reduceLogic(statement);
						pushFirst(statement, operator);
						pushFirst(statement, tempValue);
						reduceLogic(statement);
						return;
					}

					boolean second = ((BoolValue)tempValue).value || ((BoolValue)value).value;

					pushFirst(statement, new BoolValue(second));
				} else if(operator.type == 15) {
					if(value != null) {
						pushFirst(statement, value);
					}
					pushFirst(statement, operator);
					pushFirst(statement, tempValue);
				}

				return;
			}

		} else if(((OperatorToken)tempValue).type == 14) {
			// Same grouping rule as in reduceAddSub: reduce until a single value is followed by
			// type 15, then drop the pair.
			reduceLogic(statement);

			value = popFirst(statement);
			Object tempValue2;

			if(!((tempValue2 = popFirst(statement)) instanceof OperatorToken) || ((OperatorToken)tempValue2).type != 15) {
				pushFirst(statement, tempValue2);
				pushFirst(statement, value);
				pushFirst(statement, tempValue);

				reduceLogic(statement);

				return;
			}

			pushFirst(statement, value);
		} else if(((OperatorToken)tempValue).type == 11) {
			boolean result;

			// Type 11 negates the following BoolValue, reducing the tail first when it is not yet
			// one.
			if(!((value = popFirst(statement)) instanceof BoolValue)) {
				pushFirst(statement, value);
				reduceLogic(statement);
				pushFirst(statement, tempValue);
				reduceLogic(statement);
				return;
			}

			result = ((BoolValue)value).value;
			pushFirst(statement, new BoolValue(!result));

			return;
		}

		return;
	}

	private Object callFunction(final String functionName, final Hashtable table) throws Exception {
		if(functionName == null) return executeFrom(null, 0);

		final String params = functionName.substring(functionName.indexOf('(') + 1, functionName
				.lastIndexOf(')'));
		final Vector args = new Vector();

		if(params.length() != 0) {
			String name;
			final StringBuffer arg = new StringBuffer();
			String tempStatement;
			final Vector temp = tokenize(params);

			// The shared abort flag stops argument collection once abortWithError has run while an
			// argument was being evaluated.
			while(temp.size() > 0 && !ScriptRunner.aborted) {
				arg.setLength(0);

				// Tokens are joined without spaces; spaces inside string literals survive because
				// each literal is a single token.
				while(temp.size() > 0 && !ScriptRunner.aborted && (tempStatement = popFirst(temp).toString()).charAt(0) != ',') {
					arg.append(tempStatement);
				}

				name = arg.toString();

				final Object value;

				// An argument that yields no value, such as a call to a subroutine without ret, is
				// rejected with the argument text appended to the message.
				if((value = evaluate(name, table)) == null) throw new Exception(errorMessages[5] + name);

				pushFirst(args, value);
			}
		}

		final String name = firstWord(functionName);
		Object lineNo;

		// subroutines declared in the script come first
		if((lineNo = subroutines.get(name)) != null) {
			return executeFrom(args, ((IntValue)lineNo).value);
		}

		for(int i = 0; i < libraries.size(); i++) {
			final LookupTable currentLibrary = (LookupTable)libraries.elementAt(i);
			final int methodNo;

			if((methodNo = currentLibrary.indexOf(name)) >= 0) {
				final Object result;

				result = currentLibrary.createEntry(args, methodNo);

				return result;
			}
		}

		throw new Exception(errorMessages[3]);
	}

	/**
	 * Evaluates the text of each bracket pair from the first '[' onward, so a[1][2] gives [1, 2];
	 * a string index throws a type mismatch. Every '[' is skipped, and every ']' closes the text
	 * collected so far.
	 */
	private Vector parseIndices(final String statement, final Hashtable table) throws Exception {
		final Vector index = new Vector();
		final String temp = statement.substring(statement.indexOf('['));
		final StringBuffer buffer = new StringBuffer();

		for(int i = 0; i < temp.length(); i++) {
			char ch;

			if((ch = temp.charAt(i)) == '[') continue;

			if(ch == ']') {
				final Object value;

				if(isString(value = evaluate(buffer.toString(), table))) throw new Exception(errorMessages[2]);

				appendTo(index, value);
				buffer.setLength(0);
			} else {
				buffer.append(ch);
			}
		}

		return index;
	}

	/**
	 * The first token carries the name and indices. If nothing follows, or the next token starts
	 * with ':', the indices are passed as dimensions to a new ArrayValue in the current scope,
	 * e.g. "a[3][4]" passes {3, 4}. Otherwise the value after the first '=' is stored at those
	 * indices.
	 */
	private void assignArray(final String statement, final Hashtable table) throws Exception {
		final String text;
		final Vector ts;
		String name;

		name = (String)popFirst(ts = tokenize(statement));

		final String arrayName = firstWord(name).toLowerCase();
		final Vector parsedIndices = parseIndices(name, table);
		final int[] index = new int[parsedIndices.size()];

		// convert indices vector to an integer array
		for(int i = index.length - 1; i >= 0; i--) {
			// Filling from the end with popLast keeps the indices in bracket order.
			index[i] = ((IntValue)popLast(parsedIndices)).value;
		}

		// array declaration
		if(ts.size() == 0
				|| (ts.size() > 0 && ((String)popFirst(ts)).charAt(0) == ':')) {
			table.put(arrayName, new ArrayValue(index));
			return;
		}

		// otherwise, do assignment

		Object arrayInstance;

		// Assigning to a name that is missing or not an array ends here without any error.
		if((arrayInstance = lookupVariable(arrayName, table)) == null
				|| !(arrayInstance instanceof ArrayValue)) return;

		text = statement.substring(statement.indexOf('=') + 1);

		((ArrayValue)arrayInstance).set(index, evaluate(text, table));

		return;
	}

	/**
	 * Reads an element with the same index handling, searching the local scope and then the
	 * globals; a missing or non-array name throws the variable-not-defined error with the name in
	 * front.
	 */
	private Object readArray(final String readStatement, final Hashtable table) throws Exception {
		final String arrayName = (firstWord(readStatement)).toLowerCase();
		final Vector indices = parseIndices(readStatement, table);
		final int[] index = new int[indices.size()];

		// convert indices vector to an integer array
		for(int i = index.length - 1; i >= 0; i--) {
			index[i] = ((IntValue)popLast(indices)).value;
		}

		Object array;

		if((array = lookupVariable(arrayName, table)) != null && (array instanceof ArrayValue)) return ((ArrayValue)array)
				.get(index);

		throw new Exception(arrayName + errorMessages[4]);
	}

	/**
	 * Repeats the static initializer's work, rebuilding keywords and errorMessages from the
	 * current Messages values.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("hw");
		keywords = new String[]{"if", "else", "endif", "while", "loop", "sub", "ret"};
		errorMessages = new String[]{
			Messages.scriptSyntaxError,
			Messages.scriptWrongAssignment,
			Messages.scriptTypeMismatch,
			Messages.scriptFunctionNotDefined,
			Messages.scriptVariableNotDefined,
			Messages.scriptParameterNotValue,
			Messages.scriptInvalidSub,
			Messages.scriptNotLoaded,
			Messages.scriptUnknownOperator,
			Messages.scriptNoMethods,
			Messages.scriptRuntimeError,
			Messages.scriptStandardSubroutines,
		};
	}

	/**
	 * Clears the shared abort flag outside a run; execute also clears it at the start of every
	 * run.
	 */
	public static void staticSuperCleaningRoutine() {
		aborted = false;
	}

}
