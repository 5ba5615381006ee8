package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import multime.MultiME;

/**
 * An XML element of the XMPP stream: its name, attributes, child elements and text.
 */
public class Stanza {
    static {
        MultiME.classLoaded("Stanza");
    }

    public String name;
    private final Hashtable attributes = new Hashtable();
    private final Vector children = new Vector();
    public String text;

    public Stanza(String name) {
        this.name = name;
    }

    public final String getAttribute(String key) {
        return (String) attributes.get(key);
    }

    public final void setAttribute(String key, String value) {
        // A null value removes the attribute, so toXml never writes an attribute without a value.
        // For example, addChild(name, null) leaves the child with no xmlns.
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    public final String getType() {
        return getAttribute("type");
    }

    /**
     * xmlns must not be null, since it is the receiver of equals.
     */
    public final boolean hasNamespace(String xmlns) {
        return xmlns.equals(getAttribute("xmlns"));
    }

    /**
     * The child at index, or null past the last.
     */
    public final Stanza getChild(int index) {
        // index must not be negative; only indexes past the end give null.
        return index < children.size() ? (Stanza) children.elementAt(index) : null;
    }

    /**
     * The first child of that name, or null.
     */
    public final Stanza getChildElement(String childName) {
        for (int i = 0; i < children.size(); i++) {
            Stanza child = (Stanza) children.elementAt(i);
            if (child.name.equals(childName)) return child;
        }
        return null;
    }

    /**
     * The first child of that name in the namespace xmlns, or null.
     */
    public final Stanza getChild(String childName, String xmlns) {
        for (int i = 0; i < children.size(); i++) {
            Stanza child = (Stanza) children.elementAt(i);
            if (child.name.equals(childName) && child.hasNamespace(xmlns)) return child;
        }
        return null;
    }

    /**
     * The text of the first child of that name; "" when it has none or there is no such child.
     */
    public final String getChildText(String childName) {
        Stanza child = getChildElement(childName);
        return child == null || child.text == null ? "" : child.text;
    }

    public final Stanza addChild(Stanza child) {
        children.addElement(child);
        return child;
    }

    public final Stanza addChild(String childName, String xmlns) {
        Stanza child = new Stanza(childName);
        child.setAttribute("xmlns", xmlns);
        return addChild(child);
    }

    public final Stanza addChildText(String childName, String value) {
        Stanza child = addChild(new Stanza(childName));
        child.text = value;
        return child;
    }

    private static void escape(StringBuffer sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
    }

    public final String toXml() {
        StringBuffer sb = new StringBuffer();
        toXml(sb);
        return sb.toString();
    }

    private void toXml(StringBuffer sb) {
        sb.append('<').append(name);
        // Attributes come out in the Hashtable's enumeration order, not the order they were set.
        // Values go in single quotes, which escape turns into &apos;.
        for (Enumeration keys = attributes.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            sb.append(' ').append(key).append("='");
            escape(sb, (String) attributes.get(key));
            sb.append('\'');
        }
        // Only a null text counts as none: an empty string gives "<a></a>", not "<a/>".
        if (children.isEmpty() && text == null) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        // All text is written before the children, since parse keeps one joined text per element.
        if (text != null) escape(sb, text);
        for (int i = 0; i < children.size(); i++) {
            ((Stanza) children.elementAt(i)).toXml(sb);
        }
        sb.append("</").append(name).append('>');
    }

    /**
     * Reads the element whose start tag the parser is on, up to its end tag; an iq becomes
     * an IqStanza.
     */
    public static Stanza parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        // Only iq elements get the IqStanza class; every other tag keeps its own name.
        Stanza stanza = tag.equals("iq") ? new IqStanza() : new Stanza(tag);
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            stanza.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        // Each nested element takes its own end tag in the recursive call, so the first END_TAG
        // seen here is this element's own.
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                stanza.addChild(parse(parser));
            } else if (event == XmlPullParser.TEXT) {
                // Text pieces split by child elements or by the parser are joined, whitespace
                // between children included.
                stanza.text = stanza.text == null ? parser.getText() : stanza.text + parser.getText();
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // The document ended inside this element: the connection dropped mid-stanza.
                throw new IOException("stream closed");
            }
        }
        return stanza;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Stanza");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
