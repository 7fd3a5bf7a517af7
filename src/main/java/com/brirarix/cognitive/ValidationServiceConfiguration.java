/*
 * Holds the four sections of the YAML configuration (solr, kieServer, hbase, kafka), which
 * Dropwizard binds by these getter names. Each getter returns its section as read, and a section
 * missing from the file stays null.
 */
package com.brirarix.cognitive;

import com.brirarix.cognitive.db.*;
import com.brirarix.cognitive.kafka.KafkaConfiguration;
import com.brirarix.cognitive.rules.KIEServerConfiguration;

import io.dropwizard.Configuration;

/** config.yml, read by the service and the command-line checks. */
public class ValidationServiceConfiguration extends Configuration {

    private SolrConfiguration solr;
    private KIEServerConfiguration kieServer;
    private HBaseConfig hbase;
    private KafkaConfiguration kafka;

    public SolrConfiguration getSolr() {
        return solr;
    }

    public KIEServerConfiguration getKieServer() {
        return kieServer;
    }

    public HBaseConfig getHbase() {
        return hbase;
    }

    public KafkaConfiguration getKafka() {
        return kafka;
    }
}
