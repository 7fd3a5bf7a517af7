/*
 * Handles one message from the failure topic. It parses the message as a document id, reads that
 * document's webhook URL from Solr, writes FAILED to HBase and posts FAILED to the URL, in that
 * order. A missing document therefore throws before anything is written.
 */
package com.brirarix.cognitive.core;

import com.brirarix.cognitive.db.*;

import java.util.UUID;

/** Marks the document a message names FAILED and reports it. */
public class KafkaFailureMessageProcessor {

    private final ValidationSolrClient solrClient;
    private final HBaseClient hBaseClient;
    private final WebHookClient webHookClient;

    public KafkaFailureMessageProcessor(final ValidationSolrClient solrClient, final HBaseClient hBaseClient,
                                        final WebHookClient webHookClient) {
        this.solrClient = solrClient;
        this.hBaseClient = hBaseClient;
        this.webHookClient = webHookClient;
    }

    /** The message is a document id. */
    public void process(final String message) {
        // UUID.fromString reads each group as a hex number, so "9d5b0d5a-02dc-4109-96b7-ee" gives
        // the same id as one ending in 0000000000ee. Malformed text throws, and the consumer loop
        // skips the message.
        final UUID id = UUID.fromString(message);
        final String webhook = (String) solrClient.readDocument(id).orElseThrow().getFirstValue("webhook");
        hBaseClient.writeStatus(id, "FAILED");
        webHookClient.send(webhook, id, "FAILED");
    }
}
