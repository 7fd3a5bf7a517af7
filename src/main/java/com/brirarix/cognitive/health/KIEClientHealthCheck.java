/*
 * Reports healthy only when a GET on the KIE base URL returns 200. A connection error thrown from
 * isAvailable becomes an unhealthy result through HealthCheck.
 */
package com.brirarix.cognitive.health;

import com.brirarix.cognitive.rules.KIEClient;
import com.codahale.metrics.health.HealthCheck;

/** Healthy only when the KIE server answers. */
public class KIEClientHealthCheck extends HealthCheck {

    private final KIEClient kieClient;

    public KIEClientHealthCheck(final KIEClient kieClient) {
        this.kieClient = kieClient;
    }

    @Override
    protected Result check() {
        return kieClient.isAvailable() ? Result.healthy() : Result.unhealthy("KIE server does not answer");
    }
}
