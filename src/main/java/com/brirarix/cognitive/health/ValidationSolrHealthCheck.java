package com.brirarix.cognitive.health;

import com.brirarix.cognitive.db.ValidationSolrClient;
import com.codahale.metrics.health.HealthCheck;

/** Healthy only when Solr answers a ping; an error makes it unhealthy. */
public class ValidationSolrHealthCheck extends HealthCheck {

    private final ValidationSolrClient solrClient;

    public ValidationSolrHealthCheck(final ValidationSolrClient solrClient) {
        this.solrClient = solrClient;
    }

    @Override
    protected Result check() throws Exception {
        solrClient.ping();
        return Result.healthy();
    }
}
