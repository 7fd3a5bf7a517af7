/*
 * Reports unhealthy when the cluster says the processing table is not available. An IOException
 * from the admin call propagates, and HealthCheck turns it into an unhealthy result.
 */
package com.brirarix.cognitive.health;

import com.brirarix.cognitive.db.HBaseClient;
import com.codahale.metrics.health.HealthCheck;

/** Healthy only when HBase answers. */
public class HBaseHealthCheck extends HealthCheck {

    private final HBaseClient hBaseClient;

    public HBaseHealthCheck(final HBaseClient hBaseClient) {
        this.hBaseClient = hBaseClient;
    }

    @Override
    protected Result check() throws Exception {
        return hBaseClient.isTableAvailable() ? Result.healthy() : Result.unhealthy("table processing is not available");
    }
}
