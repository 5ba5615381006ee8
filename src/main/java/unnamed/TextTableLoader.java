package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

public final class TextTableLoader {

    static {
        MultiME.classLoaded( "nk" );
    }


    /**
     * Loads tab-delimited columns from a resource.
     */
    public final Vector[] loadColumns( String fileName, int numberOfColumns ) {
        final InputStream inputStream = MultiME.getResourceAsStream( getClass(), fileName, "nk" );
        return readColumns( inputStream, numberOfColumns );
    }


    /**
     * Reads tab-delimited columns. Lines starting with "//" are skipped.
     */
    public final Vector[] readColumns( InputStream inputStream, int numberOfColumns ) {
        String line;
        Vector[] columns = new Vector[numberOfColumns];
        for ( int i = 0; i < numberOfColumns; i++ ) {
            columns[i] = new Vector();
        }

        // Clears a character carried over from a previous stream, so it cannot leak into the first
        // line of this one.
        pendingChar = 0;
        try {
            while( ( line = readLine( inputStream ) ) != null ) {
                if ( line.startsWith( "//" ) ) {
                    continue;
                }

                // Each line always adds exactly one element to every column, so all vectors stay
                // the same length and row i lines up across columns.
                int start = 0;
                for ( int i = 0; i < numberOfColumns; i++ ) {
                    int end;
                    String value = null;
                    try {
                        // A missing tab means this field runs to the end of the line; columns
                        // after it then start past the end and get null.
                        if ( ( end = line.indexOf( '\t', start ) ) < 0 ) {
                            end = line.length();
                        }
                        // An empty field (two adjacent tabs or a trailing tab) is stored as null,
                        // never as "".
                        if ( start < end ) {
                            value = line.substring( start, end );
                        }

                        // Skips the tab itself. E.g. "a\tb" gives end 1 for "a", then start 2 for
                        // "b".
                        start = end + 1;
                    }
                    catch ( final Exception e ) {
                        e.printStackTrace();
                    }
                    columns[i].addElement( value );
                }
            }
            inputStream.close();
        }
        catch ( final Exception e ) {
            e.printStackTrace();
        }

        return columns;
    }


    /**
     * Load a table (tab-delimited).
     */
    public final Hashtable loadTable( String fileName ) {
        final InputStream inputStream = MultiME.getResourceAsStream( getClass(), fileName, "nk" );
        return readTable( inputStream );
    }


    /**
     * Read a table (tab-delimited): the text before the first tab is the key, the rest the value.
     */
    public final Hashtable readTable( InputStream inputStream ) {
        String line;
        Hashtable table = new Hashtable();

        // Same reset as in readColumns, since pendingChar is shared by every read on this loader.
        pendingChar = 0;
        try {
            while( ( line = readLine( inputStream ) ) != null ) {
                if ( line.startsWith( "//" ) ) {
                    continue;
                }
                try {
                    int end;
                    // A line with no tab, or one whose key would be empty (tab at index 0), is
                    // skipped; a later duplicate key replaces the earlier value.
                    if ( ( end = line.indexOf( '\t' ) ) <= 0 ) {
                        continue;
                    }
                    table.put( line.substring( 0, end ), line.substring( end + 1, line.length() ) );
                }
                catch ( final Exception e ) {
                    e.printStackTrace();
                }
            }
            inputStream.close();
        }
        catch ( final Exception exception ) {
            exception.printStackTrace();
        }

        return table;
    }


    /**
     * Holds the first character of the next line after a lone CR has been consumed; 0 means none
     * is pending.
     */
    public        int    pendingChar;


    /**
     * Read a line from the InputStream char by char. CR, LF or CR+LF end a line; a character read right
     * after a lone CR is kept for the next line.
     *
     * @return The line of text that was readed from the stream, or null at the end of the stream.
     */
    private String readLine( InputStream inputStream ) throws IOException {
        StringBuffer line = new StringBuffer();
        boolean gotNewline = false;
        // A pending NUL (0) would be dropped here, since 0 is also the "none" marker.
        if ( pendingChar > 0 ) {
            line.append( ( char ) pendingChar );
            pendingChar = 0;
        }
        for ( int c; ; ) {
            if ( ( c = readChar( inputStream ) ) < 0 ) {
                // An empty line in the middle of the stream returns "", so null means end of
                // stream only.
                if ( line.length() == 0 ) {
                    return null;
                }
                break;
            }

            // CR only marks the line as finished; reading goes on so a following LF is swallowed
            // and "\r\n" counts as one line break.
            if ( ( c == 13 ) || ( c == 10 ) ) {
                gotNewline = true;
                if ( c == 10 )
                // The line has been fully read (CR+LF are also accepted)
                {
                    break;
                }
                continue;
            }
            if ( !gotNewline ) {
                line.append( ( char ) c );
                continue;
            }

            // A character after a lone CR belongs to the next line.
            pendingChar = c;
            break;
        }

        return line.toString();
    }


    /**
     * Reads one byte from the given InputStream. Bytes from 192 up are mapped to Cyrillic letters by adding 848
     * (windows-1251 to Unicode); all other values are returned unchanged.
     */
    private static int readChar( InputStream inputStream ) throws IOException {
        int read;
        // Bytes 0-191, and -1 at end of stream, pass through unchanged.
        if ( ( read = inputStream.read() ) < 128 ) {
            return read;
        }

        if ( read < 192 ) {
            return read;
        }

        // E.g. byte 192 becomes 1040 (U+0410) and 255 becomes 1103 (U+044F).
        return read + 848;
    }


    public static void staticClinitSuperClone() {
        MultiME.classLoaded( "nk" );
    }


    public static void staticSuperCleaningRoutine() {
    }
}
