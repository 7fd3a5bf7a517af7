/*
 * Boots the Dropwizard validation service. run builds one Solr client, one KIE client, one webhook
 * client and one HBase client from the loaded configuration, shares them between the Kafka message
 * processors and the REST resources, and registers health checks for Solr, KIE, HBase and the
 * Kafka consumer. The HBase client and the Kafka consumer manager are handed to Dropwizard's
 * lifecycle, so they start and stop with the server; the other clients are only constructed here.
 * main passes the command-line arguments to Dropwizard, which parses the configuration and then
 * calls run.
 */
package com.brirarix.cognitive;

import com.brirarix.cognitive.core.KafkaFailureMessageProcessor;
import com.brirarix.cognitive.core.KafkaMessageProcessor;
import com.brirarix.cognitive.core.WebHookClient;
import com.brirarix.cognitive.db.HBaseClient;
import com.brirarix.cognitive.db.ValidationSolrClient;
import com.brirarix.cognitive.health.HBaseHealthCheck;
import com.brirarix.cognitive.health.KIEClientHealthCheck;
import com.brirarix.cognitive.health.KafkaConsumerHealthCheck;
import com.brirarix.cognitive.health.ValidationSolrHealthCheck;
import com.brirarix.cognitive.kafka.KafkaConsumerManager;
import com.brirarix.cognitive.resources.SolrResource;
import com.brirarix.cognitive.resources.WebHookResource;
import com.brirarix.cognitive.rules.KIEClient;

import io.dropwizard.Application;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;

import org.glassfish.jersey.CommonProperties;

public class ValidationService extends Application<ValidationServiceConfiguration> {

    public static void main(final String[] args) throws Exception {
        new ValidationService().run(args);
    }

    @Override
    public String getName() {
        return "validation-service";
    }

    /**
     * Nothing is added to the bootstrap, so no bundles or extra commands are registered before
     * run.
     */
    @Override
    public void initialize(final Bootstrap<ValidationServiceConfiguration> bootstrap) {
    }

    @Override
    public void run(final ValidationServiceConfiguration configuration,
                    final Environment environment) {

        // hbase-shaded-client lists Jersey 1 providers it lacks.
        environment.jersey().property(CommonProperties.METAINF_SERVICES_LOOKUP_DISABLE, true);

        // Solr Connection
        final ValidationSolrClient solrClient = new ValidationSolrClient(configuration.getSolr());

        // Solr health check
        environment.healthChecks().register("solr-client",
                new ValidationSolrHealthCheck(solrClient));

        // KIE Connection
        final KIEClient kieClient = new KIEClient(configuration.getKieServer(), environment);
        environment.healthChecks().register("kie-client",
                new KIEClientHealthCheck(kieClient));

        // WebHook Connection
        final WebHookClient webHookClient = new WebHookClient(environment);

        // HBase Connection
        final HBaseClient hBaseClient = new HBaseClient(configuration.getHbase(), environment);
        // Managed objects are started before the server takes requests and stopped on shutdown.
        // This client must be built before the Kafka processors below, because they receive this
        // same instance.
        environment.lifecycle().manage(hBaseClient);

        // HBase health check
        environment.healthChecks().register("hbase-client",
                new HBaseHealthCheck(hBaseClient));

        // Kafka Connection
        final KafkaConsumerManager consumerManager = new KafkaConsumerManager(configuration.getKafka(),
                new KafkaMessageProcessor(solrClient, kieClient, hBaseClient, webHookClient),
                new KafkaFailureMessageProcessor(solrClient, hBaseClient, webHookClient), environment);
        // The success processor gets all four clients, while the failure processor gets no KIE
        // client. The manager is registered after the HBase client, and Dropwizard starts managed
        // objects in registration order and stops them in reverse, so HBase is already open when
        // consumption starts and stays open until it stops.
        environment.lifecycle().manage(consumerManager);

        // Kafka health check
        environment.healthChecks().register("kafka-consumer",
                new KafkaConsumerHealthCheck(consumerManager));

        // register the Solr resource
        final SolrResource resource = new SolrResource(solrClient);
        // The resource is given the same ValidationSolrClient instance that the Kafka processors
        // use, so REST calls and consumed messages go through one client.
        environment.jersey().register(resource);

        // register the WebHook resource
        final WebHookResource callbackResource = new WebHookResource();
        environment.jersey().register(callbackResource);
    }
}
