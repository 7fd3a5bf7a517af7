package com.brirarix.cognitive.resources;

import java.util.Map;

import javax.ws.rs.*;

import org.slf4j.*;

/** POST /webhook: the service's own webhook receiver; logs the JSON it received, answers 204. */
@Path("/webhook")
public class WebHookResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebHookResource.class);

    /** Log one call. */
    @POST
    public void receive(final Map<String, Object> body) {
        LOGGER.info("WebHook received: {}", body);
    }
}
