/*
 * Shows a single-byte-encoded text file as paged, word-wrapped text on a canvas. open records the
 * screen to return to and calls startReading, whose worker thread decodes the file into a char
 * array and walks getLineLength over the whole text to fill the line cache, while paint draws a
 * progress bar. Once progress reaches 0, paint draws lines from lineIndex starting at character
 * offset pageStart. Key handlers move both together through scrollLines, which keeps pageStart
 * equal to the sum of absolute cached lengths of the lines before lineIndex. Afterwards the same
 * thread loops, sending a repeated key while repeatDelay and repeatRate are positive.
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

/**
 * Canvas for text display
 */
public final class BookReader extends Canvas implements Runnable, CommandListener, PublicKeys {
    /**
     * Reference to FakeDisplay
     */
    private FakeDisplay display;
    /**
     * Draws and measures every character; startReading sets its size before lineHeight is read
     * from it.
     */
    private final TextRenderer font;
    /**
     * run keeps looping only while this equals its own thread, so stopReading ends the thread by
     * setting it to null.
     */
    private volatile Thread worker;
    /**
     * Rightmost pixel column; text may use up to maxX - 1 pixels, and the scroll bar occupies the
     * last two columns.
     */
    private final int maxX = this.getWidth() - 1;
    private final int canvasHeight = this.getHeight();
    /**
     * Offset in text of the first character shown.
     */
    private int pageStart;
    private int lineIndex;
    /**
     * One signed byte per wrapped line: its character count, negated when the line ends inside a
     * hyphenated word.
     */
    private byte[] lineCache;
    private int lineCacheSize;
    private int lineCount;
    /**
     * Offset where the next not-yet-measured line begins.
     */
    private int textPos;
    private byte lineHeight;
    /**
     * Milliseconds the worker sleeps before each automatic key repeat; 0 turns repeating off.
     */
    public static int repeatDelay;
    private short repeatRate;
    /**
     * Ten slots; digit keys 1 to 9 use slots 1 to 9, each holding a line index.
     */
    private char[] bookmarks;
    /**
     * When 1, the next digit key from 1 to 9 stores a bookmark; any other nonzero value jumps to
     * one; every key resets it to 0.
     */
    private byte numberMode;
    /**
     * Nonzero while loading or searching, which makes paint show the progress bar; during loading
     * it counts decoded characters from 1, during a search it is the position being tested.
     */
    private int progress;
    /** Where the last search found its text */
    private int foundAt;
    private byte searching;
    private String bookName;
    private Image icon;
    public byte backlightMode;
    /**
     * Above 0, line breaking also follows the vowel and consonant rules in getLineLength.
     */
    public byte wrapMode;
    public byte fontSize;
    private char[] text;
    private int textLength;
    /**
     * Upper bound on how many characters of a book are read.
     */
    private static int maxChars;
    private Displayable previousScreen;
    public static String searchText;
    public Command backCommand = new Command(Messages.exitLabel, Command.EXIT, 99);
    /** What the bytes 0xA0..0xBF of windows-1251 stand for, then 0x91..0x97 (quotes and dashes) */
    static final String WINDOWS_1251 = "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7"
            + "\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407\u00B0"
            + "\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457"
            + "`'\u00AB\u00BB\u00B7--";

    static {
        MultiME.classLoaded("fg");
        maxChars = 50000;
        searchText = "";
    }

    public BookReader(FakeDisplay display) {
        this.display = display;
        worker = null;
        lineCache = new byte[128];
        lineCacheSize = 128;
        lineCount = 0;
        textPos = 0;
        bookmarks = new char[10];
        numberMode = 0;
        progress = 1;
        searching = 0;
        icon = null;
        backlightMode = 1;
        wrapMode = Settings.getInstance().wrapMode;
        fontSize = Settings.getInstance().fontSize;
        text = null;
        font = new TextRenderer();
    }


 /**
  * Reads the first lines of a file (up to 50 characters) as a preview,
  * converting single-byte Cyrillic codes to Unicode
  */
 public static String readPreview(String fName) throws IOException {
  // The stream ends at -1 or at a zero byte, and at most 50 characters are kept. Byte 192 becomes
  // 192 + 848 = 1040 (U+0410); bytes 160 to 191 are looked up at index c - 160.
  FileSink f = FileSink.open(fName);
  InputStream strm = f.openInputStream();

  StringBuffer buf = new StringBuffer();
  int c;
  int rows = 0;
  try {
  while ((c = strm.read()) > 0 && buf.length() < 50) {
   if (c >= 192) {
    // Cyrillic letters
    c += 848;
   } else if (c >= 160) {
    // Extended range
    c = WINDOWS_1251.charAt(c - 160);
   }

   if (c == 10) {
    rows++;
   }
   // The third line feed stops the loop before it is appended, so at most two full lines and part
   // of a third are returned.
   if (rows == 3) {
    break;
   }
   // carriage returns are left out
   if (c != 13) {
    buf.append((char) c);
   }
  }
  } finally {
   strm.close();
  }
  return buf.toString();
 }

 /**
  * Reads the file twice: first to count non-CR characters and build a hash, then to decode into a
  * buffer of exactly that size. The hash is returned; errors leave their message as the text.
  */
 private String loadBook(String fName) {
  String hash = "";
  text = null;
  textLength = 0;
  InputStream strm = null;
  try {
   int counter = 0;
   int checksum = 0;
   int c;
   int textSize = 0;
   strm = FileSink.open(fName).openInputStream();

   // Checksummator
   while ((c = strm.read()) > 0 && textSize < maxChars) {
    counter++;
    checksum += c;
    if (c != 13) {
     textSize++;
    }
   }
   strm.close();
   checksum = checksum ^ counter ^ 0x4c6adc6a;

   // checksum written as letters, base 58
   while (checksum > 0) {
    // Each base-58 digit becomes one character from 'A' (65) to 'z' (122), lowest digit first.
    hash += (char) (checksum % 58 + 65);
    checksum /= 58;
   }
   // An empty file still gets one line feed, so layout produces one line.
   if (textSize > 0) {
    text = new char[textSize];
    textSize = 0;

    strm = FileSink.open(fName).openInputStream();
    // read chars until the end of file or the buffer is full
    while ((c = strm.read()) > 0 && textSize < text.length) {
     // carriage returns are skipped
     if (c != 13) {
      if (c >= 192) {
       c += 848;
      } else if (c >= 160) {
       // Extended range
       c = WINDOWS_1251.charAt(c - 160);
      } else if (c >= 145 && c <= 151) {
       // Quotes and dashes, taken from the end of the same table
       c = WINDOWS_1251.charAt(c - 145 + 32);
      }
      text[textSize++] = (char) c;
     }
    }
    strm.close();
   } else {
    text = "\n".toCharArray();
   }
  } catch (Exception e) {
   text = e.toString().toCharArray();
   try {
    if (strm != null) strm.close();
   } catch (IOException closed) {
   }
  }
  // Each branch above leaves text non-null, so its length is always set here.
  textLength = text.length;
  return hash;
 }


 public final void paint(Graphics g) {
  g.setColor(ColorConstants.background);
  g.fillRect(0, 0, maxX, canvasHeight);
  g.setColor(0);

  // Reading mode: lines are measured lazily by getLineLength while drawing.
  if (progress == 0) {
   int p = pageStart;
   int i = 0;
   int y = 1;
   while (y + lineHeight < canvasHeight) {
    int sz = getLineLength(lineIndex + i);
    if (sz == 0) {
     break;
    }
    // a negative length marks a line ending in a hyphenated word
    boolean dash = sz < 0;
    if (dash) {
     sz = -sz;
    }
    // p follows the characters consumed, starting at pageStart.
    String str = new String(text, p, sz);
    font.drawString(g, str, 1, y);
    if (dash) {
     int len = font.stringWidth(str);
     font.drawString(g, "-", len + 1, y);
    }
    p += sz;
    i++;
    y += lineHeight;
   }

   // scroll bar
   g.setColor(0x9999CC);
   g.fillRect(maxX - 1, 0, 2, canvasHeight);
   // Thumb spans the shown lines. With canvasHeight 206, lineCount 100, lineIndex 10 and 20 lines
   // shown: barTop = 200*10/100+1 = 21, barBottom = 200*30/100+2 = 62.
   int barTop = (canvasHeight - 6) * lineIndex / lineCount + 1;
   int barBottom = (canvasHeight - 6) * (lineIndex + i) / lineCount + 2;
   g.setColor(0xffffff);
   g.fillRect(maxX - 1, barTop, 2, barBottom - barTop + 3);
   g.setColor(0xcc);
   g.fillRect(maxX - 1, barTop + 1, 2, barBottom - barTop + 1);
  } else {
   // Loading or searching
   if (icon != null) {
    g.drawImage(icon, 1, 3, Graphics.TOP | Graphics.LEFT);
   }
   font.drawString(g, "Book Reader", 18, 5);
   font.drawString(g, (searching != 1 ? Messages.loading : Messages.searching),
          2, 5 + lineHeight);
   if (text == null || textLength <= 0) {
    return;
   }
   int y = lineHeight * 2 + 7;
   g.setColor(0);
   g.drawRect(3, y, maxX - 7, 7);
   g.setColor(0xcc);
   // Filled width grows with progress relative to textLength.
   g.fillRect(5, y + 2, (maxX - 10) * progress / textLength, 4);
  }
 }
 public void keyPressed(int keyCode) {
  MultiME.globalKeyPressed(this, keyCode);
 }
 /**
  * Moves lineIndex by delta lines and shifts pageStart by the absolute lengths passed, so the
  * hyphen marker does not affect offsets.
  */
 private void scrollLines(int delta) {
  if (delta > 0) {
   // Advances only while a following line exists, so the last line can still be shown at the top.
   while (delta > 0 && getLineLength(lineIndex + 1) != 0) {
    pageStart += Math.abs(getLineLength(lineIndex));
    lineIndex++;
    delta--;
   }
  } else {
   while (lineIndex > 0 && delta < 0) {
    lineIndex--;
    pageStart -= Math.abs(getLineLength(lineIndex));
    delta++;
   }
  }
 }

 public final void open(String fName) {
  bookName = fName;
  wrapMode = Settings.getInstance().wrapMode;
  fontSize = Settings.getInstance().fontSize;
  // Captured before this canvas is shown, so returnToPrevious goes back to the caller's screen.
  previousScreen = display.getCurrent();
  this.addCommand(backCommand);
  this.setCommandListener(this);
    startReading();
 }


 /**
  * Book is opened in background
  */
 private synchronized void startReading() {
  // All layout depends on font size and wrap mode, so the cache and positions are rebuilt from
  // scratch.
  text = null;
  textLength = 0;
  pageStart = 0;
  lineIndex = 0;
  foundAt = -1;
  progress = 1;
  lineCache = new byte[128];
  lineCacheSize = 128;
  lineCount = 0;
  textPos = 0;
  repeatDelay = 0;
  // result is not used
  "BR".concat(String.valueOf(String.valueOf(bookName.substring(1))));
  font.setSize(fontSize);
  lineHeight = font.height;
  worker = new Thread(this);
  worker.start();
 }


 /**
  * Dropping worker ends both loops in run; text is released before garbage collection is
  * requested.
  */
 private synchronized void stopReading() {
  if (worker != null) {
   repeatDelay = 0;
   worker = null;
  }
  progress = 1;
  text = null;
  textLength = 0;
  System.gc();
 }

 public final void run() {
  Thread me = Thread.currentThread();
  try {
   // The load runs under the object lock, so startReading and stopReading wait for it to finish.
   if (me == worker) {
    synchronized (this) {
     repaint();
     loadBook(bookName);
     int position = 0;
     int sz;
     // split the whole text into lines, counting progress
     while ((sz = getLineLength(position)) != 0) {
      progress += Math.abs(sz);
      if (position % 100 == 0) {
        // Some time to draw
        repaint();
      }
      position++;
     }
     // Zero switches paint from the progress bar to the text.
     progress = 0;
     lineIndex = 0;
     pageStart = 0;
     scrollLines(0);
     repaint();
    }
   }
   while (me == worker) {
    if (repeatDelay > 0 && repeatRate > 0
        && display.getCurrent() == this) {
     synchronized (this) {
      if (backlightMode == 1) {
       display.flashBacklight(100);
      }
      Thread.sleep(repeatDelay);
      if (repeatDelay > 0 && worker == me) {
       // __keyRepeated resets repeatDelay to 0 for this key, so it is set to 1 afterwards and
       // later repeats wait 1 ms.
       __keyRepeated(KEY_NUM9);
       repeatDelay = 1;
      }
     }
    } else {
     Thread.yield();
    }
   }
  } catch (Exception e) {
   e.printStackTrace();
  }
 }
 public void keyRepeated(int keyCode) {
  MultiME.globalKeyRepeated(this, keyCode);
 }
 /**
  * Classes used for wrapping: 0 vowel, 1 other letter, 2 short i or hard or soft sign, 3
  * punctuation, 4 CR or LF, 5 anything else such as spaces or digits. Vowels are tested before the
  * letter ranges, so they never get 1.
  */
 private static byte charType(char c) {
  if (c == 13 || c == 10) {
    return 4;
  }
  if (("eEyYuUiIoOaAjJ"
      + "\u0443\u0423\u0435\u0415\u0451\u0401\u044B\u042B"
      + "\u0430\u0410\u043E\u041E\u044D\u042D\u044F\u042F"
      + "\u0438\u0418\u044E\u042E").indexOf(c) >= 0) {
    // Vowels
    return 0;
  } else if ("\u0439\u0419\u044A\u042A\u044C\u042C".indexOf(c) >= 0) {
    // Short i, hard and soft signs
    return 2;
  } else if ("'!,?.-".indexOf(c) >= 0) {
    // Delimiters
    return 3;
  }
  if (   (c >= 'A' && c <= 'Z')   // Latin upper case
	  || (c >= 'a' && c <= 'z')   // Latin lower case
      || (c >= 0x410 && c <= 0x42f)// Cyrillic upper case
      || (c >= 0x430 && c <= 0x44f)) { // Cyrillic lower case
    return 1;
  }
  return 5;
 }
 /**
  * Computes length of line
  * and stores it in the cache
  *
  * @param lineNo Line index
  * @return Calculated or loaded line length, negative if the line ends
  *         in a hyphenated word, 0 past the end of text
  */
 private int getLineLength(int lineNo) {
  byte result;
  // Lines are measured strictly in order from textPos, so asking for line n also measures every
  // earlier unmeasured line.
  if (lineCount <= lineNo) {
   while (lineCount <= lineNo
       && textPos < textLength) {
    // Grows the cache by 128 entries, keeping the old lengths.
    if (lineCount >= lineCacheSize) {
     byte[] newCache = new byte[lineCacheSize + 128];
     System.arraycopy(lineCache, 0, newCache,
       0, lineCacheSize);
     lineCacheSize += 128;
     lineCache = newCache;
    }
    lineCache[lineCount] = 0;
    int i = textPos;
    int j = 0;

    // length up to the last allowed break
    int braek = 0;
    // vowels seen since the last break
    byte vowels = 0;
    // consonants seen since the last break
    byte consonants = 0;
    char c;
    byte cType;
    // x position in pixels
    int lineLen = 1;
    while (lineLen < maxX - 1
        && i + j < textLength) {
      // A line feed is taken into the line and ends it at once.
      if ((cType = charType(c = text[i + j])) == 4) {
        // Force crlf
        j++;
        braek = j;
        break;
      }
      // Enhanced line break using simplified grammar rules
      if (wrapMode > 0) {
        switch (cType) {
        case 0:
          vowels++;
          break;
        case 1:
          consonants ++;
          // A break before this consonant is allowed after a vowel when more than 3 consonants ran
          // together, or more than 1 and a vowel follows. In "banana", n after "ba" makes
          // consonants 2 with 'a' next, so the break falls at 2: "ba" then "nana".
          if (vowels > 0
              && (consonants > 3
                  || (consonants > 1
                      && i + j + 1 < textLength
                      && charType(text[i + j + 1]) == 0))) {
            consonants = 1;
            vowels = 0;
            braek = j;
          }
          break;
        case 2:
          consonants ++;
          break;
        case 5:
          braek = j;
          consonants = 0;
          vowels = 0;
          break;
        }
      }
      int charWidth = font.charWidth(c);
      // A character that does not fit ends the line; with no break point found, the line is cut at
      // the last character that fit.
      if (lineLen + charWidth <= maxX - 1) {
        j++;
        switch (cType) {
        case 5: // Line break after spaces and other symbols
          braek = j;
          consonants = 0;
          vowels = 0;
          break;
        }
        lineLen += charWidth;
      } else {
        if (braek == 0) {
          braek = j;
        }
        break;
      }
    }

    // The end of the text ends the last line.
    if (i + j >= textLength) {
     braek = j;
    }
    // Without any break point the line keeps everything consumed.
    if (braek == 0 && textLength > i + j + 1) {
      braek = j;
    }
    boolean delim = false;
    // Needs at least two characters after the break to look at both sides.
    if (textLength > i + braek + 1) {
      c = text[i + braek];
      char pre_c = text[i + braek - 1];

      byte preType = charType(pre_c);
      byte curType = charType(c);

      // A space at the break joins this line unless the line ends in a newline; otherwise letters
      // on both sides mean a split word, stored as a negative length, e.g. "ba" before "nana"
      // stores -2.
      if (c == ' ' && preType != 4) {
        // Hard space
        braek++;
      } else {
        // word split inside letters: show a hyphen
        delim = (preType <= 2
            && curType <= 2);
      }
    }
    textPos += braek;
    lineCache[lineCount] = (byte)(delim
        ? (-braek)
        : braek);
    lineCount++;
   }
   // Text ran out before lineNo, so 0 marks past the end.
   if (lineCount <= lineNo) {
    return 0;
   }
  }
  result = lineCache[lineNo];
  return result;
 }

 private static char toUpperCyrillic(char c) {
  // Lowercase Cyrillic is 32 above uppercase: 0x430 - 32 = 0x410.
  if (c >= 0x430 && c <= 0x44f) {
   return (char)(c - 32);
  } else if (c == '\u0451') {
   return '\u0401';
  }
  return Character.toUpperCase(c);
 }


 private void search(String str) {
  int searchPos;

  int strLen = str.length();
  String pattern = "";
  //upper case pattern
  int i = 0;
  while (i < strLen) {
   pattern += toUpperCyrillic(str.charAt(i));
   i++;
  }

  searching = 1;
  progress = 1;
  boolean bFound = false;
  // Searched again, it goes on after the match it found last.
  searchPos = foundAt >= pageStart ? foundAt + 1 : pageStart;
  while (true) {
   progress = searchPos;
   // Stops when fewer than strLen characters remain.
   if (progress > textLength - strLen) {
    break;
   }
   bFound = true;
   for (i = 0; i < strLen; i++) {
    if (toUpperCyrillic(
        text[progress + i])
            != pattern.charAt(i)) {
     bFound = false;
     break;
    }
   }
   if (bFound) {
    break;
   }
   if (progress % 1000 == 0) {
    // Some time to draw
    repaint();
   }
   searchPos = progress + 1;
  }
  if (bFound) {
   foundAt = progress;
   searchPos = pageStart;
   int sz;
   int lineNo = lineIndex;
   // scroll to the line containing the match
   while ((sz = getLineLength(lineNo)) != 0) {
    searchPos += Math.abs(sz);
    if (searchPos > progress) {
     scrollLines(lineNo - lineIndex);
     break;
    }
    lineNo++;
   }
  } else {
   // The alert returns to this canvas when dismissed.
   display.setCurrent(new Alert(null, Messages.notFound, null, AlertType.INFO), this );
  }
  progress = 0;
  searching = 0;
  repaint();
 }
 /**
  * Go back to the screen shown before the book was opened
  */
 private void returnToPrevious() {
  display.setCurrent(previousScreen);
 }


 /* (non-Javadoc)
  * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
  */
 public final void commandAction(Command c, Displayable s) {
  // Commands the preview call reports as handled are not processed here.
  if (MultiME.previewCommandAction(this, c, s)) {
   return;
  } else if (c == backCommand) {
   stopReading();
   returnToPrevious();
  }
 }

 /**
  * Sets the same static values as the static initializer.
  */
 public static void staticClinitSuperClone(){
  MultiME.classLoaded("fg");
  maxChars = 50000;
  searchText = "";
 }

 public void __keyPressed(int keyCode) {
  this.__keyRepeated(keyCode);
 }

 public void __keyRepeated(int keyCode) {
  // Keys are ignored while loading or searching.
  if (progress > 0) {
   return;
  }
  if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9
      && numberMode != 0) {
   if (numberMode == 1) {
    // store bookmark
    bookmarks[keyCode - KEY_NUM1 + 1] =
     (char)(lineIndex & 0x7fff);
   } else {
    // jump to bookmark
    lineIndex = 0;
    pageStart = 0;
    scrollLines(bookmarks[keyCode - KEY_NUM1 + 1]);
   }
   // Clears the key so the switch below takes no action for it.
   keyCode = 0;
  }
  numberMode = 0;
  switch (keyCode) {
  case -11:
   return;
  case -6:
   // This code pages down only when no automatic repeat is pending.
   if (repeatDelay != 0) {
    return;
   }
   // falls through to page down
  case -4:
  case KEY_NUM6:
   // One page is as many lines as fit: canvasHeight / lineHeight.
   scrollLines(canvasHeight / lineHeight);
   break;
  case -3:
  case KEY_NUM4:
   scrollLines(-(canvasHeight / lineHeight));
   break;
  case -2:
  case KEY_NUM8:
   scrollLines(1);
   break;
  case -1:
  case KEY_NUM2:
   scrollLines(-1);
   break;
  case KEY_POUND:
   stopReading();
   returnToPrevious();
   return;
  case KEY_STAR:
   if (searchText.compareTo("") != 0) {
    this.search(searchText);
   }
   return;
  case KEY_NUM0:
   new OptionsScreen(display);
   break;
  case KEY_NUM1:
   if (lineIndex > 0) {
    lineIndex = 0;
    pageStart = 0;
   }
   break;
  case KEY_NUM7:
   // scrollLines stops at the last line, so this jumps to the end.
   scrollLines(1000000);
   break;
  }
  // Any key except 5 cancels automatic repeating.
  if (keyCode != KEY_NUM5) {
   repeatDelay = 0;
  }
  repaint();
 }

 public void keyReleased(int keyCode) {
  MultiME.globalKeyReleased(this, keyCode);
 }
 public void __keyReleased(int keyCode) {
 }

 public static void staticSuperCleaningRoutine(){
  repeatDelay = 0;
  // Until reset, loadBook reads nothing and shows a single empty line.
  maxChars = 0;
  searchText = null;
 }
}
