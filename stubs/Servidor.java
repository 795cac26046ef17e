// Stand-in for the sticker server (stickers.example), which can't be reached here. HTTPS on
// 127.0.0.1:443 with the key store given as javax.net.ssl.keyStore; it answers from the data files
// beside it, one JSON object a line. Start it from the project's root as the README says.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class Servidor {

    public static void main(String[] args) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", Servidor::responder);
        server.start();
    }

    // /new_stickers/?type=static|animated&i=N: at most 10 packs of that type from offset N.
    // /new_stickers/utilidades/: the utilities. Anything else: 404.
    static void responder(HttpExchange troca) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = troca.getRequestURI().getRawQuery();
        for (String par : query == null ? new String[0] : query.split("&")) {
            q.put(par.replaceAll("=.*", ""), par.replaceAll("^[^=]*=?", ""));
        }
        String path = troca.getRequestURI().getPath();
        String tipo = q.getOrDefault("type", "");
        List<String> linhas = null;
        if (path.equals("/new_stickers/utilidades/")) {
            linhas = ler("utilidades");
        } else if (path.equals("/new_stickers/") && tipo.matches("static|animated") && q.getOrDefault("i", "").matches("\\d{1,9}")) {
            List<String> todas = ler(tipo);
            int i = Math.min(Integer.parseInt(q.get("i")), todas.size());
            linhas = todas.subList(i, Math.min(i + 10, todas.size()));
        }
        if (linhas == null) {
            troca.sendResponseHeaders(404, -1);
        } else {
            byte[] corpo = ("[" + String.join(",", linhas) + "]").getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json");
            troca.sendResponseHeaders(200, corpo.length);
            troca.getResponseBody().write(corpo);
        }
        troca.close();
    }

    static List<String> ler(String nome) throws IOException {
        return Files.readAllLines(Path.of("stubs", nome + ".txt"));
    }
}
