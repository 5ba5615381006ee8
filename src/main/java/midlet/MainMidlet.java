package midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import multime.FakeDisplay;
import multime.MultiME;
import unnamed.AppContext;
import unnamed.ChatList;
import unnamed.LastActivityHandler;
import unnamed.MailComposeForm;
import unnamed.MailItem;
import unnamed.MailRegistry;
import unnamed.MainMenu;
import unnamed.Messages;
import unnamed.RichTextBlock;
import unnamed.ScreenBase;
import unnamed.SplashCanvas;
import unnamed.XmppService;

/**
 * The program's start: the splash over the main menu.
 */
public final class MainMidlet extends MIDlet {
    static {
        MultiME.classLoaded("MainMidlet");
    }

    private FakeDisplay display;

    protected void startApp() {
        // startApp runs again on every resume after a pause, so the screens are built only on the
        // first call.
        if (display != null) return;
        display = new FakeDisplay(Display.getDisplay(this));
        AppContext.getInstance().midlet = this;
        AppContext context = AppContext.getInstance();
        context.display = display;
        context.chatList = new ChatList(display);
        // The account: the XMPP-* application properties of the JAD
        context.service = new XmppService(getAppProperty("XMPP-Server"), getAppProperty("XMPP-Port"),
                getAppProperty("XMPP-User"), getAppProperty("XMPP-Password"),
                getAppProperty("XMPP-Resource"));
        context.chatList.connection = context.service;
        context.service.handlers.addElement(new LastActivityHandler());
        final MainMenu menu = new MainMenu(display);
        // The main list screen: the address entries. Edit opens the selected one in the
        // address form, Menu leads back to the main menu.
        final ScreenBase navigator = new ScreenBase(display);
        context.navigator = navigator;
        navigator.setHeader(Messages.contactsLabel);
        // The screen holds the registry's own vector rather than a copy.
        navigator.entries = MailRegistry.getInstance().accounts.entries;
        context.service.handlers.addElement(MailRegistry.getInstance().accounts);
        final Command edit = new Command(Messages.extraCommandLabel, Command.OK, 1);
        navigator.addCommand(edit);
        navigator.addCommand(new Command(Messages.menuLabel, Command.BACK, 2));
        navigator.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                // When MultiME takes the command, nothing else here runs.
                if (MultiME.previewCommandAction(this, c, d)) return;
                // Any command but Edit, Menu included, shows the main menu. Edit acts only while
                // the selection lies inside the list, so on an empty list it does nothing.
                if (c != edit) {
                    display.setCurrent(menu);
                } else if (navigator.selectedIndex < navigator.getCount()) {
                    MailItem entry = (MailItem) navigator.getItem(navigator.selectedIndex);
                    MailComposeForm form = new MailComposeForm(display, entry);
                    // An entry's group shows as the "Other" account, with its name.
                    if (entry.label.length() > 0) {
                        // The last choice of the list is taken as the "Other" account.
                        form.accountChoice.setSelected(form.accountChoice.size() - 1, true);
                        form.fallbackField.text = entry.label;
                        // Calling the listener here applies the choice as if it had been picked on
                        // the form.
                        form.onStateChanged(form.accountChoice);
                    }
                }
            }
        });
        final RichTextBlock status = new RichTextBlock();
        status.addElement(getAppProperty("MIDlet-Name") + " " + getAppProperty("MIDlet-Version"));
        // The splash returns to the screen that is current when it is made; the login
        // follows once it has closed.
        MainMenu.whenShown(display, menu, new Runnable() {
            public void run() {
                // Holding '#' closes the splash.
                SplashCanvas splash = new SplashCanvas(display, status, (char) Canvas.KEY_POUND, false);
                MainMenu.whenShown(display, splash, new Runnable() {
                    public void run() {
                        MainMenu.whenShown(display, menu, new Runnable() {
                            public void run() {
                                AppContext.getInstance().service.start(display, menu);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Nothing is released on pause; the guard in startApp keeps the screens for the resume.
     */
    protected void pauseApp() {
    }

    /**
     * Nothing is saved or stopped on exit.
     */
    protected void destroyApp(boolean unconditional) {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("MainMidlet");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
