/*
 * Shows a text box for reading, editing and translating text, opened either from a chat or on its
 * own. The constructor attaches every command to the TextBox, which is what the display shows
 * instead of the form itself. Each translation command stores a language pair in sourceLang and
 * targetLang and starts a new thread. run reads that pair, fetches a translation of the box's
 * current text over HTTP and writes it back, or shows an error alert. Send, copy and paste work
 * with the chat list, the chat history and Clipboard.text.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class ViewerForm extends BaseForm implements CommandListener, Runnable, PublicKeys {
    /**
     * This class's own field, which hides the display field of the base form; returnToPrevious and
     * run use this one.
     */
    private FakeDisplay display;
    private Displayable previous;
    private TextBox textBox;
    /**
     * Shared by all instances. The static initializer and staticClinitSuperClone fill it from
     * AppContext, and staticSuperCleaningRoutine sets it to null, so Send needs the reload to have
     * run after a cleanup.
     */
    public static ChatList chatList;
    private Command backCommand = new Command(Messages.backLabel, Command.EXIT, 99);
    private Command sendCommand = new Command(Messages.sendLabel, Command.SCREEN, 1);
    private Command copyCommand = new Command(Messages.copyLabel, Command.SCREEN, 10);
    private Command pasteCommand = new Command("Paste", Command.SCREEN, 10);
    private Command okCommand = new Command(Messages.okLabel, Command.OK, 1);
    private Command englishToRussianCommand = new Command(Messages.englishToRussianLabel, Command.SCREEN, 2);
    private Command russianToEnglishCommand = new Command(Messages.russianToEnglishLabel, Command.SCREEN, 3);
    private Command germanToRussianCommand = new Command(Messages.germanToRussianLabel, Command.SCREEN, 4);
    private Command russianToGermanCommand = new Command(Messages.russianToGermanLabel, Command.SCREEN, 5);
    private Command frenchToRussianCommand = new Command(Messages.frenchToRussianLabel, Command.SCREEN, 6);
    private Command russianToFrenchCommand = new Command(Messages.russianToFrenchLabel, Command.SCREEN, 7);
    private Command spanishToRussianCommand = new Command(Messages.spanishToRussianLabel, Command.SCREEN, 8);
    private Command russianToSpanishCommand = new Command(Messages.russianToSpanishLabel, Command.SCREEN, 9);
    /**
     * Target of Send; when it is null, OK is offered in place of Send, so the send branch cannot
     * be chosen.
     */
    private ChatSession chat;
    /** The direction of the translation that run() makes */
    private String sourceLang;
    private String targetLang;

    static {
        MultiME.classLoaded("ek");
        chatList = AppContext.getInstance().chatList;
    }

    public ViewerForm(FakeDisplay display, String text, ChatSession chat) {
        super("Translate");
        this.chat = chat;
        this.display = display;
        this.previous = display.getCurrent();
        this.textBox = new TextBox("Translate", null, 4096, TextField.ANY);
        this.textBox.addCommand(this.backCommand);

        if (chat != null) {
            this.textBox.addCommand(this.sendCommand);
        } else {
            this.textBox.addCommand(this.okCommand);
        }

        this.textBox.addCommand(this.copyCommand);

        if (Clipboard.text != "") {
            this.textBox.addCommand(this.pasteCommand);
        }

        this.textBox.addCommand(this.englishToRussianCommand);
        this.textBox.addCommand(this.russianToEnglishCommand);
        this.textBox.addCommand(this.germanToRussianCommand);
        this.textBox.addCommand(this.russianToGermanCommand);
        this.textBox.addCommand(this.frenchToRussianCommand);
        this.textBox.addCommand(this.russianToFrenchCommand);
        this.textBox.addCommand(this.spanishToRussianCommand);
        this.textBox.addCommand(this.russianToSpanishCommand);
        this.textBox.setCommandListener(this);

        new Thread(this).start();
        display.setCurrent(this.textBox);
        this.textBox.setString(text);
    }

    // Fetches the translation page and cuts the translated text out of it; a failure is thrown.
    private static String translate(String sourceLang, String targetLang, String message) throws IOException {
        String result = "";

        try {
            String messagePart = StringUtils.normalizeText(message);
            String urlPattern = "http://m.translate.ru/translator/result/default.aspx?text=";
            urlPattern = urlPattern + StringUtils.urlEncode(Encoder.encode(messagePart));
            urlPattern = urlPattern + "&usev2=0&dirCode=" + sourceLang + targetLang;
            // The reply is read as Windows-1251 and then narrowed with the markers "b><i>" and
            // "</i" before the markup and entity steps.
            result = StringUtils.readString(StringUtils.httpGet(urlPattern), "Windows-1251");
            result = StringUtils.textAfter(result, "b><i>");
            result = StringUtils.textBefore(result, "</i");
            result = StringUtils.stripMarkup(result, false);
            result = StringUtils.decodeEntities(result);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }

        return StringUtils.cleanResult(result);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (!MultiME.previewCommandAction(this, command, displayable)) {
            // Back and OK both return to the saved previous screen and change nothing.
            if (command == this.backCommand || command == this.okCommand) {
                this.returnToPrevious();
            }

            if (command == this.sendCommand) {
                // The id is the millisecond clock cut to an int, so it can be negative.
                String messageId = String.valueOf((int) System.currentTimeMillis());
                chatList.sendMessage(this.chat, messageId, this.textBox.getString(), null, null);
                String sender = AppContext.getInstance().currentUser.toString();
                LogEntry historyItem = new LogEntry(1, sender, null, this.textBox.getString());
                // The sent text is also logged as a history entry from the current user, except
                // for chats whose type is 4.
                if (this.chat.type != 4) {
                    this.chat.addHistoryItem(historyItem);
                }

                this.returnToPrevious();
            }

            if (command == this.copyCommand) {
                // Copy appends instead of replacing, with a blank line after each entry, so
                // repeated copies accumulate in the clipboard.
                Clipboard.text = Clipboard.text + this.textBox.getString() + "\n\n";
            }

            if (command == this.pasteCommand) {
                // Paste replaces the whole box content with the clipboard.
                this.textBox.setString(Clipboard.text);
            }

            // Each translation command passes its single-letter source and target codes, and every
            // pair has "r" on one side.
            if (command == this.englishToRussianCommand) {
                this.startTranslation("e", "r");
            }

            if (command == this.russianToEnglishCommand) {
                this.startTranslation("r", "e");
            }

            if (command == this.germanToRussianCommand) {
                this.startTranslation("g", "r");
            }

            if (command == this.russianToGermanCommand) {
                this.startTranslation("r", "g");
            }

            if (command == this.frenchToRussianCommand) {
                this.startTranslation("f", "r");
            }

            if (command == this.russianToFrenchCommand) {
                this.startTranslation("r", "f");
            }

            if (command == this.spanishToRussianCommand) {
                this.startTranslation("s", "r");
            }

            if (command == this.russianToSpanishCommand) {
                this.startTranslation("r", "s");
            }
        }
    }

    public final void returnToPrevious() {
        if (this.display != null) {
            this.display.setCurrent(this.previous);
        }
    }

    /**
     * Lets a caller choose where Back, OK and Send return, replacing the screen captured in the
     * constructor.
     */
    public final void setPrevious(Displayable previous) {
        this.previous = previous;
    }

    // The translation runs on a thread of its own, so the screen stays responsive meanwhile.
    private void startTranslation(String sourceLang, String targetLang) {
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        new Thread(this).start();
    }

    public final void run() {
        // The thread started by the constructor ends here, because no direction has been chosen
        // yet.
        if (this.sourceLang == null) {
            return;
        }
        try {
            // The box's current text is the input, so choosing a second direction translates text
            // that has already been translated.
            this.textBox.setString(translate(this.sourceLang, this.targetLang, this.textBox.getString()));
            if (this.display.getCurrent() == this.textBox) {
                // shown again, so that the new text is drawn
                this.display.setCurrent(this.textBox);
            }
        } catch (IOException e) {
            // the text stays as it was
            this.display.setCurrent(new Alert(null, e.getMessage(), null, AlertType.ERROR), this.textBox);
        }
    }

    /**
     * Repeats the static initializer, reporting the load and reloading chatList, for example after
     * staticSuperCleaningRoutine has cleared it.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ek");
        chatList = AppContext.getInstance().chatList;
    }

    /**
     * Key events go through MultiME's global handler; the __ variants call the base form's handler
     * directly.
     */
    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void __keyPressed(int k) {
        super.__keyPressed(k);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int k) {
        super.__keyRepeated(k);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int k) {
        super.__keyReleased(k);
    }

    public static void staticSuperCleaningRoutine() {
        chatList = null;
    }
}
