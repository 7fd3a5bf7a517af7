/*
 * Builds one HttpSolrClient for the configured core and answers id lookups and pings with it.
 * Before building, the constructor points JAAS at jaas-client.conf and installs a Kerberos builder
 * as HttpClientUtil's global HTTP client builder. That builder then applies to clients
 * HttpClientUtil creates afterwards in this JVM.
 */
package com.brirarix.cognitive.db;

import java.util.*;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.*;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.params.ModifiableSolrParams;

/** Reads documents from the Solr core over the Kerberos-capable client that SolrCli builds. */
public class ValidationSolrClient {

    private final HttpSolrClient solrClient;

    public ValidationSolrClient(final SolrConfiguration solrConfiguration) {
        System.setProperty("java.security.auth.login.config", "jaas-client.conf");
        HttpClientUtil.setHttpClientBuilder(new Krb5HttpClientBuilder().getHttpClientBuilder(Optional.empty()));
        final ModifiableSolrParams params = new ModifiableSolrParams();
        params.set(HttpClientUtil.PROP_FOLLOW_REDIRECTS, false);
        solrClient = new HttpSolrClient.Builder(solrConfiguration.getUrl() + solrConfiguration.getCore())
                .withHttpClient(HttpClientUtil.createClient(params)).build();
    }

    /** Read a Solr document */
    public Optional<SolrDocument> readDocument(final UUID id) {
        try {
            // The query is id:<uuid>, and only the first hit is used. Solr and network errors come
            // back wrapped unchecked.
            final var results = solrClient.query(new SolrQuery("id:" + id)).getResults();
            return results.isEmpty() ? Optional.empty() : Optional.of(results.get(0));
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Throws when Solr does not answer a ping. */
    public void ping() throws Exception {
        solrClient.ping();
    }
}
