package com.brirarix.cognitive.core;

import io.dropwizard.client.*;
import io.dropwizard.setup.Environment;

import java.util.*;

import javax.ws.rs.client.*;

import org.glassfish.jersey.CommonProperties;

/** Reports the status of a document to its webhook. */
public class WebHookClient {

    private final Client client;

    public WebHookClient(final Environment environment) {
        this.client = newClient(environment, "webhook-client");
    }

    /** A Jersey client that posts plain bodies, not gzipped ones. */
    public static Client newClient(final Environment environment, final String name) {
        final JerseyClientConfiguration configuration = new JerseyClientConfiguration();
        configuration.setGzipEnabledForRequests(false);
        // hbase-shaded-client lists Jersey 1 providers it lacks.
        return new JerseyClientBuilder(environment).using(configuration)
                .withProperty(CommonProperties.METAINF_SERVICES_LOOKUP_DISABLE, true).build(name);
    }

    /** POST {"id":..,"status":..} to the url. */
    public void send(final String url, final UUID id, final String status) {
        client.target(url).request().post(Entity.json(Map.of("id", id.toString(), "status", status))).close();
    }
}
