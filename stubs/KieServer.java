// Stand-in for the KIE rule server (not rebuilt): GET answers 200; the batch call sets "status" on the
// inserted object, VALID when no field is empty, else INVALID, and answers in the KIE result shape.
import com.fasterxml.jackson.databind.*;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class KieServer {

    public static void main(final String[] args) throws Exception {
        final var mapper = new ObjectMapper();
        final var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8180), 0);
        server.createContext("/kie-server/services/rest/server", exchange -> {
            final var answer = mapper.createObjectNode().put("type", "SUCCESS");
            if (exchange.getRequestMethod().equals("POST")) {
                // Only the first command's insert is read. fire-all-rules and the container id in
                // the path are ignored, whereas a real KIE server runs the rules deployed in the
                // named container.
                final var insert = mapper.readTree(exchange.getRequestBody()).at("/commands/0/insert");
                final var type = insert.get("object").fieldNames().next();
                final ObjectNode fact = (ObjectNode) insert.get("object").get(type);
                boolean valid = true;
                for (final JsonNode value : fact) {
                    valid &= !value.isNull() && !value.asText().isEmpty();
                }
                answer.putObject("result").putObject("execution-results").putArray("results").addObject()
                        .put("key", insert.get("out-identifier").asText())
                        .putObject("value").set(type, fact.put("status", valid ? "VALID" : "INVALID"));
            }
            final var body = mapper.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
