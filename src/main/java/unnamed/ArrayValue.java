package unnamed;

import multime.MultiME;

/**
 * An array of the script language, of one or more dimensions, as declared with a[2][3]:.
 */
public final class ArrayValue extends Value {
    static {
        MultiME.classLoaded("ArrayValue");
    }

    private final int[] sizes;
    private final Object[] elements;

    public ArrayValue(int[] sizes) {
        this.sizes = sizes;
        int count = 1;
        for (int i = 0; i < sizes.length; i++) {
            // E.g. sizes {2, 3} give 6 elements; any zero size gives none.
            count *= sizes[i];
        }
        elements = new Object[count];
    }

    /**
     * index needs at least one entry per dimension; entries beyond that are ignored.
     */
    private int offset(int[] index) {
        int offset = 0;
        for (int i = 0; i < sizes.length; i++) {
            // Each index is checked against its own dimension, not only against the total.
            if (index[i] < 0 || index[i] >= sizes[i]) {
                throw new ArrayIndexOutOfBoundsException(index[i]);
            }
            // Row-major: in a[2][3], index {1, 2} lands at 1 * 3 + 2 = 5.
            offset = offset * sizes[i] + index[i];
        }
        return offset;
    }

    public final Object get(int[] index) {
        return elements[offset(index)];
    }

    public final void set(int[] index, Object value) {
        elements[offset(index)] = value;
    }

    public final String getText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < elements.length; i++) {
            if (i > 0) sb.append(',');
            // Unset elements show as empty text, e.g. ",," for three of them.
            if (elements[i] != null) sb.append(((Value) elements[i]).getText());
        }
        return sb.toString();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ArrayValue");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
