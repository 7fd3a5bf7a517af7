package com.brirarix.cognitive.kafka;

import java.util.Map;

/** Consumer properties, the topic of documents to validate and the topic of failed ones. */
public class KafkaConfiguration {

    private Map<String, Object> consumer;
    private String topic;
    private String failureTopic;

    public Map<String, Object> getConsumer() {
        return consumer;
    }

    public String getTopic() {
        return topic;
    }

    public String getFailureTopic() {
        return failureTopic;
    }
}
