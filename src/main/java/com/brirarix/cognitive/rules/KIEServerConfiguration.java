package com.brirarix.cognitive.rules;

/** The KIE server's REST base URL (".../services/rest/server") and rules container. */
public class KIEServerConfiguration {

    private String url;
    private String containerId;

    public String getUrl() {
        return url;
    }

    public String getContainerId() {
        return containerId;
    }
}
