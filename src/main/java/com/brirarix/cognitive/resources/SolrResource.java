package com.brirarix.cognitive.resources;

import com.brirarix.cognitive.db.ValidationSolrClient;

import java.util.UUID;

import javax.ws.rs.*;
import javax.ws.rs.core.MediaType;

import org.apache.solr.common.SolrDocument;

/** GET /solr/{id}: the Solr document as JSON; 404 when there is none or the id is no UUID. */
@Path("/solr/{id}")
@Produces(MediaType.APPLICATION_JSON)
public class SolrResource {

    private final ValidationSolrClient solrClient;

    public SolrResource(final ValidationSolrClient solrClient) {
        this.solrClient = solrClient;
    }

    /** Jersey answers 404 itself when the id is no UUID. */
    @GET
    public SolrDocument read(@PathParam("id") final UUID id) {
        return solrClient.readDocument(id).orElseThrow(NotFoundException::new);
    }
}
