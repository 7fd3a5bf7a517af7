/*
 * Integration tests that run the service from config.yml against local Solr, Kafka, HBase and the
 * KIE stub. Each job is checked by its effects: webhook posts, HBase cells and printed CLI output.
 * setUp starts an HTTP server whose URL every added document carries as its webhook and which
 * records the posted status per id. assertStatus waits on that record until a Kafka message has
 * been processed.
 */
package com.brirarix.cognitive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brirarix.cognitive.cli.*;
import com.brirarix.cognitive.core.WebHookClient;
import com.sun.net.httpserver.HttpServer;

import io.dropwizard.testing.junit5.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.client.*;

import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.*;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.kafka.clients.producer.*;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.ExtendWith;

/** The jobs, against the servers of stubs/start. */
@ExtendWith(DropwizardExtensionsSupport.class)
class ValidationServiceTest {

    /**
     * Starts the whole service, Kafka consumer included, before the tests and stops it after them.
     */
    static final DropwizardAppExtension<ValidationServiceConfiguration> APP =
            new DropwizardAppExtension<>(ValidationService.class, "config.yml");
    static final String FIXED_ID = "9d5b0d5a-02dc-4109-96b7-0000000000ee";
    /**
     * Written by the server's thread and read by the tests, hence concurrent; a later post for the
     * same id replaces the status.
     */
    static final Map<String, String> webhooks = new ConcurrentHashMap<>();
    static String webhook;
    static Client client;
    static Connection connection;

    @BeforeAll
    static void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back below to build the webhook
        // URL.
        final var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final Map<?, ?> body = APP.getObjectMapper().readValue(exchange.getRequestBody(), Map.class);
            webhooks.put((String) body.get("id"), (String) body.get("status"));
            // 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        webhook = "http://127.0.0.1:" + server.getAddress().getPort();
        // Same Jersey setup as the service's webhook and KIE clients.
        client = WebHookClient.newClient(APP.getEnvironment(), "test");
        // The client's default address is the local HBase.
        connection = ConnectionFactory.createConnection();
        // Connects HBaseCli.readStatus.
        printed(HBaseCli.class);
    }

    static String addDocument(final String id, final String title) {
        // commit=true makes the document searchable before any message naming it is sent.
        client.target("http://localhost:8983/solr/documents/update?commit=true").request()
                .post(Entity.json(List.of(Map.of("id", id, "title", title, "webhook", webhook)))).close();
        return id;
    }

    static void send(final String topic, final String... values) throws Exception {
        try (var producer = new KafkaProducer<String, String>(
                Map.of("bootstrap.servers", "127.0.0.1:9092"), new StringSerializer(), new StringSerializer())) {
            for (final String value : values) {
                // get waits for each send to be acknowledged, so the values reach the topic in the
                // given order.
                producer.send(new ProducerRecord<>(topic, value)).get();
            }
        }
    }

    static void assertStatus(final String id, final String status) throws Exception {
        // Up to 600 waits of 100 ms, about a minute, then the assertion runs anyway, so a status
        // that never arrives fails as null.
        for (int i = 0; i < 600 && !webhooks.containsKey(id); i++) {
            Thread.sleep(100);
        }
        assertEquals(status, webhooks.get(id));
        // The HBase cell, read through HBaseCli, must hold the same status as the webhook post.
        assertEquals(status, HBaseCli.readStatus(UUID.fromString(id)).get());
    }

    static String printed(final Class<?> cli) throws Exception {
        final var out = System.out;
        final var buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // main is invoked reflectively with an empty argument array while System.out points at
            // the buffer; the finally block restores System.out even when main throws.
            cli.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        }
        finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    static int status(final String path) {
        return client.target("http://localhost:" + path).request().get().getStatus();
    }

    @Test
    void servesSolrDocumentsById() {
        final String id = addDocument(UUID.randomUUID().toString(), "Found");
        assertEquals("Found", client.target("http://localhost:8080/solr/" + id).request().get(Map.class).get("title"));
        // A random UUID has no document, so the resource throws NotFoundException.
        assertEquals(404, status("8080/solr/" + UUID.randomUUID()));
        assertEquals(404, status("8080/solr/not-a-uuid"));
    }

    @Test
    void receivesWebhooks() {
        assertEquals(204, client.target("http://localhost:8080/webhook").request()
                .post(Entity.json(Map.of("id", "x", "status", "VALID"))).getStatus());
    }

    @Test
    void validatesDocumentsOfMessagesAfterSkippingNoUuid() throws Exception {
        final String valid = addDocument(UUID.randomUUID().toString(), "Valid");
        // The empty title makes the KIE stub answer INVALID, since the stub rejects any empty
        // field.
        final String invalid = addDocument(UUID.randomUUID().toString(), "");
        // "not-a-uuid" comes first on the topic; the other two ids must still get statuses, which
        // shows that one bad message does not stop the loop.
        send("documents", "not-a-uuid", valid, invalid);
        assertStatus(valid, "VALID");
        assertStatus(invalid, "INVALID");
    }

    @Test
    void marksFailedDocumentsAsHBaseCliShows() throws Exception {
        // The row of FIXED_ID is deleted first, so HBaseCli reports it as not found before the
        // failure message arrives.
        connection.getTable(TableName.valueOf("processing")).delete(new Delete(Bytes.toBytes(addDocument(FIXED_ID, "Fixed"))));
        assertTrue(printed(HBaseCli.class).contains("Not Found " + FIXED_ID));
        send("documents-failed", "9d5b0d5a-02dc-4109-96b7-ee");
        assertStatus(FIXED_ID, "FAILED");
        assertTrue(printed(HBaseCli.class).contains("Result: FAILED"));
    }

    @Test
    void solrCliPrintsTheFixedDocument() throws Exception {
        addDocument(FIXED_ID, "Fixed");
        assertTrue(printed(SolrCli.class).contains("id=" + FIXED_ID));
    }

    @Test
    void hBaseCliV2WritesAndReadsQueued() {
        assertEquals("QUEUED", HBaseCliV2.writeAndReadStatus(connection, UUID.randomUUID()).get());
    }

    @Test
    void reportsAllHealthy() {
        // /healthcheck on 8081 answers 200 only when every registered check is healthy.
        assertEquals(200, status("8081/healthcheck"));
    }
}
