package unnamed;

import multime.MultiME;

public final class StringValue extends Value {

	/**
	 * The name is kept exactly as given, including null.
	 */
	private String name = null;

	static {
		MultiME.classLoaded("fc");
	}

	/**
	 * Constructs a new unnamed.StringValue object with given name.
	 * @param name name of the object.
	 */
	public StringValue(String name) {
		this.name = name;
	}
	public final String getText() {
		return name;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("fc");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
