/*
 * Command-line check that reads config.yml, builds a Kerberos-authenticated SolrJ client for the
 * configured core and prints the first document whose id matches one fixed UUID. main installs the
 * Kerberos HTTP client builder globally, creates the HTTP client and the Solr client, and stores
 * the Solr client in a static field that readDocument queries. main's setup must therefore run
 * before readDocument. Errors, including the RuntimeException readDocument throws, are caught in
 * main and printed.
 */
package com.brirarix.cognitive.cli;

import com.brirarix.cognitive.ValidationServiceConfiguration;
import com.brirarix.cognitive.db.SolrConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import io.dropwizard.jackson.Jackson;

import java.io.File;
import java.util.Optional;
import java.util.UUID;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpClientUtil;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.impl.Krb5HttpClientBuilder;
import org.apache.solr.client.solrj.impl.SolrHttpClientBuilder;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.params.ModifiableSolrParams;

public class SolrCli {

    private static SolrConfiguration solrConfiguration;
    private static SolrClient solrClient;

    public static void main(final String[] args) throws Exception {

        ObjectMapper mapper = Jackson.newObjectMapper(new YAMLFactory());

        try {
            // Read configuration
            final ValidationServiceConfiguration configuration = mapper.readValue(new File("config.yml"),
                    ValidationServiceConfiguration.class);

            // Solr Connection
            System.setProperty("java.security.auth.login.config", "jaas-client.conf");

            // Kerberos
            Krb5HttpClientBuilder krbBuilder = new Krb5HttpClientBuilder();

            // The Kerberos builder reads the JAAS file named by java.security.auth.login.config,
            // so that property must be set before this call. Optional.empty() means no existing
            // builder is extended.
            SolrHttpClientBuilder krb5HttpClientBuilder = krbBuilder.getHttpClientBuilder(Optional.empty());
            // The builder is stored globally in HttpClientUtil, so every client it creates
            // afterwards, including the one below, uses SPNEGO authentication.
            HttpClientUtil.setHttpClientBuilder(krb5HttpClientBuilder);

            // Rest client
            final ModifiableSolrParams params = new ModifiableSolrParams();
            params.set(HttpClientUtil.PROP_FOLLOW_REDIRECTS, false);
            CloseableHttpClient httpClient = HttpClientUtil.createClient(params);

            // Create Solr client
            solrConfiguration = configuration.getSolr();
            // The URL and core name are joined with no separator, so the configured URL must end
            // with a slash.
            final HttpSolrClient.Builder solrClientBuilder = new HttpSolrClient.Builder(solrConfiguration.getUrl() +
                    solrConfiguration.getCore());

            // withHttpClient makes the Solr client use the Kerberos-enabled HTTP client above
            // instead of building its own.
            solrClient = solrClientBuilder.withHttpClient(httpClient).build();

            System.out.println("Connected... Searching: 9d5b0d5a-02dc-4109-96b7-ee");

            UUID uuid = UUID.fromString("9d5b0d5a-02dc-4109-96b7-ee");

            Optional<SolrDocument> result = readDocument(uuid);

            if(result.isPresent()) {
                System.out.println("Result: " + result.get());
            }
            else {
                System.out.println("Not Found 9d5b0d5a-02dc-4109-96b7-ee");
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Read a Solr document
     */
    public static Optional<SolrDocument> readDocument(final UUID id){
        try{
            SolrQuery query = new SolrQuery();
            query.set("q", "id:" + id);
            QueryResponse response = solrClient.query(query);
            // If several documents match, only the first one of the returned page is used.
            if(!response.getResults().isEmpty()){
                return Optional.of(response.getResults().get(0));
            }
            else{
                return Optional.empty();
            }
        }
        catch (Exception e){
            // Solr and IO errors are rethrown unchecked, with the cause attached.
            throw new RuntimeException(e);
        }
    }
}
