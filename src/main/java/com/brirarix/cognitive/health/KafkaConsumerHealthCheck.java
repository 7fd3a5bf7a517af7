/*
 * Reads the manager's volatile running flag. The flag is true from start until stop, or until the
 * poll loop ends on an error outside per-message handling, so a dead polling thread shows as
 * unhealthy.
 */
package com.brirarix.cognitive.health;

import com.brirarix.cognitive.kafka.KafkaConsumerManager;
import com.codahale.metrics.health.HealthCheck;

/** Healthy only while the Kafka consumer polls. */
public class KafkaConsumerHealthCheck extends HealthCheck {

    private final KafkaConsumerManager consumerManager;

    public KafkaConsumerHealthCheck(final KafkaConsumerManager consumerManager) {
        this.consumerManager = consumerManager;
    }

    @Override
    protected Result check() {
        return consumerManager.isRunning() ? Result.healthy() : Result.unhealthy("Kafka consumer is not polling");
    }
}
