/*
 * Stand-in for the web translation service that ViewerForm calls, which cannot be had here.
 * It answers the result page that ViewerForm cuts its translation from (the text between
 * "b><i>" and "</i", windows-1251, markup and entities inside), and its "translation" is
 * computed from the text sent: to Russian, Latin letters become Cyrillic ones; from Russian,
 * Cyrillic letters become Latin ones. The program reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the URL in the code stays as it is.
 *
 * java -cp target/classes translator.TranslatorStandIn 8118
 */
package translator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class TranslatorStandIn implements HttpHandler {
    private static final String LATIN = "abvgdezijklmnoprstufhcyABVGDEZIJKLMNOPRSTUFHCY";
    private static final String CYRILLIC = "\u0430\u0431\u0432\u0433\u0434\u0435\u0437\u0438\u0439"
            + "\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u044b"
            + "\u0410\u0411\u0412\u0413\u0414\u0415\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e"
            + "\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u042b";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new TranslatorStandIn());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    static String translate(String text, String direction) {
        String from = direction.endsWith("r") ? LATIN : CYRILLIC;
        String to = direction.endsWith("r") ? CYRILLIC : LATIN;
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            int i = from.indexOf(c);
            sb.append(i < 0 ? c : to.charAt(i));
        }
        return sb.toString();
    }

    private static String parameter(String query, String name) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "windows-1251");
            }
        }
        return "";
    }

    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String result = translate(parameter(query, "text"), parameter(query, "dirCode"))
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String page = "<html><body><div class=\"tres\"><b><i><span>" + result
                + "</span></i></b></div></body></html>";
        byte[] body = page.getBytes("windows-1251");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=windows-1251");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
