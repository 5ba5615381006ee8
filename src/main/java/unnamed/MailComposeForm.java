/*
 * Builds a mail form from a template item, copying its address and subject and filling the account
 * list, domain list and option flag from the MailRegistry singleton. A ForwardEntry, a null
 * template or a template of type 6 or 9 is handled as a new mail, so the address field and domain
 * list are shown. Any other template turns the send command into a reply, hides the options list
 * and preselects the account whose name matches the template owner's. onStateChanged keeps the
 * address and the domain list in step, and adds a free-text account field when the last account
 * entry is chosen. commandAction reads the fields and passes them to the shared MailSender.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Form for composing and sending a new mail message, with account and domain
 * selection and an optional flag.
 *
 */
public final class MailComposeForm extends BaseForm implements CommandListener, FormStateListener, ItemCommandListener {
    public Displayable previous;
    public InputField addressField;
    public InputField subjectField;
    /**
     * Holds a typed account name; its text is only sent when the last account entry is selected.
     */
    public InputField fallbackField;
    public ChoiceList accountChoice;
    public ChoiceList domainChoice;
    public ChoiceList optionsChoice;
    public int accountCount;
    /**
     * Position returned by append for the account list, used to place the fallback field next to
     * it.
     */
    public int accountIndex;
    public Command sendCommand   = new Command(Messages.mailSendLabel,  Command.OK, 1);
    public Command cancelCommand = new Command(Messages.backLabel,  Command.EXIT, 99);
    /**
     * Cleared for replies; decides whether the options list is on the form and shifts where the
     * fallback field goes.
     */
    public boolean showOptions = true;
    /** The fallback field is on the form */
    private boolean fallbackShown;
    public MailSender mailSender;

    static {
        MultiME.classLoaded("hz");
    }

    public MailComposeForm(FakeDisplay display, MailItem template) {
        this.display = display;
        previous = display.getCurrent();
        MailRegistry registry = MailRegistry.getInstance();
        mailSender = registry.accounts;
        Vector accountNames = registry.accounts.domains.names();
        Settings.getInstance();
        title = new ItemStore(Messages.composeMailTitle);
        addressField = new InputField(Messages.addressLabel,  null, 150, 0);
        subjectField = new InputField(Messages.subjectLabel, null, 32, 0);
        fallbackField = new InputField(Messages.accountLabel,  null, 32, 0);
        accountChoice = new ChoiceList(Messages.accountLabel, 4);
        domainChoice = new ChoiceList(Messages.domainLabel, 4);
        optionsChoice = new ChoiceList(Messages.optionsLabel, 2);
        optionsChoice.append(Messages.optionItemLabel, this);
        // Domain list order is the default domain, then the domain of each enabled account's
        // entry, then the other-domain entry, which selectChoiceItem and onStateChanged expect to
        // be last.
        domainChoice.append(registry.defaults.defaultDomain, null);
        Enumeration all = registry.accounts.entries.elements();
        while (all.hasMoreElements()) {
            MailItem e = (MailItem) all.nextElement();
            Account account;
            if ((account = e.owner).isEnabled())
                domainChoice.append(account.domain, null);
        }
        domainChoice.append(Messages.otherDomainLabel, null);
        try {
            String dest;
            if (template instanceof ForwardEntry)
                dest = Account.decode(((ForwardEntry) template).original);
            else
                dest = template.address;
            addressField.text = dest;
            subjectField.text = template.name;
            // A forward keeps the address and subject just copied but is handled as a new mail;
            // the catch also turns a null template, whose field reads throw, into a new mail.
            if (template instanceof ForwardEntry) throw new Exception();
            if (template.type == 6 || template.type == 9) {
                template = null;
            } else {
                // Replaces the command object before addCommand, so commandAction's comparison
                // with sendCommand matches the reply command.
                sendCommand = new Command(Messages.replyLabel, Command.OK, 1);
                showOptions = false;
            }
        } catch (Exception exception) {
            template = null;
        }
        int selectedIndex = -1;
        accountCount = 0;
        String lastAccount = "";
        if (template != null) {
            lastAccount = template.owner.name;
        }
        if (accountNames != null) {
            accountCount = accountNames.size();
            for (int i = 0; i < accountCount; i++) {
                String t = (String) accountNames.elementAt(i);
                accountChoice.append(t, null);
                if (t.equals(lastAccount)) {
                    selectedIndex = i;
                }
            }
        }
        // Falls back to the first account when no name matched, as for a new mail where
        // lastAccount is empty.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (template == null) {
            append(addressField);
            append(domainChoice);
        }
        // Compares the whole address text with each domain entry, so an address containing '@'
        // usually matches none and the last entry is selected.
        selectChoiceItem(addressField.getText(), domainChoice);
        append(subjectField);
        // Appended after the account names and the match search, so this entry is always last and
        // never counted in selectedIndex.
        accountChoice.append(Messages.otherAccountLabel, null);
        accountChoice.setSelected(selectedIndex, true);
        accountIndex = append(accountChoice);
        // Sets the subject again: empty for a new mail, the template name (or empty if null) for a
        // reply.
        subjectField.text = template == null ? "" : template.name == null ? "" : template.name;
        if (showOptions) {
            append(optionsChoice);
            optionsChoice.setSelected(0, true);
        }
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        stateListener = this;
        show(display);
    }


    public final void commandAction(Command command, Displayable displayable) {
        if (MultiME.previewCommandAction(this, command, displayable)) return;
        String address;
        if (command == sendCommand && (address = addressField.getText()) != null) {
            String subject = subjectField.getText();
            // With accounts [first, second, other], index 1 yields "second", index 0 yields null
            // after the check below, and index 2 keeps the fallback field's text.
            String sender = getAccountAt(accountChoice.getSelectedIndex());
            if (sender == null) sender = fallbackField.getText();
            try {
                int selectedIndex = accountChoice.getSelectedIndex();
                if (selectedIndex != accountChoice.size() - 1)
                    sender = selectedIndex > 0 ? accountChoice.getItem(selectedIndex) : null;
            } catch (Exception ignored) { }
            // getFlags writes the single option's selection state into flags[0].
            boolean[] flags = new boolean[1];
            optionsChoice.getFlags(flags);
            // Addresses that begin with "mail_" are always sent with the flag off.
            if (!address.startsWith("mail_"))
                mailSender.send(address, subject, sender, flags[0]);
            else
                mailSender.send(address, subject, sender, false);
            goBack();
        } else if (command == cancelCommand) {
            goBack();
        }
    }

    /**
     * Returns null for the first and the last entry, so only entries in between give an account
     * name.
     */
    private String getAccountAt(int selection) {
        if (selection == 0) return null;
        if (selection == accountChoice.size() - 1) return null;
        return accountChoice.getItem(selection);
    }

    /**
     * Selects the choice list entry whose value matches the given string, or
     * the last entry if none matches.
     *
     * @param value expected entry value
     * @param choices choice list to update
     */
    private static void selectChoiceItem(String value, ChoiceList choices) {
        int size = choices.size();
        int idx = size - 1;
        for (int i = 0; i < size; i++) {
            if (value.equals(choices.getItem(i))) {
                idx = i;
                break;
            }
        }
        if (choices.getSelectedIndex() != idx) {
            choices.setSelected(idx, true);
        }
    }

    public final void onStateChanged(Paintable item) {
        if (item == accountChoice) {
            int selection = accountChoice.getSelectedIndex();
            if (selection == accountChoice.size() - 1 && !fallbackShown) {
                // Puts the fallback field next to the account list, once; the position moves by
                // one when the options list is hidden.
                fallbackShown = true;
                append(showOptions ? accountIndex : accountIndex + 1, fallbackField);
                MultiME.out.println(accountIndex);
            }
        }
        if (item == domainChoice) {
            int h;
            // Choosing the last domain entry leaves the address as typed.
            if ((h = domainChoice.getSelectedIndex()) == domainChoice.size() - 1) return;
            String domain = domainChoice.getItem(h);
            String address = addressField.getText();
            StringBuffer builder = new StringBuffer(address);
            if ((h = address.indexOf('@')) < 0) {
                h = addressField.defaultAtIndex();
            }
            builder.setLength(h);
            builder.append('@');
            builder.append(domain);
            addressField.text = builder.toString();
        }
        if (item == addressField) {
            String address = addressField.getText();
            // With no '@', h is -1 and the whole address is matched against the domain entries.
            int h = addressField.getText().indexOf('@');
            try {
                selectChoiceItem(address.substring(h + 1), domainChoice);
            } catch (Exception ignored) { }
        }
    }

    public final void goBack() {
        if (display != null)
            display.setCurrent(previous);
    }


    // Interface methods

    public final void commandAction(Command command, Item item) {
    }

    public static void staticClinitSuperClone() { MultiME.classLoaded("hz"); }
    public static void staticSuperCleaningRoutine() {}
}
