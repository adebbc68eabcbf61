// Stand-in for the club's web API server: login, menus, password recovery and training places,
// answered from stubs/dados.txt with the JDK's HTTP server.
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class ServidorApi {

    public static HttpServer iniciar(int porta, Path dados) throws Exception {
        List<String> linhas = Files.readAllLines(dados, StandardCharsets.UTF_8);
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/", troca -> {
            Map<String, String> q = new HashMap<>();
            String query = troca.getRequestURI().getRawQuery();
            for (String par : query == null ? new String[0] : query.split("&")) {
                String[] kv = (par + "=").split("=", -1);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            byte[] corpo = responder(troca.getRequestURI().getPath().replaceAll(".*/", ""), q, linhas).getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(200, corpo.length);
            troca.getResponseBody().write(corpo);
            troca.close();
        });
        servidor.start();
        return servidor;
    }

    static String responder(String pagina, Map<String, String> q, List<String> linhas) {
        StringJoiner lista = new StringJoiner(",", "[", "]");
        for (String linha : linhas) {
            String[] l = linha.split("\t");
            boolean usuario = l[0].equals("usuario") && l[1].equals(q.get("email"));
            if (pagina.equals("login.php") && usuario && l[2].equals(q.get("senha"))) {
                return objeto("status", "ok", "id", l[3], "nome", l[4], "emp", l[5], "key", l[6], "logo_emp", l[7]);
            }
            if (pagina.equals("recuperar_senha.php") && usuario && l[5].equals(q.get("emp"))) {
                return objeto("status", "ok", "msg", "Senha enviada");
            }
            if (pagina.equals("menus.php") && l[0].equals("menu") && l[1].equals(q.get("emp"))) {
                lista.add(objeto("id", l[2], "nome", l[3], "url", l[4]));
            }
            if (pagina.equals("locais_treino.php") && l[0].equals("local") && l[1].equals(q.get("emp"))) {
                lista.add(objeto("nome", l[2], "endereco", l[3]));
            }
        }
        switch (pagina) {
            case "menus.php": return "{\"menus\":" + lista + "}";
            case "locais_treino.php": return "{\"locais\":" + lista + "}";
            case "recuperar_senha.php": return objeto("status", "erro", "msg", "E-mail não encontrado");
            default: return objeto("status", "erro");
        }
    }

    static String objeto(String... chavesValores) {
        StringJoiner json = new StringJoiner(",", "{", "}");
        for (int i = 0; i < chavesValores.length; i += 2) {
            json.add("\"" + chavesValores[i] + "\":\"" + chavesValores[i + 1].replace("\"", "\\\"") + "\"");
        }
        return json.toString();
    }
}
