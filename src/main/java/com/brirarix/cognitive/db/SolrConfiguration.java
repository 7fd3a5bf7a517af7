package com.brirarix.cognitive.db;

/** Solr base URL (ending with "/") and core. */
public class SolrConfiguration {

    private String url;
    private String core;

    public String getUrl() {
        return url;
    }

    public String getCore() {
        return core;
    }
}
