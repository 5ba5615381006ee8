package unnamed;

import multime.MultiME;

/**
 * The program's strings.
 */
public final class Messages {
    static {
        MultiME.classLoaded("Messages");
    }

    // Commands
    public static final String okLabel = "OK";
    /**
     * backLabel, back and cmdBack share one text. Commands are compared by identity, so equal
     * labels do not make them the same command.
     */
    public static final String backLabel = "Back";
    public static final String back = "Back";
    public static final String cmdBack = "Back";
    public static final String cancelLabel = "Cancel";
    public static final String closeLabel = "Close";
    /**
     * Both the label of the Exit command and the last main menu entry; MainMenu maps the command
     * to this text so both end the program.
     */
    public static final String exitLabel = "Exit";
    public static final String menuLabel = "Menu";
    public static final String cmdSave = "Save";
    public static final String send = "Send";
    public static final String sendLabel = "Send";
    public static final String view = "View";
    public static final String viewLabel = "View";
    public static final String browseLabel = "Browse";
    public static final String copyLabel = "Copy";
    public static final String optionsLabel = "Options";
    public static final String extraCommandLabel = "Edit";

    // Main menu
    public static final String mainMenuTitle = "Menu";

    // Room nick
    public static final String roomNickTitle = "Room nick";
    public static final String roomNickLabel = "Nick";

    // Readers
    public static final String loading = "Loading...";
    public static final String searching = "Searching...";
    /**
     * Shown by InfoForm when no answer came within its wait.
     */
    public static final String notFound = "Not found";
    public static final String searchLabel = "Search";
    /**
     * MainMenu picks its action by comparing entry text, so these two and every other menu label
     * must stay distinct.
     */
    public static final String readFileLabel = "Read a file";
    public static final String fileDetailsLabel = "File details";
    public static final String detailsTitle = "Details";
    public static final String nameLabel = "Name";
    public static final String contentHeader = "Content:";

    // Download
    public static final String cmdDownload = "Download";
    public static final String initialStatus = "Download";
    public static final String urlLabelText = "URL";
    public static final String destPathLabel = "Folder";
    public static final String fileNameLabel = "File name";
    public static final String statusIdle = "Ready";
    /**
     * The prefixes here end in a space so the value appended after them reads apart.
     */
    public static final String progressPrefix = "Downloaded ";
    public static final String httpErrorPrefix = "HTTP error ";
    public static final String defaultError = "Download failed";

    // Chats
    public static final String chatEditTitle = "Chat";
    public static final String chatInputLabel = "Address";
    public static final String renameLabel = "New name";
    public static final String presenceTitle = "Presence";
    public static final String lastSeenOnline = "Idle for ";
    public static final String lastSeenResource = "Last seen: ";
    public static final String titleClientInfo = "Client info";

    /**
     * Also a main menu entry, matched by its text.
     */
    public static final String chatsTitle = "Chats";
    public static final String addChatLabel = "Add chat";
    public static final String renameChatLabel = "Rename";
    public static final String loginTitle = "Login";
    public static final String loginFailed = "Login failed";
    public static final String connecting = "Connecting...";
    public static final String authenticating = "Authenticating...";
    public static final String binding = "Binding...";
    public static final String online = "Online";

    // Chat history
    public static final String openLabel = "Open";
    public static final String messageLabel = "Message";
    public static final String yesLabel = "Yes";
    public static final String noLabel = "No";
    public static final String subscriptionRequest = "asks to see your presence";
    public static final String reply = "Reply";
    public static final String forward = "Forward";
    public static final String share = "Share";
    public static final String newChat = "New message";
    public static final String remove = "Remove";
    public static final String clear = "Clear";
    public static final String cleared = "cleared";
    public static final String confirmText = "Clear the history?";
    public static final String restart = "Restart";
    public static final String profile = "Profile";
    public static final String settings = "Settings";
    public static final String selectAll = "Copy all";
    public static final String unsubscribe = "Unsubscribe";
    public static final String statusPrefix = "Clipboard: ";

    // Translation
    public static final String englishToRussianLabel = "English > Russian";
    public static final String russianToEnglishLabel = "Russian > English";
    public static final String germanToRussianLabel = "German > Russian";
    public static final String russianToGermanLabel = "Russian > German";
    public static final String frenchToRussianLabel = "French > Russian";
    public static final String russianToFrenchLabel = "Russian > French";
    public static final String spanishToRussianLabel = "Spanish > Russian";
    public static final String russianToSpanishLabel = "Russian > Spanish";

    // Address form
    public static final String composeMailTitle = "Contact";
    /**
     * This and the next one are main menu entries that MainMenu compares by text.
     */
    public static final String contactsLabel = "Contacts";
    public static final String newContactLabel = "New contact";
    public static final String addressLabel = "Address";
    public static final String subjectLabel = "Name";
    public static final String accountLabel = "Account";
    public static final String otherAccountLabel = "Other";
    public static final String domainLabel = "Domain";
    public static final String otherDomainLabel = "Other";
    public static final String optionItemLabel = "Ask for authorization";
    public static final String mailSendLabel = "Save";
    public static final String replyLabel = "Reply";

    // File sending
    public static final String sendFileTitle = "Send file";
    public static final String sendFileToLabel = "To:";
    public static final String fileLabel = "File";
    public static final String commentLabel = "Comment";
    /**
     * These end in a space so the text that follows reads apart.
     */
    public static final String fileSent = "Sent: ";
    public static final String fileNotSent = "Not sent: ";

    // Script interpreters, in the order of their message arrays
    public static final String scriptSyntaxError = "Syntax error ";
    /**
     * Keep this order: the interpreters' message arrays follow it, so moving one changes which
     * message an index gives.
     */
    public static final String scriptWrongAssignment = "Wrong assignment";
    public static final String scriptTypeMismatch = "Type mismatch";
    public static final String scriptFunctionNotDefined = "Function not defined";
    /**
     * Starts with a space because it is appended after the variable's name.
     */
    public static final String scriptVariableNotDefined = " is not defined";
    /**
     * Ends in a colon and a space so the parameter can follow.
     */
    public static final String scriptParameterNotValue = "Parameter is not a value: ";
    public static final String scriptInvalidSub = "Invalid sub";
    public static final String scriptNotLoaded = "Script not loaded";
    /**
     * Also starts with a space, to follow the operator.
     */
    public static final String scriptUnknownOperator = " is an unknown operator";
    public static final String scriptNoMethods = "No methods";
    public static final String scriptRuntimeError = "Runtime error";
    public static final String scriptStandardSubroutines = "Standard subroutines";

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Messages");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
