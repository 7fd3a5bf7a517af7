/*
 * Runs one KafkaConsumer, subscribed to the documents topic and the failure topic, on a single
 * executor thread, and routes each record by topic. start creates and subscribes the consumer,
 * sets running, then submits the loop. stop clears running and calls wakeup, and the loop thread
 * itself closes the consumer, so the consumer is used from one thread except for wakeup. The
 * health check shares the running flag.
 */
package com.brirarix.cognitive.kafka;

import com.brirarix.cognitive.core.*;

import io.dropwizard.lifecycle.Managed;
import io.dropwizard.setup.Environment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.*;

/** Polls both topics on one thread and hands each message to the processor of its topic. */
public class KafkaConsumerManager implements Managed {

    private static final Logger LOGGER = LoggerFactory.getLogger(KafkaConsumerManager.class);

    private final KafkaConfiguration configuration;
    private final KafkaMessageProcessor processor;
    private final KafkaFailureMessageProcessor failureProcessor;
    private final ExecutorService executor;
    private KafkaConsumer<String, String> consumer;
    /**
     * Volatile, so the poll thread sees stop's write and the health check sees the loop's.
     */
    private volatile boolean running;

    public KafkaConsumerManager(final KafkaConfiguration configuration, final KafkaMessageProcessor processor,
                                final KafkaFailureMessageProcessor failureProcessor, final Environment environment) {
        this.configuration = configuration;
        this.processor = processor;
        this.failureProcessor = failureProcessor;
        this.executor = environment.lifecycle().executorService("kafka-consumer").build();
    }

    @Override
    public void start() {
        consumer = new KafkaConsumer<>(configuration.getConsumer(), new StringDeserializer(), new StringDeserializer());
        consumer.subscribe(List.of(configuration.getTopic(), configuration.getFailureTopic()));
        // Set before submit, so the loop's first test of running passes.
        running = true;
        executor.submit(this::poll);
    }

    private void poll() {
        try {
            while (running) {
                // Each poll waits up to one second for records.
                for (final var record : consumer.poll(Duration.ofSeconds(1))) {
                    try {
                        // A record from any topic other than the failure topic goes to the main
                        // processor.
                        if (record.topic().equals(configuration.getFailureTopic())) {
                            failureProcessor.process(record.value());
                        }
                        else {
                            processor.process(record.value());
                        }
                    }
                    catch (RuntimeException e) {
                        // One bad message, such as "not-a-uuid", is logged and the loop goes on
                        // with the next record.
                        LOGGER.error("Skipped message {} of {}", record.value(), record.topic(), e);
                    }
                }
            }
        }
        catch (RuntimeException e) {
            // stop() ends the poll with a WakeupException.
            if (running) {
                // When running is already false, the exception came from stop's wakeup and is not
                // logged as an error.
                LOGGER.error("Kafka consumer stopped", e);
            }
        }
        finally {
            // Cleared here too, so the health check turns unhealthy when the loop ends on its own.
            running = false;
            consumer.close();
        }
    }

    /** Wakes the polling thread, which then closes the consumer. */
    @Override
    public void stop() {
        running = false;
        // wakeup makes the blocked or next poll throw WakeupException, which ends the loop above.
        consumer.wakeup();
    }

    /** True while the consumer polls. */
    public boolean isRunning() {
        return running;
    }
}
