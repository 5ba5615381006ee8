package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

/**
 * Sends files, one at a time, over the XMPP connection: the file is offered to its recipient
 * (stream initiation, XEP-0096) and, once accepted, sent in-band in base64 blocks (XEP-0047).
 * How it went is noted in the recipient's chat.
 */
public final class RequestQueue implements Runnable, IqHandler {
    static {
        MultiME.classLoaded("RequestQueue");
    }

    private static final String IBB = "http://jabber.org/protocol/ibb";
    /**
     * Used both as the read buffer and as the open's block-size. Each data block carries at most
     * 4096 raw bytes before base64.
     */
    private static final int BLOCK = 4096;
    private static RequestQueue instance;
    private final Vector requests = new Vector();
    /** The answers to the iqs sent, by id */
    private final Hashtable answers = new Hashtable();
    private Thread worker;

    /**
     * Made once and added to the service's handlers, so processIq sees incoming iqs.
     */
    public static RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
            AppContext.getInstance().service.handlers.addElement(instance);
        }
        return instance;
    }

    /**
     * A worker starts only when none is running. run clears worker under this same lock once the
     * queue is empty, so a request added afterwards starts a new one.
     */
    public final synchronized void send(SendFileRequest request) {
        requests.addElement(request);
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    public final int processIq(Stanza iq) {
        String type = iq.getType();
        // Returns 0 for iqs this queue did not ask about and 1 for answers it takes.
        if (!"result".equals(type) && !"error".equals(type)) return 0;
        synchronized (answers) {
            // Only ids that ask is waiting on are stored. An answer that arrives after ask removed
            // its id is ignored.
            if (!answers.containsKey(iq.getAttribute("id"))) return 0;
            answers.put(iq.getAttribute("id"), iq);
            answers.notifyAll();
        }
        return 1;
    }

    /**
     * Sends iq and waits for its answer; true when it is a result.
     */
    private boolean ask(IqStanza iq) throws InterruptedException {
        String id = iq.getAttribute("id");
        synchronized (answers) {
            // Boolean.FALSE marks the id as pending. It is put before sending, and the lock is
            // held until wait, so an immediate answer is not lost.
            answers.put(id, Boolean.FALSE);
            AppContext.getInstance().service.send(iq);
            // Waits at most 30 seconds. A timeout returns false, like an error answer.
            long end = System.currentTimeMillis() + 30000;
            while (answers.get(id) == Boolean.FALSE && System.currentTimeMillis() < end) {
                // wait releases the lock on answers, so processIq can store the answer.
                answers.wait(end - System.currentTimeMillis());
            }
            Object answer = answers.remove(id);
            // An error answer, or no answer, gives false.
            return answer instanceof Stanza && "result".equals(((Stanza) answer).getType());
        }
    }

    private boolean transfer(SendFileRequest request) throws Exception {
        // The whole file is read into memory first, because the offer states its size.
        InputStream in = FileSink.open(request.path).openInputStream();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] buffer = new byte[BLOCK];
        for (int n; (n = in.read(buffer)) > 0;) {
            file.write(buffer, 0, n);
        }
        in.close();
        byte[] bytes = file.toByteArray();

        // Each iq id is the request id plus its own suffix, so every ask waits on a distinct id.
        IqStanza offer = new IqStanza(request.to, 0, request.id + "-offer");
        Stanza si = offer.addChild("si", "http://jabber.org/protocol/si");
        si.setAttribute("id", request.id);
        si.setAttribute("profile", "http://jabber.org/protocol/si/profile/file-transfer");
        Stanza description = si.addChild("file", "http://jabber.org/protocol/si/profile/file-transfer");
        description.setAttribute("name", request.path.substring(request.path.lastIndexOf('/') + 1));
        description.setAttribute("size", String.valueOf(bytes.length));
        if (request.comment != null && request.comment.length() > 0) {
            description.addChildText("desc", request.comment);
        }
        Stanza form = si.addChild("feature", "http://jabber.org/protocol/feature-neg").addChild("x", "jabber:x:data");
        form.setAttribute("type", "form");
        Stanza field = form.addChild(new Stanza("field"));
        field.setAttribute("var", "stream-method");
        field.setAttribute("type", "list-single");
        // In-band bytestreams are the only stream method offered.
        field.addChild(new Stanza("option")).addChildText("value", IBB);
        if (!ask(offer)) return false;

        IqStanza open = new IqStanza(request.to, 0, request.id + "-open");
        Stanza opening = open.addChild("open", IBB);
        opening.setAttribute("sid", request.id);
        opening.setAttribute("block-size", String.valueOf(BLOCK));
        opening.setAttribute("stanza", "iq");
        if (!ask(open)) return false;
        // A 10000-byte file goes as seq 0, 1 and 2, carrying 4096, 4096 and 1808 bytes.
        for (int seq = 0; seq * BLOCK < bytes.length; seq++) {
            IqStanza block = new IqStanza(request.to, 0, request.id + "-" + seq);
            Stanza data = block.addChild("data", IBB);
            data.setAttribute("sid", request.id);
            // seq counts modulo 65536, while the iq id keeps the full count so ids stay distinct.
            data.setAttribute("seq", String.valueOf(seq % 65536));
            int length = Math.min(BLOCK, bytes.length - seq * BLOCK);
            byte[] part = new byte[length];
            System.arraycopy(bytes, seq * BLOCK, part, 0, length);
            data.text = Codec.encode(part, length);
            // Any refused block ends the transfer without a close.
            if (!ask(block)) return false;
        }
        IqStanza close = new IqStanza(request.to, 0, request.id + "-close");
        close.addChild("close", IBB).setAttribute("sid", request.id);
        return ask(close);
    }

    /**
     * A single worker sends the requests in order. It ends when the queue is empty.
     */
    public final void run() {
        while (true) {
            SendFileRequest request;
            synchronized (this) {
                if (requests.isEmpty()) {
                    worker = null;
                    return;
                }
                request = (SendFileRequest) requests.elementAt(0);
                requests.removeElementAt(0);
            }
            boolean sent;
            try {
                // Any exception counts as a failed send.
                sent = transfer(request);
            } catch (Exception e) {
                sent = false;
            }
            ChatList chats = AppContext.getInstance().chatList;
            // Log types 10 and 11 tell a sent file from one not sent. The recipient's chat is
            // created if needed.
            chats.addItem(chats.getOrCreate(request.to, true), new LogEntry(sent ? 10 : 11,
                    request.to, Messages.sendFileTitle, (sent ? Messages.fileSent : Messages.fileNotSent)
                    + request.path.substring(request.path.lastIndexOf('/') + 1)));
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("RequestQueue");
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
