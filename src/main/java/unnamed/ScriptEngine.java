/*
 * Interprets a small line-based scripting language. load splits the source into trimmed lines,
 * strips comments and records the line where each sub starts; run then executes from the first
 * line with a fresh global variable table. executeBlock walks the lines and handles keywords
 * (if/else/endif, while/loop, sub, ret); any other line is treated as an array statement, a sub
 * call or an assignment, chosen by its first '(', '=' or '['. Expressions pass through tokenize
 * (strings), resolveTokens (values, operator tokens, and any calls run on the spot) and evaluate,
 * which picks concatenation, arithmetic or logical reduction from the value kinds present. Calls
 * try user subs before the registered builtin tables, and each sub runs on its own variable table
 * that falls back to the globals for reads.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

/**
 * Each instance holds one loaded program and its tables, while the abort flag and the keyword and
 * message arrays are static and so shared by all instances; messages is read by fixed position,
 * such as 0 for syntax errors and 10 for runtime errors.
 */
public final class ScriptEngine {
	static {
		// Reports the loading of this class to MultiME; staticClinitSuperClone repeats the same
		// call.
		MultiME.classLoaded("ak");
	}
	
	//Keywords
	private static String[] keywords = {
		"if",		//0
		"else",		//1
		"endif",	//2
		"while",	//3
		"loop",		//4
		"sub",		//5
		"ret",		//6
	};
	
	//messages
	public static String messages[] = {
		Messages.scriptSyntaxError,			//0
		Messages.scriptWrongAssignment,		//1
		Messages.scriptTypeMismatch,		//2
		Messages.scriptFunctionNotDefined,	//3
		Messages.scriptVariableNotDefined,	//4
		Messages.scriptParameterNotValue,	//5
		Messages.scriptInvalidSub,			//6
		Messages.scriptNotLoaded,			//7
		Messages.scriptUnknownOperator,		//8
		Messages.scriptNoMethods,			//9
		Messages.scriptRuntimeError,		//10
		Messages.scriptStandardSubroutines,	//11
	};
	
	/**
	 * Static, so an abort is seen by every engine; abort sets it, and execute and
	 * staticSuperCleaningRoutine clear it. While it is set, callFunction stops evaluating
	 * arguments and executeBlock reports a runtime error instead of a syntax error.
	 */
	private static boolean aborted;
	
	//-----------------------------------------------------------------------
	
	private String[] lines;
	/**
	 * True from execute until the first executeBlock starts, so only that first block, the main
	 * code, runs on the global table; it is cleared there so each later sub call gets a fresh
	 * local table.
	 */
	private boolean running;
	
	//global variables and sub addresses
	private Hashtable variables;
	/**
	 * Maps each sub name, lowercased by firstWord, to an IntValue holding the index of its sub
	 * line; filled by load, where a later sub of the same name replaces an earlier one.
	 */
	private Hashtable subs;
	
	//builtin
	private Vector builtins;

	
	//-----------------------------------------------------------------------
	
	private void reset() {
		lines = null;
		// Subs and builtins are rebuilt on each load, so nothing from an earlier program stays
		// callable.
		subs = new Hashtable();
		builtins = new Vector();
		
		// This table is searched only after the user subs, so a sub with the same name hides a
		// builtin.
		registerBuiltin(new BuiltinFunctions());
	}
	
	
	/**
	 * Splits code into lines on newline bytes and on ";;", turning tabs and carriage returns into
	 * spaces and trimming each line, then strips comments and registers subs; reset first discards
	 * any earlier program.
	 */
	public final void load(String code) {
		reset();
		
		//";;" separe les lignes
	    code = StringUtils.replace(code, ";;", "\n");
				
		//parse code
		//remplacer les '\r\t'
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		// Copies the bytes in the platform's default encoding and appends one extra byte; the
		// split loop below never writes the byte at which it flushes the final line, so this extra
		// byte is the one dropped and the last real character is kept.
		try {
			int i;
			for(i=0;i!=code.getBytes().length;i++) {
				p.write(code.getBytes()[i]);
			} p.write(13);
		}catch(Exception e){}
		
		//compter lignes
		byte[] data = p.toByteArray();
		// Starts at one because n newline bytes separate n + 1 lines, e.g. "a\nb" gives 2; the
		// same pass turns carriage returns (13) and tabs (9) into spaces, which the trim below
		// removes at line ends.
		int linesCount=1;
		for(int i=0;i<data.length;i++) {
			byte _byte = data[i];
			
			//count lines
			if(_byte==10) linesCount++;
			
			//remplace
			if(_byte==13||_byte==9) data[i]=' ';
		}
		
		ByteArrayOutputStream l = new ByteArrayOutputStream();
		this.lines = new String[linesCount];
		
		
		int j=0;
		for(int i=0;i<data.length;i++) {
			// A line is flushed at each newline and at the last byte, which is never a newline, so
			// the number of flushes equals linesCount and j ends at the array's length.
			if(data[i]==10||i+1==data.length) {
				//add line
				try {
					// new String uses the default charset, matching getBytes above.
					String line = new String(l.toByteArray()).trim();
					lines[j++] = line;
				}catch(Exception e){}
				
				//reset line
				l.reset();
			}
			else {
				//add to line
				l.write(data[i]);
			}
		}
	
		
		//supprimer les comments de la lines
		for(int i=0;i<lines.length;i++) {		
			// A slot left unfilled becomes an empty line, which executeBlock skips.
			if(lines[i]==null) lines[i] = "";
			
			//trouver '
			if(lines[i].indexOf('\'') >= 0) {
				//extraire
				int quoteCounter = 0;
				// An apostrophe starts a comment only when an even number of double quotes precede
				// it, that is, outside a string literal: in print("it's") 'note the first
				// apostrophe follows one quote and is kept, the second follows two and the line is
				// cut before it.
				for(int jj=0;jj<lines[i].length();jj++) {
					char _char = lines[i].charAt(jj);
					
					if(_char == '"') quoteCounter++;
					
					if(_char=='\''&&((quoteCounter % 2)==0)) {
						//tronquer
						this.lines[i] = this.lines[i].substring(0, jj);
						break;
					}
				} this.lines[i] = this.lines[i].trim();
			}
			

			//alloc subs
			String line = lines[i];
			// A sub is recognized only as the keyword followed by a space, in any case; in "Sub
			// Area(w, h)" the text after the keyword is " Area(w, h)", and firstWord yields
			// "area", which is stored with this line's index.
			if(line.toLowerCase().startsWith(keywords[5]+" ")) {
				String a = line.substring(keywords[5].length());
				String subName = firstWord(a);

				//locate sub
				subs.put(subName, new IntValue(i));
			}
		}
	}
	
	
	//run
	public final Object run() {
		// Runs with no preset variables and returns the value of a top-level ret, or null when
		// there is none or on failure.
		return execute(null);
	}
	
	/**
	 * Sets the shared flag, then throws so the current line stops; when this happens during a run,
	 * executeBlock's catch sees the flag and reports messages[10] instead of a syntax error.
	 */
	public static void abort() throws Exception{
		aborted = true;
		throw new Exception(messages[10]);
	}
	
	/**
	 * Starts a run: running makes the first block use the fresh global table, the abort flag is
	 * cleared, and vars is copied into the globals under lowercased keys, since every lookup
	 * lowercases names; the keys must be Strings. Any exception here yields null.
	 */
	private Object execute(Hashtable vars) {	
		//reset de la table des variables
		running = true;
		variables = new Hashtable();
		aborted = false;
		
		
		try {
			if(lines==null) {
				reportError(0, messages[7]);
				return null;
			}
			
			//charger l'initialisation
			if(vars!=null) {
				Enumeration keys = vars.keys();
				while(keys.hasMoreElements()) {
					Object key = keys.nextElement();
					Object value = vars.get(key);
					
					String k = ((String)key).toLowerCase();
					variables.put(k, value);
				}
			}
			
			// A null sub name makes callFunction run the main code from the first line.
			return callFunction(null, null);
		}catch(Exception e) {
			return null;
		}
	}
	
		
	//fonction d'execution
	private Object executeBlock(Vector args, int addr) {
		// Runs lines from addr until a ret, a sub line, the end of the program or an exception,
		// and returns the ret value or null.
		int i=addr;
		Hashtable vars;
		
		//si la fonction est la fonction main, on doit gerer les parametres ici
		if(running) {
			//on regarde si des variables globales ont deja ete definies
			vars = variables;
			running = false;
		}else {
			//sinon, on creer les variables pour la sub
			vars = new Hashtable();
		}

		
		try {
			String line = lines[i];
			
			// When addr is a sub line, the names between its first '(' and last ')' are bound in
			// order. callFunction stores arguments in reverse, so removeLast hands the first
			// argument to the first name: for area(3, 4), args holds [4, 3] and w gets 3. Comma
			// tokens are skipped, and i then moves past the header.
			if(firstWord(line).equals(keywords[5])) {
				//reduire ( p1, p2, p3)
				int a = line.indexOf('(');
				int b = line.lastIndexOf(')');
				line = line.substring(a + 1, b);
				
				Vector tk = tokenize(line);
				while(tk.size()>0) {
					String key = (String)removeFirst(tk);
					if(key.charAt(0)==',') continue;
					vars.put(key.toLowerCase(), removeLast(args));
				} i++;
			}
		}catch(Exception e) {
			// A header that cannot be parsed or bound is reported as an invalid sub.
			reportError(i, messages[6]);
		}
		

		
		
		//while
		while(i<lines.length) {
			try {
				String line = lines[i];
				
				//vide
				if(line.length()==0) {
					i++;
					continue;
				}
				
				//regarder si une mot cle est en debut de phrase
				String first = firstWord(line);
				// firstWord lowercases, so keywords match in any case, and it stops at an operator
				// character, so "if(x)" and "if x" both give "if".
				int key = keywordIndex(first);
				
				// The first of '(', '=' or '[' in the line picks the statement kind: "a[2] = f(1)"
				// is an array statement, "x = f(1)" an assignment and "print(x)" a call. An
				// unrecognized line is reported, but execution goes on with the next line.
				if(key<0) {
					//regarder si c'est une affectation []
					if(isArrayAssignment(line)) {
						declareArray(line, vars);
					}
					
					//regarder si c'est un appel de fonction et dans ce cas l'executer
					else if(isSubCall(line)) {
						callFunction(line, vars);
					}
					
					//regarder si c'est une affectation
					else if(isAssignment(line)) {
						assign(line, vars);
					}
					
					else {
						//instruction illegale:
						reportError(i, messages[0]);
					}

					//on continue
					i++;
				}
				else {
					
					//traiter les mots cles
					switch(key) {
						case 0: //if									
							// The condition is the text after the first two characters; a
							// non-boolean result fails the cast and ends the block through the
							// catch below.
							line = line.substring(keywords[0].length());
							BoolValue test = (BoolValue)evaluate(line, vars);
							
							if(test.value==false) {
								// A false condition scans forward counting nested if and endif,
								// stopping at an else at depth 1 or at the endif that brings the
								// depth to 0; i is set there and the i++ below moves just past it.
								// E.g. with if on 3, if on 4, endif on 5 and else on 6, the depth
								// goes to 2, then 1, and the scan stops at 6, so execution resumes
								// at 7.
								int counter = 1;
								for(int j=i+1;j<lines.length;j++) {
									String _line = firstWord(lines[j]);
									
									if(_line.equals(keywords[0])) counter++;
									else if(_line.equals(keywords[2])) counter--;
									
									if(_line.equals(keywords[1])&&counter==1) {
										i=j;
										break;
									}
									else if(_line.equals(keywords[2])&&counter==0) {
										i=j;
										break;
									}
								}
							} i++;
							
						break;
						
						// Reaching else means the true branch has run, so control skips to the
						// line after the matching endif, counting nested ifs the same way.
						case 1: //else
							//recherche du next endif correspondante
							int counter = 1;
							for(int j=i+1;j<lines.length;j++) {
								String _line = firstWord(lines[j]);
								
								if(_line.equals(keywords[0])) counter++;
								else if(_line.equals(keywords[2])) counter--;
								
								if(_line.equals(keywords[2])&&counter==0) {
									i=j; break;
								}
							} i++;
						break;
						
						
						case 2: //endif
							i++;
						break;
						
						
						case 3: //while
							line = line.substring(keywords[3].length());
							BoolValue test2 = (BoolValue)evaluate(line, vars);
							
							// As with if, a false condition jumps past the matching loop, counting
							// nested while/loop pairs; a true one enters the body, and its loop
							// line brings control back here.
							if(test2.value==false) {
								int counter2 = 1;
								for(int j=i+1;j<lines.length;j++) {
									String _line = firstWord(lines[j]);
									
									if(_line.equals(keywords[3])) counter2++;
									else if(_line.equals(keywords[4])) counter2--;
									
									if(_line.equals(keywords[4])&&counter2==0) {
										i=j;
										break;
									}
								}
							}i++;
							
						break;
												
						case 4: //loop
							//recherche du while correspondant
							int counter3 = 1;
							// Walks backward to the matching while and sets i to one before it, so
							// the i++ below lands on the while and the condition is tested again.
							for(int j=i-1;j>=0;j--) {
								// Going backward, each nested loop raises the count and each while
								// lowers it, so an inner while/loop pair cancels out before the
								// matching while brings the count to zero.
								String _line = firstWord(lines[j]);
								
								if(_line.equals(keywords[3])) counter3--;
								else if(_line.equals(keywords[4])) counter3++;
								
								if(_line.equals(keywords[3])&&counter3==0) {
									i=j-1;
									break;
								}
							}i++;
						break;
						
						
						// Reaching a sub line ends the block: the main code stops at the first sub
						// definition, and a sub without ret stops where the next sub begins. A
						// sub's own header is never reached here because the binding step above
						// has already moved i past it.
						case 5: //sub
							//je continue
							//a en theorie il n'y a pas lieu d'executer cette ligne qui nous fait
							//quitter la fonction
							return null;
						
						
						case 6: //return
							// A bare ret returns null, so the caller gets no value, just as for a
							// sub that ends without ret.
							if(line.length()>keywords[6].length()) {
								// The returned expression is the text after the keyword, as in
								// "ret x" or "ret(x)".
								line = line.substring(keywords[6].length());
								return evaluate(line, vars);
							} return null;
																							
						default:
							i++;
							break;
					}
				}
			}catch(Exception e) {
				// The abort flag picks the message: a runtime error after abort, otherwise a
				// syntax error followed by the exception's text. Either way this block ends and
				// its caller receives null.
				if(aborted) {
					reportError(i, messages[10]);
				}
				else {
					reportError(i, messages[0] + e.getMessage());
				}
				
				e.printStackTrace();
				return null;
			}
		}
		
		return null;
	}
		
	//methodes des classes:
	private void registerBuiltin(LookupTable builtin) {
		// callFunction searches the tables in registration order.
		builtins.addElement(builtin);
	}
	
	/**
	 * Returns the leading word of a line, lowercased: it trims, then stops at the first operator
	 * character, which includes space, brackets, parentheses and '='. "  Sub Foo(x)" gives "sub",
	 * "x=1" gives "x", and a line that starts with an operator gives the empty string.
	 */
	private String firstWord(String line) {
		line = line.trim();
		StringBuffer b = new StringBuffer();
		for(int i=0;i<line.length();i++) {
			if(isOperatorChar(line.charAt(i))) {
				break;
			}
			else {
				b.append(line.charAt(i));
			}
		} return b.toString().trim().toLowerCase();
	}
	
	
	
		

	/**
	 * Returns the position in keywords, which is the case number executeBlock switches on; callers
	 * pass firstWord's lowercased text, so the comparison is exact. Null or empty gives -1.
	 */
	private static int keywordIndex(String key) {
		if(key==null||key.length()==0) {
			return -1;
		}
		
		for(int i=0;i<keywords.length;i++) {
			if(key.equals(keywords[i])) {
				return i;
			}
		}
		
		return -1;
	}
	
	private boolean isSubCall(String e) {
		return firstOperator(e)=='(';
	}

	private boolean isAssignment(String e) {
		return firstOperator(e)=='=';
	}
	
	private boolean isArrayAssignment(String line) {
		return firstOperator(line)=='[';
	}
	
	/**
	 * Returns the first of '(', '=' and '[' in the text, quotes not considered, or 0 when none
	 * occurs; isSubCall, isAssignment and isArrayAssignment each test this one result, so only the
	 * earliest of the three counts.
	 */
	private static char firstOperator(String e) {
		for(int i=0;i<e.length();i++) {
			if("(=[".indexOf(e.charAt(i))>=0) {
				return e.charAt(i);
			}
		}
		return 0;
	}
	
		

	
	//types methodes
	private static boolean isOperatorChar(char c) {
		// These characters end a word in firstWord and tokenize; space is included and the double
		// quote is not.
		if("+-*/><()=, []:&|!'".indexOf(c)>=0) {
			return true;
		}
		return false;
		
	}
		
	
	private static boolean isDigit(char c) {
		if("0123456789".indexOf(c)>=0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only ASCII letters start a name in tokenize.
	 */
	private static boolean isLetter(char c) {
		if((c>='a'&&c<='z')||(c >= 'A'&&c<='Z')) {
			return true;
		}
		return false;
	}
	

	
	//-----------------------------------------------------------------------
	
	//PARSER METHODS
	static final int plus 	= 1;
	static final int moins 	= 2;
	static final int mult 	= 3;
	static final int div 	= 4;
	static final int sup 	= 5;
	static final int inf 	= 6;
	static final int eg 	= 7;
	static final int supoq 	= 8;
	static final int infoq 	= 9;
	static final int diff 	= 10;
	static final int not 	= 11;
	static final int and 	= 12;
	static final int or 	= 13;
	/**
	 * po and pc are the opening and closing parenthesis types: the reducers treat po as the start
	 * of a group and pc as its end, and evaluate's logical case uses them to bound comparison
	 * operands.
	 */
	static final int po 	= 14;
	static final int pc 	= 15;
	
	
	
	/**
	 * Splits an expression into string tokens for resolveTokens. Quoted strings keep their quotes;
	 * each operator character is its own token except ">=", "<=" and "<>"; a name keeps any
	 * bracketed index or call arguments after it; a number runs up to the next operator character.
	 * Spaces between tokens are dropped, and an apostrophe outside a string ends the expression.
	 * E.g. "f(a, 1) + b[i + 1]" gives "f(a, 1)", "+", "b[i + 1]".
	 */
	private Vector tokenize(String expr) {
		Vector out = new Vector();
		
		
		int i=0, len = expr.length();
		
		StringBuffer sb = new StringBuffer();
		i=0;
		for(i=0;i<expr.length();i++) {
			char c = expr.charAt(i);
			if(c==' ') continue;
			
			if(c=='\'') {
				break;
			}
			
			else if(c=='"') {
				//String staring with "
				sb.append(c); i++;
				// An unclosed string runs to the end of the expression; otherwise i stops on the
				// closing quote and the for loop steps past it.
				while(i<expr.length()) {
					char c2 = expr.charAt(i);
					sb.append(c2);
					
					if(c2=='"') break;
					i++;
				}
			}
						
			else if(isOperatorChar(c)) {
				sb.append(c);
				if(c=='>') {
					//cas de >=
					if(i+1<len) {
						if(expr.charAt(i+1)=='=') {
							sb.append(expr.charAt(i+1));
							i++;
						}
					}
				}
				else if(c=='<') {
					//cas de <= <>
					if(i+1<len) {
						if(expr.charAt(i+1)=='='||expr.charAt(i+1)=='>') {
							sb.append(expr.charAt(i+1));
							i++;
						}
					}
				}
				
			}
			else if(isLetter(c)) {
				while(i<expr.length()) {
					c = expr.charAt(i);
					if(isOperatorChar(c)) break;
					sb.append(c);
					i++;
				}
				
				
				//reduction des cas []
				//[] expand
				while(i<expr.length()) {
					c = expr.charAt(i);
					if(c==' ') i++;
					else break;
				}
				
				if(c=='[') {
					//bracket indice
					int counter=0;
					do {
						if(c=='[') counter++;
						if(c==']') counter--;
						
						sb.append(c);
						i++;
					}while((i<expr.length())&&(" +-*/,)=:><".indexOf(c = expr.charAt(i))<0||counter>0));
				}
				else if(c=='(') {
					//bracket fonction
					int counter = 0;
					do {
						c = expr.charAt(i);
						if(c=='(') counter++;
						if(c==')') counter--;
						sb.append(c);
						i++;
					}while(counter>0&&i<expr.length());
				}
				
				// The scans leave i one past the token's end, and the for loop's i++ would skip
				// that character, so i steps back; spaces passed over before the bracket test are
				// simply skipped again.
				i--; //retroagit de 1
			}
			
			else if(isDigit(c)) {
				// A number runs to the next operator character, and i steps back onto it so the
				// for loop revisits it, e.g. "12+3" gives "12" and then "+".
				while(i<expr.length()) {
					c = expr.charAt(i);
					if(isOperatorChar(c)) {
						i--;
						break;
					}
					sb.append(c);
					i++;
				}
			}
			
			//ajouter mot
			pushLast(out, sb.toString());
			sb.setLength(0);
		}

		return out;
	}
	
	
		
	/**
	 * line is a zero-based index into lines and is shown one-based, so index 0 prints as "1 :
	 * ...".
	 */
	private static void reportError(int line, String message) {
		Console.getInstance().print((line + 1) + " : " + message, 1);
	}
	
	
	

	//type checks:
	private static boolean isStringValue(Object e) {
		if(e instanceof StringValue) return true;
		else return false;
	}
	
	private static boolean isIntValue(Object e) {
		if(e instanceof IntValue) return true;
		else return false;
	}
	
	private static boolean isArrayValue(Object e) {
		if(e instanceof ArrayValue) return true;
		else return false;
	}
	
	private static boolean isBoolValue(Object e) {
		if(e instanceof BoolValue) return true;
		else return false;
	} 
	
	private static boolean isOperatorToken(Object e) {
		if(e instanceof OperatorToken) return true;
		else return false;
	} 
	
	
	/**
	 * Returns null on an empty vector rather than throwing; the reducers test for this null when a
	 * closing parenthesis is the last token.
	 */
	private static Object removeFirst(Vector v) {
		if (v.size() <= 0)return null;
		Object out = v.firstElement();
		if(v.size()>0) v.removeElementAt(0);
		return out;
	}
	
	public static final Object removeLast(Vector v) {
		if (v.size() <= 0)return null;
		Object out = v.lastElement();
		if(v.size()>0) v.removeElementAt(v.size()-1);
		return out;
	}
	
	private static void pushFirst(Vector v, Object e) {
		v.insertElementAt(e, 0);
	}
	
	private static void pushLast(Vector v, Object e) {
		v.addElement(e);
	}
	
	
	/**
	 * Looks in the current block's table first, then in the globals, so a local hides a global of
	 * the same name; names are lowercased, and null means the name is undefined in both.
	 */
	private Object lookupVariable(String name, Hashtable vars) {
		String key = name.toLowerCase();
		Object out = vars.get(key);
		if(out==null) {
			out = variables.get(key);
		}
		
		if(out==null) {
			return null;
		}
		
		return out;
	}
	
	//fonction
	private void assign(String line, Hashtable vars) throws Exception {
		//va evaluer la valeur dans evaluate
		String remainder = line.substring(line.indexOf('=') + 1);
		
		// The line is tokenized whole: the first token is the target name and the second must be
		// "=", while the value is evaluated from the raw text after the first '='. "x = 3 + 4"
		// gives target x and value text " 3 + 4".
		Vector tk= tokenize(line);

		String varName = (String)removeFirst(tk);
		
		String varNameKey = varName.toLowerCase();
		
		//regarder si la clee existe pour raporter les erreurs si besoin
		Object prev_val = lookupVariable(varNameKey, vars);
		
		
		//trouver le signe =
		String sign = (String)removeFirst(tk);
		if(sign.charAt(0)!='=') {
			throw new Exception(messages[1]);
		}
		
		Object value = evaluate(remainder, vars);
		// A null value, as from a sub without ret, assigns nothing. A new name is created in the
		// current block's table. An existing one, local or global, may only be replaced by the
		// same kind, both StringValue or both IntValue, so a boolean or array cannot be reassigned
		// here. The store always goes to the current table, so assigning to a global inside a sub
		// creates a local copy and leaves the global unchanged.
		if(value!=null) {
			//si pas de valeur precedente, c'est cool
			if(prev_val==null) {
				//alloc de la nouvelle clee
				vars.put(varNameKey, value);
			}
			else {
				//affectation classique, obligator meme class
				if((isStringValue(value)&&isStringValue(prev_val))||(isIntValue(value)&&isIntValue(prev_val))) {
					vars.put(varNameKey, value);
				}
				else {
					//affectation interdite
					throw new Exception(messages[2]);
				}
			}
		}
	}
	
	
	
		
	
	//la fonction evaluate sert a evaluer un overall de tokens
	private Object evaluate(String expr, Hashtable vars) throws Exception {
		// Resolves the tokens to values, then classifies them by the kinds present: the flags mark
		// ints (1), strings (2), booleans (4), arrays (8) and a logical operator (16).
		Vector tk = tokenize(expr);
		tk = resolveTokens(tk, vars);
		// a sub that returns nothing gives no value
		if(tk.size()==1 && tk.elementAt(0)==null) return null;
		
		//regarder si c'est une seule value
		//testez si on a plusieurs valeurs dans le tokens
		int counter = 0;
		for(int i=0;i<tk.size();i++) {
			Object e = tk.elementAt(i);
			if(isStringValue(e)) {
				counter |= 2;
			}
			else if(isOperatorToken(e)) {
				OperatorToken opt = (OperatorToken)e;
				if(opt.isLogical()) {
					counter |= 16;
				}
			}
			else if(isBoolValue(e)) {
				counter |= 4;
			}
			else if(isArrayValue(e)) {
				counter |= 8;
			}
			else if(isIntValue(e)) {
				counter |= 1;
			}
		}
	
		int a=-1;
		// Ints with no logical operator are arithmetic; any string without a logical operator is a
		// concatenation; booleans or logical operators with neither strings nor arrays form a
		// logical expression, ints allowed; arrays alone pass through; any other mix, such as a
		// string with a logical operator, is a syntax error.
		if((counter & 1)!=0 && (counter & 2)==0 && (counter & 8)==0 && (counter & 4)==0 && (counter & 16)==0) {
			a = 1; //alloc calcul
		}
		else if ((counter & 2)!=0 && (counter & 16)==0) {
			a = 2;
		}
		else if(((counter & 4)!=0||(counter & 16)!=0) && (counter & 2)==0 && (counter & 8)==0) {
			a = 4; //boolean
		}
		else if (((counter & 8)!=0) && (counter & 2)==0 && (counter & 1)==0  && (counter & 4)==0 && (counter & 16)==0) {
			a = 8; //array definition
		}
		else {
			throw new Exception(messages[0]); //bad syntax
		}
		
		//on a plusieurs cas possibles
		//cas ou on evalue un champs logique
		switch(a) {
			case 1: //alloc case
				// Each reduceArithmetic call combines one pair or one parenthesised group, so it
				// repeats until one value remains.
				while(tk.size()>1) {
					reduceArithmetic(tk);
				}
			break;
			
			
			// Case 2 falls through to case 8's break once concatStrings has left a single
			// StringValue; an array expression is returned as resolved.
			case 2: //string
				concatStrings(tk);
			case 8: //array
			
			break;
			
			
			// Each comparison's two operands are reduced arithmetically first, so reduceLogical
			// sees single values around it. For a comparison taken from tk, the left operand is
			// popped back from out up to the nearest logical operator or unmatched '(', tracking
			// nested parentheses, then reduced and pushed back. The right operand is taken from tk
			// up to the next logical operator or unmatched ')', which is put back, and reduced the
			// same way.
			case 4:
				Vector out = new Vector();
				Vector out2 = new Vector();
				while(tk.size()>0) {
					Object item = removeFirst(tk);
					
					out2.removeAllElements();
					
					if(isOperatorToken(item)) {
						if(((OperatorToken)item).isComparison()) {
							int par_c = 0;
							while(out.size()>0) {
								Object o = null;
								if(isOperatorToken(o = removeLast(out))) {
									if(((OperatorToken)o).type == pc) par_c++;
									if(((OperatorToken)o).isLogical() || ((OperatorToken)o).type==po && par_c==0) {
										//un comp logique quelconque
										pushLast(out, o);	
										break;
									}
									else {
										if(((OperatorToken)o).type==po) par_c--;
									}
								}
								
								pushFirst(out2, o);
							}
							
							while(out2.size()>1) reduceArithmetic(out2);
							
							if(out2.size()>0) {
								pushLast(out, removeFirst(out2));
							}
						}
					}
					
					pushLast(out, item);
					out2.removeAllElements();

					if(isOperatorToken(item)) {
						if(((OperatorToken)item).isComparison()) {
							int par_c = 0;
							
							while(tk.size()>0) {
								Object o;
								if(isOperatorToken(o = removeFirst(tk))) {
									OperatorToken opt = (OperatorToken)o;
									if(opt.type == po) par_c++;
									if(opt.isLogical() || opt.type==pc&&par_c==0) {
										//un comp logique quelconque
										pushFirst(tk, o);	
										break;
									}
									else {
										if(opt.type==pc) par_c--;
									}
								}
								
								pushLast(out2, o);
							}
							
							while(out2.size()>1) reduceArithmetic(out2);
							
							if(out2.size()>0) {
								pushLast(out, removeFirst(out2));
							}
						}
					}
				}
				
				// E.g. tokens 5 + 1, a comparison, 3, a logical operator, true have become 6,
				// comparison, 3, operator, true by here; reduceLogical then folds the comparison
				// and then the logical operator down to one BoolValue.
				while(out.size()>1) {
					reduceLogical(out);
				}
				
				tk = out;
			break;
		}
		
		return removeLast(tk);
	}
	
	
	 //resolution des pointeurs, et separation en tokens
	private Vector resolveTokens(Vector toks, Hashtable vars) throws Exception {
		// Turns each token string into a value by its first or last character: a quote gives a
		// StringValue without its quotes, an operator character an OperatorToken (type 0 is
		// unknown and an error), a digit an IntValue, a trailing ')' runs the call now, a trailing
		// ']' reads an array element; then come boolean literals, and anything else must be a
		// defined variable. Calls therefore run left to right before any operator is applied.
		Vector out = new Vector();
		
		while(toks.size()>0) {
			Object obj = removeFirst(toks);
			String elem = (String)obj;
			
			Object item = null;
			if(elem.charAt(0) == '"') {
				//String staring with "
				String st2 = elem.substring(1, elem.length() - 1);
				item = new StringValue(st2);
			}
			else if(isOperatorChar(elem.charAt(0))) {
				item = new OperatorToken(elem);
				if(((OperatorToken)item).type==0) {
					throw new Exception(elem + messages[8]);
				}
			}
			else if(isDigit(elem.charAt(0))) {
				item = new IntValue(elem);
			}
			else if(elem.charAt(elem.length() - 1)==')') {
				//execute subroutine
				item = callFunction(elem, vars);
			}
			else if(elem.charAt(elem.length() - 1)==']') {
				//variable []
				item = readArrayElement(elem, vars);
			}
			//cas des litteraux booleens
			else if(BoolValue.isLiteral(elem)) {
				item = new BoolValue(elem);
			}
			else {
				//variables
				item = lookupVariable(elem, vars);
				
				if(item==null) {
					throw new Exception(elem + messages[4]);
				}
			}
				

			// A call that returns nothing adds null here, and evaluate gives no value when that
			// null is the only token.
			pushLast(out, item);
		}
		
		return out;
	}
	
	

	//simple engines:
	private static void concatStrings(Vector tk) {
		// Operator tokens are dropped whatever they are, and every other item's text is appended,
		// ints included, so "n=" + 3 gives "n=3".
		StringBuffer sb = new StringBuffer();
		while(tk.size()>0) {
			Object item = removeFirst(tk);
			if(!(item instanceof OperatorToken)) {
				sb.append(((Value)item).getText());
			}
		}
		
		pushFirst(tk, new StringValue(sb.toString()));
	}
	
	/**
	 * Performs one reduction at the front of the token list, recursing on the rest when the front
	 * cannot be combined yet; evaluate calls it until one token is left. * and / combine at once.
	 * + and - combine only when the operator after the right operand is neither * nor /, which
	 * gives the usual precedence with left-to-right order. E.g. 2 + 3 * 4 reduces 3 * 4 to 12
	 * first, then 2 + 12 to 14; 10 - 3 - 2 gives 7, then 5.
	 */
	private void reduceArithmetic(Vector tk) {
		if(tk.size()==1) {
			return;
		}
				
		Object item = removeFirst(tk);
		if(item instanceof OperatorToken) {
			// The group is reduced one step inside. When a value followed by the closing
			// parenthesis results, both parentheses are dropped; otherwise the tokens go back and
			// another step is tried. For (1 + 2) * 3, the inner step gives 3 before ')', leaving 3
			// * 3.
			if(((OperatorToken)item).type==po) {
				reduceArithmetic(tk);
				Object item2 = removeFirst(tk);
				Object item3 = removeFirst(tk);
				
				if((item3 instanceof OperatorToken) && ((OperatorToken)item3).type == pc) {
					pushFirst(tk, item2);
				}
				else {
					//on annule
					pushFirst(tk, item3);
					pushFirst(tk, item2);
					pushFirst(tk, item);
					reduceArithmetic(tk);
					return;
				}				
			}
			else if(((OperatorToken)item).type==plus) {
				//plus unaire
				reduceArithmetic(tk);
			}
			else if(((OperatorToken)item).type==moins) {
				//cas x - (sans negatif)
				Object item2 = removeFirst(tk);
				if(!(item2 instanceof IntValue)) {
					pushFirst(tk, item2);
					reduceArithmetic(tk);
					pushFirst(tk, item);
					reduceArithmetic(tk);
					return;
				}
				
				//on peut y aller;
				pushFirst(tk, new IntValue(-((IntValue)item2).value));
			}
		}
		
		//doit etre normalement un IntValue
		else if(item instanceof IntValue) {
			// An IntValue at the front must be followed by an operator token, and the cast fails
			// otherwise.
			OperatorToken opt = (OperatorToken)removeFirst(tk);
			Object item2 = removeFirst(tk);
			
			if(opt.type==mult || opt.type==div) {
				if(item2 instanceof IntValue) {
					//on peut y aller;
					int a1 = ((IntValue)item).value;
					int a2 = ((IntValue)item2).value;
					// Java int arithmetic: / truncates toward zero, a zero divisor throws
					// ArithmeticException, which executeBlock reports, and overflow wraps.
					int result = opt.type == mult ? a1 * a2 : a1 / a2;
					pushFirst(tk, new IntValue(result));
				}
				else {
					//critical
					pushFirst(tk, item2);
					reduceArithmetic(tk);
					pushFirst(tk, opt);
					pushFirst(tk, item);
					reduceArithmetic(tk);
					return;
				}
			}
			
			//cas des moins/plus
			else if(opt.type==moins || opt.type==plus) {				
				int essay2 = 0;
				if(item2 instanceof IntValue) {
					if(tk.size()==0) essay2=1;
					else {
						Object item3 = removeFirst(tk);
						if(item3!=null) {
							if(((OperatorToken)item3).type!=mult&&((OperatorToken)item3).type!=div) essay2 = 1;
							pushFirst(tk, item3);
						}
					}
				}
				
				if(essay2==0) {
					//critical
					pushFirst(tk, item2);
					reduceArithmetic(tk);
					pushFirst(tk, opt);
					pushFirst(tk, item);
					reduceArithmetic(tk);
					return;
				}
				
				else {
					int a1 = ((IntValue)item).value;
					int a2 = ((IntValue)item2).value;
					
					int result = opt.type==plus ? a1 + a2 : a1 - a2;
					pushFirst(tk, new IntValue(result));
				}
			}
			
			//parenthese fermante: on remet les tokens
			else if(opt.type==pc) {
				if(item2!=null) {
					pushFirst(tk, item2);
				}
				
				pushFirst(tk, opt);
				pushFirst(tk, item);
				return;
			}
		}
	}
	
	
	
	
	/**
	 * Uses the same one-step scheme as reduceArithmetic, over comparisons and boolean operators.
	 * An IntValue must be followed by a comparison and another IntValue, giving a BoolValue that
	 * is false for an operator other than the six comparisons; not, parentheses, and and/or are
	 * folded as below.
	 */
	private void reduceLogical(Vector tk) {
		
		if(tk.size()==1) {
			return;
		}
		
		Object item = removeFirst(tk);
		if(item instanceof OperatorToken) {
			if(((OperatorToken)item).type==po) {
				reduceLogical(tk);
				Object item2 = removeFirst(tk);
				Object item3 = removeFirst(tk);
				
				if((item3 instanceof OperatorToken) && ((OperatorToken)item3).type == pc) {
					pushFirst(tk, item2);
				}
				else {
					//on annule
					pushFirst(tk, item3);
					pushFirst(tk, item2);
					pushFirst(tk, item);
					reduceLogical(tk);
					return;
				}				
			}
			else if(((OperatorToken)item).type==not) {
				//logical not
				Object item2 = removeFirst(tk);
				// not applies to a BoolValue directly. Before anything else, such as '(' or an int
				// comparison, the rest is reduced one step and the not is retried.
				if(!(item2 instanceof BoolValue)) {
					pushFirst(tk, item2);
					reduceLogical(tk);
					pushFirst(tk, item);
					reduceLogical(tk);
					return;
				}
				
				//on peut y aller;
				pushFirst(tk, new BoolValue(!((BoolValue)item2).value));
			}
		}
		
		//doit etre normalement un IntValue
		else if(item instanceof IntValue) {
			int item1 = ((IntValue)item).value;
			Object option = removeFirst(tk);
			Object item2 = removeFirst(tk);
			OperatorToken opt = (OperatorToken)option;
			
			//comparaison
			int item2_int = ((IntValue)item2).value;
			boolean result = false;
			
			if(opt.type==sup) {
				result = item1 > item2_int;
			}
			else if(opt.type==inf) {
				result = item1 < item2_int;
			}
			else if(opt.type == supoq) {
				result = item1 >= item2_int;
			}
			else if(opt.type == infoq) {
				result = item1 <= item2_int;
			}
			else if(opt.type == diff) {
				result = item1 != item2_int;
			}
			else if(opt.type == eg) {
				result = item1 == item2_int;
			}
			
			pushFirst(tk, new BoolValue(result));
		}
		else if(item instanceof BoolValue) {
			OperatorToken opt = (OperatorToken)removeFirst(tk);
			Object item2 = removeFirst(tk);
			
			// and combines as soon as its right side is a BoolValue.
			if(opt.type == and) {
				if(item2 instanceof BoolValue) {
					//comparaison
					boolean result = ((BoolValue)item).value &&((BoolValue)item2).value;
					pushFirst(tk, new BoolValue(result));
				}
				else {
					//on annule
					pushFirst(tk, item2);
					reduceLogical(tk);
					pushFirst(tk, opt);
					pushFirst(tk, item);
					reduceLogical(tk);
					return;
				}
			}
			
			//cas des or
			else if(opt.type==or){
				// or combines only when nothing follows or the next operator is not and, so and
				// binds tighter: true or false and false reduces false and false first, then true
				// or false gives true.
				boolean essay = (item2 instanceof BoolValue);

				if(essay==true) {
					if(tk.size()==0) essay=true;
					else {
						Object item3 = removeFirst(tk);
						if((item3 instanceof OperatorToken) && ((OperatorToken)item3).type != and) essay = true;
						else essay = false;
						
						pushFirst(tk, item3);
					}
				}
				
				if(essay==false) {
					pushFirst(tk, item2);
					reduceLogical(tk);
					pushFirst(tk, opt);
					pushFirst(tk, item);
					reduceLogical(tk);
					return;
				}
				
				else {	
					boolean result = ((BoolValue)item).value || ((BoolValue)item2).value;
					pushFirst(tk, new BoolValue(result));
				}
			}
						
			//parenthese fermante: on remet les tokens
			else if(opt.type==pc) {
				if(item2!=null) {
					pushFirst(tk, item2);
				}
				
				pushFirst(tk, opt);
				pushFirst(tk, item);
				return;
			}
		}
	}
	
		
	/**
	 * Runs a call written as name(args). Each comma-separated argument is evaluated in the
	 * caller's variables, then the name is looked up among user subs and, failing that, in each
	 * builtin table in turn; an unknown name throws. A null sub runs the main code instead.
	 */
	private Object callFunction(String sub, Hashtable vars) throws Exception {
		if(sub==null) {
			//jummp dans le main()
			return executeBlock(null, 0);
		}
				
		//va fetch la parameters list
		int x = sub.indexOf('(');
		int y = sub.lastIndexOf(')');
		String parametersList = sub.substring(x + 1, y);
		
		Vector<Value> parameters = new Vector<Value>();
						
		//fill the table;
		if(parametersList.length()!=0) {
			// Tokens between top-level commas are joined without spaces and evaluated again; since
			// tokenize keeps a nested call like g(1, 2) as one token, its commas do not split the
			// outer arguments. An argument with no value, such as a call to a sub without ret, is
			// an error, and an abort stops the loop.
			Vector tmp_stack = tokenize(parametersList);
			
			while(tmp_stack.size()>0&&!aborted) {
				StringBuffer expr = new StringBuffer();
				String value;
				
				while(tmp_stack.size()>0&&!aborted) {
					if((value = removeFirst(tmp_stack).toString()).charAt(0)==',') {
						break;
					}
					
					expr.append(value);
				}
				
				String expr_str = expr.toString();
				Object result = evaluate(expr_str, vars);
				if(result == null) {
					throw new Exception(messages[5] + expr_str);
				}
								
				//les parametres sont empiles en ordre inverse
				pushFirst(parameters, (Object)result);
			}
		}
		
				

		//executer sub(parameters vector)
		String sub_name = firstWord(sub);
		
		Object address = null;
		
		//look first in the user defined subs, then in the builtins.
		
		if((address = subs.get(sub_name)) != null) {
			// The sub runs on a fresh local table, because running is already false, with its
			// parameters bound from the header line at that address.
			return executeBlock(parameters, ((IntValue)address).value);
		}
		else {
			int addr;
			
			for(int i=0;i<builtins.size();i++) {
				LookupTable fun = (LookupTable)builtins.elementAt(i);
				
				if((addr = fun.indexOf(sub_name))>=0) {
					//executer
					Value result = fun.createEntry(parameters, addr);
					return result;
				}
			}
			
			throw new Exception(messages[3]);
		}
	}
	
	/**
	 * Evaluates each bracketed index after the first '[' in order, so "a[i][j+1]" gives the values
	 * of i and j+1; every '[' is skipped, so each expression is the text since the last ']'. A
	 * string index is a type mismatch.
	 */
	private Vector parseIndices(String line, Hashtable vars) throws Exception {
		Vector out = new Vector();
		
		line = line.substring(line.indexOf('['));
		
		
		StringBuffer b = new StringBuffer();
		for(int i=0;i<line.length();i++) {
			char c = line.charAt(i);
			if(c=='[') continue;
			
			if(c==']') {
				//extract expression
				Object eval = evaluate(b.toString(), vars);
				
				
				if(isStringValue(eval)) {
					throw new Exception(messages[2]);
				}
				
				pushLast(out, eval);
				b.setLength(0);
			}
			else {
				b.append(c);
			}
		}
		
		return out;
	}

	
	/**
	 * The first token holds the name with its brackets, e.g. "grid[3][4]"; the index values are
	 * copied into sizes in their written order.
	 */
	private void declareArray(String line, Hashtable vars) throws Exception {
		Vector toks = tokenize(line);
		String decName = (String)removeFirst(toks);
		String name = firstWord(decName);
		String keyName = name.toLowerCase();

		Vector indices = parseIndices(decName, vars);
		int[] sizes = new int[indices.size()];
		
		for(int i=sizes.length - 1;i>=0;i--) {
			sizes[i] = ((IntValue)removeLast(indices)).value;
		}
				
		// With nothing after the brackets, or a token starting with ':', the line declares a new
		// ArrayValue with those sizes in the current block's table, replacing any entry of that
		// name. Otherwise the brackets are element indices: the existing array, local or global,
		// receives the value of the text after the first '=', and a missing name or a non-array
		// leaves the line without effect.
		if(toks.size()==0||(toks.size()>0&&((String)removeFirst(toks)).charAt(0)==':')) {
			ArrayValue array = new ArrayValue(sizes);
			vars.put(keyName, array);
		}
		else {
			Object obj = lookupVariable(keyName, vars);
			if(obj==null || !(obj instanceof ArrayValue)) return;
			
			//extract expression after =
			int x = line.indexOf('=');
			String expr = line.substring(x + 1);
			
			//evaluate
			Object val = evaluate(expr, vars);
			((ArrayValue)obj).set(sizes, val);
		}
	}
	
	
	/**
	 * Resolves a token such as "a[i][2]" to the stored element, with the same index handling as
	 * declareArray.
	 */
	private Object readArrayElement(String elem, Hashtable vars) throws Exception {
		String name = firstWord(elem);
		String keyName = name.toLowerCase();
		Vector indices = parseIndices(elem, vars);
		int[] sizes = new int[indices.size()];
		
		for(int i=sizes.length - 1;i>=0;i--) {
			sizes[i] = ((IntValue)removeLast(indices)).value;
		}
		
		Object obj = lookupVariable(keyName, vars);
		// Arrays are found as variables are, locally then globally; a missing name or a
		// non-array is not defined.
		if(obj==null || !(obj instanceof ArrayValue)) throw new Exception(name + messages[4]);
		
		return ((ArrayValue)obj).get(sizes);
	}
	
	//reexecute l'initialisation statique
	public static void staticClinitSuperClone() {
		// Repeats the static initializer: it signals MultiME again and rebuilds keywords and
		// messages, so messages takes whatever the Messages fields hold at the time of this call.
		MultiME.classLoaded("ak");
		keywords = new String[]{"if", "else", "endif", "while", "loop", "sub", "ret"};
		messages = new String[]{Messages.scriptSyntaxError, Messages.scriptWrongAssignment, Messages.scriptTypeMismatch, Messages.scriptFunctionNotDefined, Messages.scriptVariableNotDefined, Messages.scriptParameterNotValue, Messages.scriptInvalidSub, Messages.scriptNotLoaded, Messages.scriptUnknownOperator, Messages.scriptNoMethods, Messages.scriptRuntimeError, Messages.scriptStandardSubroutines};
	}
	
	//remet a zero l'etat statique
	public static void staticSuperCleaningRoutine() {
		// Clears the abort flag; keywords and messages keep their current contents.
		aborted = false;
	}
}
