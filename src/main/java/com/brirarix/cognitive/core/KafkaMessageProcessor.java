/*
 * Handles one message from the documents topic. The id it carries selects a Solr document, the KIE
 * client runs the rules on that document and returns a status, and the status is stored in HBase
 * and then posted to the document's webhook field. Every exception reaches the caller.
 */
package com.brirarix.cognitive.core;

import com.brirarix.cognitive.db.*;
import com.brirarix.cognitive.rules.KIEClient;

import java.util.UUID;

import org.apache.solr.common.SolrDocument;

/** Validates the document a message names, then writes and reports the status. */
public class KafkaMessageProcessor {

    private final ValidationSolrClient solrClient;
    private final KIEClient kieClient;
    private final HBaseClient hBaseClient;
    private final WebHookClient webHookClient;

    public KafkaMessageProcessor(final ValidationSolrClient solrClient, final KIEClient kieClient,
                                 final HBaseClient hBaseClient, final WebHookClient webHookClient) {
        this.solrClient = solrClient;
        this.kieClient = kieClient;
        this.hBaseClient = hBaseClient;
        this.webHookClient = webHookClient;
    }

    /** The message is a document id. */
    public void process(final String message) {
        final UUID id = UUID.fromString(message);
        // A document that Solr does not have throws NoSuchElementException here, so nothing is
        // validated, written or sent.
        final SolrDocument document = solrClient.readDocument(id).orElseThrow();
        final String status = kieClient.validate(document);
        hBaseClient.writeStatus(id, status);
        // The URL comes from the same document that was validated, so the report goes to the
        // webhook stored with it.
        webHookClient.send((String) document.getFirstValue("webhook"), id, status);
    }
}
