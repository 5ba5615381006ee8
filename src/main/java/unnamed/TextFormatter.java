/*
 * A full-screen MIDP canvas that loads a book file into a char array, decoding each byte to a
 * char, and shows it as screen-width lines with optional syllable hyphenation. Lines are measured
 * lazily by lineLength and cached as signed byte lengths, and scrollLines moves the top line by
 * adding or subtracting those lengths from lineOffset. A worker thread started by open loads the
 * text, parses every line while driving a progress bar, then loops to simulate key presses for
 * auto-turn. The field progress is shared state: while it is nonzero, paint shows the loading
 * screen and __keyRepeated ignores keys. Key events arrive through MultiME handlers and end in
 * __keyRepeated.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class TextFormatter extends Canvas implements Runnable, CommandListener,
        PublicKeys {

    private FakeDisplay display; // display
    private final int maxX; // maximum X coordinate
    private final int height; // screen height
    private int lineOffset; // text offset of the top visible line
    private int lineIndex; // index of the top visible line
    private byte[] lineLengths; // line lengths array, negative = ends with hyphen
    private int lineCapacity; // allocated array size
    private int lineCount; // number of cached lines
    private int parsePos; // text parsing position
    private byte lineHeight; // line height
    public static int repeatDelay; // auto-repeat delay
    private short autoTurnEnabled; // automatic page turning
    private char[] digitTargets; // line bookmarked per digit key
    private byte pendingDigitState; // digit input state
    private int progress; // loading/search progress, 0 when idle
    private int foundAt; // where the last search found its text
    private byte searching; // search in progress flag
    private String bookName; // book file name
    private Image background; // header image
    public byte backlightMode;
    public byte hyphenate;
    public byte fontSize;
    private char[] text; // book text in memory
    private int textLength; // total text length
    private static int maxChars; // maximum chars to load
    private Displayable previousScreen; // displayable to return to
    private final TextRenderer renderer; // text renderer
    public static String searchText; // last search string
    public Command backCommand; // back button
    private volatile Thread worker; // background reader thread

    static {
        // Registers with MultiME under "mx" and sets the static defaults; staticClinitSuperClone
        // repeats these same three steps.
        MultiME.classLoaded("mx");
        maxChars = 50000;
        searchText = "";
    }

    public TextFormatter(FakeDisplay display) {
        this.backCommand = new Command(Messages.back, Command.EXIT, 99);
        this.display = display;
        this.worker = null;
        maxX = getWidth() - 1;
        height = getHeight();
        lineLengths = new byte[128];
        lineCapacity = 128;
        lineCount = 0;
        parsePos = 0;
        digitTargets = new char[10];
        pendingDigitState = 0;
        // Starting at 1 keeps paint on the loading screen and blocks keys until a book has been
        // loaded and parsed.
        progress = 1;
        searching = 0;
        background = null;
        backlightMode = 1;
        hyphenate = Settings.getInstance().wrapMode;
        fontSize = Settings.getInstance().fontSize;
        text = null;
        renderer = new TextRenderer();
    }

    /**
     * Returns at most the first 50 decoded chars, stopping before the third line feed, so the
     * preview holds up to two lines; carriage returns are dropped.
     */
    public static String readPreview(String path) throws IOException {
        FileSink conn = FileSink.open(path);
        FileSink ref = conn;
        InputStream in = ref.openInputStream();
        StringBuffer buf = new StringBuffer();
        int lines = 0;
        int b;
        try {
        // read() returning -1 at end of stream or a 0 byte both end the preview.
        while ((b = in.read()) > 0 && buf.length() < 50) {
            int ch = b;
            if (ch >= 192) {
                ch += 848; // Windows-1251 letters А-я
            } else if (ch >= 160) {
                ch = ("\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7"
                        + "\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407"
                        + "\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7"
                        + "\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457"
                        + "`'\u00AB\u00BB\u00B7--").charAt(ch - 160);
            }
            // The line feed that brings the count to 3 is never appended.
            if (ch == 10) lines++;
            if (lines == 3) break;
            if (ch != 13) buf.append((char) ch);
        }
        } finally {
            in.close();
        }
        return buf.toString();
    }

    /**
     * Reads the file twice: once to count chars and build a checksum, once to decode into an
     * exactly sized array. The checksum string is returned; any failure leaves the exception text
     * as the book.
     */
    private String loadText(String path) {
        String checksum = "";
        text = null;
        textLength = 0;
        InputStream in = null;
        try {
            in = FileSink.open(path).openInputStream();
            // First pass: compute checksum and count chars
            int total = 0;
            int checkAccum = 0;
            int count = 0;
            int b;
            // A 0 byte ends the text like end of stream; count excludes carriage returns and stops
            // at maxChars, while total and checkAccum include them.
            while ((b = in.read()) > 0 && count < maxChars) {
                total++;
                checkAccum += b;
                if (b != 13) count++;
            }
            in.close();
            // Encode the checksum as base-58 letters
            for (int v = checkAccum ^ total ^ 0x4C6ADC6A; v > 0; v /= 58) {
                checksum += (char) (v % 58 + 65);
            }
            if (count > 0) {
                text = new char[count];
                int pos = 0;
                // Second pass: read and decode
                in = FileSink.open(path).openInputStream();
                // Reopening restarts at the file's first byte, and stopping at count keeps the
                // second pass within the array sized in the first pass.
                while ((b = in.read()) > 0 && pos < count) {
                    if (b != 13) {
                        // Bytes 192 and up shift by 848; bytes 160 to 191 index a 39-char lookup
                        // string from 0, and bytes 145 to 151 index its last seven entries from
                        // 32; other bytes keep their own value.
                        if (b >= 192) {
                            b += 848; // Windows-1251 letters А-я
                        } else if (b >= 160) {
                            // bytes 0xA0..0xBF
                            b = ("\u00A0\u040E\u045E\u0408"
                                    + "\u00A4\u0490\u00A6\u00A7"
                                    + "\u0401\u00A9\u0404\u00AB"
                                    + "\u00AC\u00AD\u00AE\u0407"
                                    + "\u00B0\u00B1\u0406\u0456"
                                    + "\u0491\u00B5\u00B6\u00B7"
                                    + "\u0451\u2116\u0454\u00BB"
                                    + "\u0458\u0405\u0455\u0457"
                                    + "`'\u00AB\u00BB\u00B7--")
                                    .charAt(b - 160);
                        } else if (b >= 145 && b <= 151) {
                            // Windows-1251 quote and dash bytes 0x91..0x97
                            b = ("\u00A0\u040E\u045E\u0408"
                                    + "\u00A4\u0490\u00A6\u00A7"
                                    + "\u0401\u00A9\u0404\u00AB"
                                    + "\u00AC\u00AD\u00AE\u0407"
                                    + "\u00B0\u00B1\u0406\u0456"
                                    + "\u0491\u00B5\u00B6\u00B7"
                                    + "\u0451\u2116\u0454\u00BB"
                                    + "\u0458\u0405\u0455\u0457"
                                    + "`'\u00AB\u00BB\u00B7--")
                                    .charAt(b - 145 + 32);
                        }
                        text[pos++] = (char) b;
                    }
                }
                in.close();
            } else {
                // An empty file still gets one line, so the parser yields a first line and
                // lineCount becomes nonzero.
                text = "\n".toCharArray();
            }
        } catch (Exception e) {
            // The error message becomes the displayed text, so the reader still opens and shows
            // it.
            text = e.toString().toCharArray();
            try {
                if (in != null) in.close();
            } catch (IOException closed) {
            }
        }
        textLength = text.length;
        return checksum;
    }

    /**
     * progress selects the mode: 0 draws text from the top visible line, anything else draws the
     * header and a progress bar.
     */
    public final void paint(Graphics g) {
        g.setColor(ColorConstants.background);
        g.fillRect(0, 0, maxX, height);
        g.setColor(0);
        if (progress == 0) {
            // Reader mode: draw text lines
            int offset = lineOffset;
            int lineY = 1;
            int numDrawn = 0;
            // Only lines that fit completely are drawn, starting at y = 1; a zero length means the
            // text has ended.
            while (lineY + lineHeight < height) {
                int ll = lineLength(lineIndex + numDrawn);
                if (ll == 0) break;
                boolean hasHyphen = false;
                // A negative length marks a line broken inside a word; its absolute value is the
                // character count.
                if (ll < 0) {
                    hasHyphen = true;
                    ll = -ll;
                }
                String ch = new String(text, offset, ll);
                renderer.drawString(g, ch, 1, lineY);
                if (hasHyphen) {
                    // draw '-' after text
                    int w = renderer.stringWidth(ch);
                    renderer.drawString(g, "-", w + 1, lineY);
                }
                // offset advances by the characters consumed, so the next line's substring starts
                // where this one ended.
                offset += Math.abs(ll);
                numDrawn++;
                lineY += lineHeight;
            }
            // Scroll bar
            g.setColor(10066380); // grey-blue
            g.fillRect(maxX - 1, 0, 2, height);
            // lineCount is the full total because run parsed every line before setting progress to
            // 0. Example: height 200, lineIndex 50, lineCount 200, 10 lines drawn gives barStart
            // 194*50/200+1 = 49 and barEnd 194*60/200+2 = 60.
            int barStart = (height - 6) * lineIndex / lineCount + 1;
            int barEnd = (height - 6) * (lineIndex + numDrawn) / lineCount + 2;
            g.setColor(16777215); // white
            g.fillRect(maxX - 1, barStart, 2, barEnd - barStart + 3);
            g.setColor(204); // dark blue
            g.fillRect(maxX - 1, barStart + 1, 2, barEnd - barStart + 1);
        } else {
            // Loading mode: progress bar
            if (background != null) {
                g.drawImage(background, 1, 3, Graphics.TOP | Graphics.LEFT);
            }
            renderer.drawString(g, "Book Reader", 18, 5);
            renderer.drawString(g, searching != 1 ? Messages.loading : Messages.searching,
                    2, 5 + lineHeight);
            // Without text there is nothing to measure the bar against, and textLength 0 would
            // divide by zero below.
            if (text == null || textLength <= 0) return;
            g.setColor(0);
            g.drawRect(3, lineHeight * 2 + 7, maxX - 7, 7);
            g.setColor(204); // dark blue
            // While loading, progress is 1 plus the characters parsed so far; while searching it
            // is the candidate match position, so the same bar shows both.
            g.fillRect(5, lineHeight * 2 + 9,
                    (maxX - 10) * progress / textLength, 4);
        }
    }

    public void keyPressed(int key) {
        // The event goes to MultiME, which can forward it to __keyPressed.
        MultiME.globalKeyPressed(this, key);
    }

    /**
     * Moves the top line by count lines, keeping lineOffset equal to the sum of the lengths of all
     * lines above it.
     */
    private void scrollLines(int count) {
        if (count > 0) {
            // Stops while the next line still exists, so scrolling forward leaves the last line on
            // screen instead of an empty page.
            while (count > 0 && lineLength(lineIndex + 1) != 0) {
                int ll = lineLength(lineIndex);
                lineOffset += Math.abs(ll);
                lineIndex++;
                count--;
            }
        } else {
            while (lineIndex > 0 && count < 0) {
                lineIndex--;
                int ll2 = lineLength(lineIndex);
                lineOffset -= Math.abs(ll2);
                count++;
            }
        }
    }

    /**
     * Remembers the current screen so the back command and # key can return to it, then begins
     * loading in the background.
     */
    public final void open(String path) {
        bookName = path;
        hyphenate = Settings.getInstance().wrapMode;
        fontSize = Settings.getInstance().fontSize;
        previousScreen = display.getCurrent();
        addCommand(backCommand);
        setCommandListener(this);
        start();
    }

    /**
     * Resets all parse and scroll state so a new book starts from an empty line cache.
     */
    private synchronized void start() {
        text = null;
        textLength = 0;
        lineIndex = 0;
        lineOffset = 0;
        foundAt = -1;
        progress = 1;
        lineLengths = new byte[128];
        lineCapacity = 128;
        lineCount = 0;
        parsePos = 0;
        repeatDelay = 0;
        "BR".concat(String.valueOf(String.valueOf(bookName.substring(1))));
        // Setting the font size must come before the worker starts, since line measuring uses
        // renderer.charWidth and paint uses lineHeight.
        renderer.setSize(fontSize);
        lineHeight = renderer.height;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Clearing worker makes the running thread's loops see self != worker and finish.
     */
    private synchronized void stop() {
        if (worker != null) {
            repeatDelay = 0;
            worker = null;
        }
        // Putting progress back to 1 blocks keys and shows the loading screen until a book is
        // loaded again.
        progress = 1;
        text = null;
        textLength = 0;
        System.gc();
    }

    /**
     * Only the thread currently stored in worker does work; an older thread finds self != worker
     * and exits.
     */
    public final void run() {
        Thread self = Thread.currentThread();
        try {
            if (self == worker) {
                // Holding the lock during loading makes the synchronized start and stop wait until
                // the text is fully parsed.
                synchronized (this) {
                    repaint();
                    loadText(bookName);
                    int ll;
                    // Walking every line forces the whole text to be parsed, so lineCount holds
                    // the total before reading starts and the scroll bar is proportional.
                    // progress grows from 1 with each line length to drive the progress bar.
                    for (int n = 0; (ll = lineLength(n)) != 0; n++) {
                        progress += Math.abs(ll);
                        if (n % 100 == 0) repaint();
                    }
                    progress = 0;
                    lineIndex = 0;
                    lineOffset = 0;
                    scrollLines(0);
                    repaint();
                }
            }
            while (self == worker) {
                // Auto-turn only runs while this canvas is the visible screen and both repeatDelay
                // and autoTurnEnabled are positive.
                if (repeatDelay > 0 && autoTurnEnabled > 0
                        && display.getCurrent() == this) {
                    synchronized (this) {
                        if (backlightMode == 1) {
                            display.flashBacklight(100);
                        }
                        // The simulated key press below goes through __keyRepeated, which clears
                        // repeatDelay for any key but 5. Setting it back to 1 afterwards keeps
                        // the auto-turn loop running.
                        Thread.sleep(repeatDelay);
                        // Rechecked after the sleep because a key handled meanwhile can clear
                        // repeatDelay.
                        if (repeatDelay > 0 && worker == self) {
                            __keyRepeated(KEY_NUM9);
                            repeatDelay = 1;
                        }
                    }
                } else {
                    // With no auto-turn pending, the thread yields and polls again instead of
                    // exiting, so auto-turn can start later.
                    Thread.yield();
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, ends the worker after printing its
            // trace.
            e.printStackTrace();
        }
    }

    public void keyRepeated(int key) {
        MultiME.globalKeyRepeated(this, key);
    }

    /**
     * Classes: 0 vowel, 1 consonant, 2 й/ъ/ь, 3 punctuation, 4 line end, 5 anything else such as
     * spaces and digits. Latin y and j count as vowels here.
     */
    private static byte charClass(char ch) {
        if (ch == 13 || ch == 10) return 4; // newline
        String vowelChars = "eEyYuUiIoOaAjJ\u0443\u0423\u0435\u0415\u0451\u0401"
                + "\u044B\u042B\u0430\u0410\u043E\u041E\u044D\u042D"
                + "\u044F\u042F\u0438\u0418\u044E\u042E";
        if (vowelChars.indexOf(ch) >= 0) return 0; // vowel
        String softSign = "\u0439\u0419\u044A\u042A\u044C\u042C";
        if (softSign.indexOf(ch) >= 0) return 2; // й, ъ, ь
        String punct = "'!,?.-";
        if (punct.indexOf(ch) >= 0) return 3; // punctuation
        return (byte)((ch >= 65 && ch <= 90) || (ch >= 97 && ch <= 122)
                || (ch >= 1040 && ch <= 1071) || (ch >= 1072 && ch <= 1103)
                ? 1 : 5); // consonant or separator
    }

    /**
     * Returns the signed length of line lineNum, parsing more text on demand; returns 0 once
     * lineNum lies past the end of the text.
     */
    private int lineLength(int lineNum) {
        byte result = 0;
        if (lineCount <= lineNum) {
            // Lines are parsed in order from parsePos, so asking for line n also caches every line
            // before it.
            while (lineCount <= lineNum && parsePos < textLength) {
                // Grow array
                if (lineCount >= lineCapacity) {
                    // The cache grows by 128 entries at a time and keeps the existing lengths.
                    byte[] newArr = new byte[lineCapacity + 128];
                    System.arraycopy(lineLengths, 0, newArr, 0, lineCapacity);
                    lineCapacity += 128;
                    lineLengths = newArr;
                }
                lineLengths[lineCount] = 0;
                // Find where line ends
                int startPos = parsePos;
                // currentPos counts characters taken into the line; lastSpace is the best break
                // point found so far, 0 meaning none yet.
                int currentPos = 0;
                int lastSpace = 0;
                int vowels = 0;
                int consonants = 0;
                int xPos = 1;
                // xPos starts at 1 to match the left margin used by paint, and maxX - 1 leaves
                // room for the scroll bar.
                while (xPos < maxX - 1 && startPos + currentPos < textLength) {
                    char ch = text[startPos + currentPos];
                    byte cls = charClass(ch);
                    // The line feed is counted into the line, so the next line starts after it.
                    if (cls == 4) {
                        // newline
                        lastSpace = ++currentPos;
                        break;
                    }
                    if (hyphenate > 0) {
                        switch (cls) {
                            case 0: // vowel
                                vowels++;
                                break;
                            case 1: // consonant
                                consonants++;
                                // Example with "banko": b, a, n, then k makes three consonants
                                // with the next char o a vowel, so the break moves before k,
                                // giving "ban-" and "ko".
                                if (vowels > 0
                                        && (consonants > 3
                                        || (consonants > 1 && startPos + currentPos + 1
                                        < textLength
                                        && charClass(text[startPos + currentPos + 1]) == 0))) {
                                    vowels = 0;
                                    consonants = 1;
                                    lastSpace = currentPos;
                                }
                                break;
                            case 2: // й, ъ, ь
                                consonants++;
                                break;
                            case 5: // separator
                                // A break point before a separator lets a word end the line even
                                // if the separator itself does not fit.
                                lastSpace = currentPos;
                                vowels = 0;
                                consonants = 0;
                                break;
                        }
                    }
                    int w = renderer.charWidth(ch);
                    if (xPos + w <= maxX - 1) {
                        currentPos++;
                        xPos += w;
                        // After a separator that fits, the break moves past it and the syllable
                        // counters restart.
                        if (cls == 5) {
                            lastSpace = currentPos;
                            vowels = 0;
                            consonants = 0;
                        }
                    } else {
                        // Without any break point the line is cut at the last character that fits,
                        // splitting the word.
                        if (lastSpace == 0) lastSpace = currentPos;
                        break;
                    }
                }
                // The end of the text ends the last line.
                if (startPos + currentPos >= textLength) lastSpace = currentPos;
                // The loop can also stop on its width condition alone without a break point; the
                // line then takes everything measured.
                if (lastSpace == 0 && textLength > startPos + currentPos + 1)
                    lastSpace = currentPos;
                boolean needsHyphen = false;
                // The check needs at least one character after the break to look at.
                if (textLength > startPos + lastSpace + 1) {
                    char ch1 = text[startPos + lastSpace - 1];
                    byte cls1 = charClass(ch1);
                    char ch2 = text[startPos + lastSpace];
                    byte cls2 = charClass(ch2);
                    // A space right at the break is absorbed into this line so the next line does
                    // not start with it.
                    if (ch2 == ' ' && cls1 != 4) {
                        // skip space, don't hyphenate
                        lastSpace++;
                    } else {
                        // A hyphen is drawn only when letters of classes 0 to 2 sit on both sides
                        // of the break, that is inside a word.
                        needsHyphen = (cls1 <= 2 && cls2 <= 2);
                    }
                }
                parsePos += lastSpace;
                // The sign carries the hyphen flag, so every user takes Math.abs for the length.
                lineLengths[lineCount] = (byte)(needsHyphen ? -lastSpace : lastSpace);
                lineCount++;
            }
            // The text ran out before line lineNum, so the result stays 0.
            if (lineCount <= lineNum) return result;
        }
        result = lineLengths[lineNum];
        return result;
    }

    /**
     * Maps Cyrillic а to я down by 32 to their capitals and ё to Ё; other chars use
     * Character.toUpperCase.
     */
    private static char toUpperChar(char ch) {
        if (ch >= 1072 && ch <= 1103) return (char)(ch - 32);
        if (ch == 1105) return 1025;
        return Character.toUpperCase(ch);
    }

    /**
     * Case-insensitive search that compares the uppercased query with each uppercased text
     * position and scrolls so the matching line is at the top.
     */
    private void searchFor(String query) {
        int len = query.length();
        String pattern = "";
        // Uppercasing the query once lets each text position need only one conversion per compared
        // char.
        for (int i = 0; i < len; i++) {
            char c = query.charAt(i);
            pattern = "" + pattern + toUpperChar(c);
        }
        searching = 1;
        progress = 1;
        // Example: with lineOffset 500 and foundAt 620 the scan starts at 621; after scrolling to
        // lineOffset 700 it starts at 700.
        boolean found = false;
        // progress doubles as the candidate match position and as search progress for the paint
        // bar. The search starts at the top visible line, not at the start of the text, or, searched
        // again, after the match it found last.
        for (int pos = foundAt >= lineOffset ? foundAt + 1 : lineOffset; (progress = pos) <= textLength - len; pos = progress + 1) {
            found = true;
            for (int j = 0; j < len; j++) {
                char c2 = text[progress + j];
                if (toUpperChar(c2) != pattern.charAt(j)) {
                    found = false;
                    break;
                }
            }
            if (found) break;
            // Repaints every 1000 positions so the progress bar moves during long searches.
            if (progress % 1000 == 0) repaint();
        }
        if (found) {
            // Saving the match makes the next search from the same screen continue after it.
            foundAt = progress;
            // Find the line that contains the match and scroll to it
            int scanPos = lineOffset;
            int ll;
            // The scan starts from the top line because a match is never found before lineOffset.
            for (int scanLn = lineIndex; (ll = lineLength(scanLn)) != 0; scanLn++) {
                scanPos += Math.abs(ll);
                // scanPos is the end of line scanLn; example with lineOffset 100 and lengths 30
                // and 28, a match at 140 passes 130 then reaches 158, so the view scrolls by 1.
                if (scanPos > progress) {
                    scrollLines(scanLn - lineIndex);
                    break;
                }
            }
        } else {
            // The alert returns to this canvas when dismissed, with the view left where it was.
            Alert alert = new Alert(null, Messages.notFound, null, AlertType.INFO);
            display.setCurrent(alert, this);
        }
        // Clearing progress re-enables keys and returns paint to the text view.
        progress = 0;
        searching = 0;
        repaint();
    }

    private void returnToPrevious() {
        display.setCurrent(previousScreen);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        // The back command acts only when MultiME's preview does not take the event.
        if (!MultiME.previewCommandAction(this, cmd, disp) && cmd == backCommand) {
            stop();
            returnToPrevious();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("mx");
        maxChars = 50000;
        searchText = "";
    }

    public void __keyPressed(int key) {
        // Presses and repeats are handled the same way.
        __keyRepeated(key);
    }

    /**
     * Handles a key press or repeat: bookmark digits, paging and scrolling, search, jumps and
     * leaving the reader.
     */
    public void __keyRepeated(int key) {
        // A nonzero progress means a load or search is still running, so keys are ignored until
        // it returns to 0.
        if (progress > 0) return; // loading/searching in progress

        // Digit keys: save or jump to a bookmarked line
        if (key >= KEY_NUM1 && key <= KEY_NUM9 && pendingDigitState != 0) {
            // State 1 saves to the slot for the key, any other nonzero state jumps to it; slots 1
            // to 9 match keys 1 to 9.
            if (pendingDigitState == 1) {
                // Save current position to digit slot
                digitTargets[key - KEY_NUM1 + 1] = (char)(lineIndex & 0x7FFF);
            } else {
                // Jump to saved position
                lineIndex = 0;
                lineOffset = 0;
                // Scrolling from the top rebuilds lineOffset from the cached line lengths.
                scrollLines(digitTargets[key - KEY_NUM1 + 1]);
            }
            // Zero matches no case below, so the digit does not also do its normal action.
            key = 0; // consumed
        }
        // A pending bookmark action lasts for one key only, whatever that key is.
        pendingDigitState = 0;

        switch (key) {
            // Returns before repeatDelay is cleared, so an auto-turn keeps running.
            case -11: // ignored
                return;
            case -6: // page down unless auto-repeat is running
                if (repeatDelay != 0) return;
                // fall through
            case -4: // Right
            case KEY_NUM6: // page down
                // A page is height / lineHeight lines, for example 320 / 16 = 20.
                scrollLines(height / lineHeight);
                break;
            case -3: // Left
            case KEY_NUM4: // page up
                scrollLines(-height / lineHeight);
                break;
            case -2: // Down
            case KEY_NUM8: // scroll down 1 line
                scrollLines(1);
                break;
            case -1: // Up
            case KEY_NUM2: // scroll up 1 line
                scrollLines(-1);
                break;
            case KEY_POUND: // go back
                stop();
                returnToPrevious();
                return;
            case KEY_STAR: // search for the saved text
                // An empty saved string starts no search; the return skips the repaint because
                // searchFor repaints itself.
                if (searchText.compareTo("") != 0) {
                    searchFor(searchText);
                }
                return;
            case KEY_NUM0:
                new PageJumpScreen(display);
                break;
            case KEY_NUM1: // reset to top
                // Assigning both fields keeps lineOffset consistent with lineIndex.
                if (lineIndex > 0) {
                    lineIndex = 0;
                    lineOffset = 0;
                }
                break;
            case KEY_NUM7: // go to end
                // The huge count is cut short by scrollLines, leaving the last line at the top.
                scrollLines(1000000);
                break;
            case KEY_NUM5: // keeps auto-repeat running (see below)
                break;
        }
        // Any key except 5 stops auto-turn by clearing repeatDelay.
        if (key != KEY_NUM5) repeatDelay = 0;
        repaint();
    }

    public void keyReleased(int key) {
        MultiME.globalKeyReleased(this, key);
    }

    public void __keyReleased(int key) {
    }

    /**
     * Clears the static state; with maxChars at 0 loadText counts nothing and shows a single empty
     * line until staticClinitSuperClone restores 50000.
     */
    public static void staticSuperCleaningRoutine() {
        repeatDelay = 0;
        maxChars = 0;
        searchText = null;
    }
}
