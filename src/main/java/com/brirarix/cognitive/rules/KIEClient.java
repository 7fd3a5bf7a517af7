package com.brirarix.cognitive.rules;

import com.brirarix.cognitive.core.WebHookClient;
import com.fasterxml.jackson.databind.JsonNode;

import io.dropwizard.setup.Environment;

import java.util.*;

import javax.ws.rs.client.*;

import org.apache.solr.common.SolrDocument;

/** Runs the rules of the KIE server's container on a document. */
public class KIEClient {

    private static final String type = "com.brirarix.cognitive.rules.Document";

    private final KIEServerConfiguration configuration;
    private final Client client;

    public KIEClient(final KIEServerConfiguration configuration, final Environment environment) {
        this.configuration = configuration;
        this.client = WebHookClient.newClient(environment, "kie-client");
    }

    /** True when the KIE server answers its base URL with 200. */
    public boolean isAvailable() {
        try (var response = client.target(configuration.getUrl()).request().get()) {
            return response.getStatus() == 200;
        }
    }

    /** Insert the document, fire all rules and return the status they set. */
    public String validate(final SolrDocument document) {
        final Map<String, Object> insert = Map.of("object", Map.of(type, document),
                "out-identifier", "document", "return-object", true);
        final JsonNode answer = client.target(configuration.getUrl())
                .path("containers/instances").path(configuration.getContainerId()).request("application/json")
                .post(Entity.json(Map.of("commands", List.of(Map.of("insert", insert),
                        Map.of("fire-all-rules", Map.of())))), JsonNode.class);
        return answer.at("/result/execution-results/results/0/value/" + type + "/status").asText();
    }
}
