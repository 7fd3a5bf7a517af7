/*
 * Keeps one HBase connection for the service's lifetime and stores one status cell per document.
 * As a Managed object, start must run before writeStatus or isTableAvailable, and stop closes the
 * connection. Each call opens and closes its own Table or Admin handle on that shared connection.
 */
package com.brirarix.cognitive.db;

import io.dropwizard.lifecycle.Managed;
import io.dropwizard.setup.Environment;

import java.io.IOException;
import java.util.UUID;

import org.apache.hadoop.hbase.*;
import org.apache.hadoop.hbase.client.*;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.security.UserGroupInformation;

/** Writes the processing status of documents: table "processing", row = id, column info:status. */
public class HBaseClient implements Managed {

    /**
     * The table is in the default namespace; writeStatus and the health check both use it.
     */
    private static final TableName tableName = TableName.valueOf("processing");

    private final HBaseConfig hBaseConfig;
    private Connection connection;

    public HBaseClient(final HBaseConfig hBaseConfig, final Environment environment) {
        this.hBaseConfig = hBaseConfig;
    }

    @Override
    public void start() throws IOException {
        final var config = HBaseConfiguration.create();
        // Each entry of the connection map overrides the defaults from HBaseConfiguration.create;
        // for example, a hbase.zookeeper.quorum entry replaces the default quorum.
        hBaseConfig.getConnection().forEach(config::set);

        final var login = hBaseConfig.getKerberos().getLogin();
        // The login map must contain "principal"; an empty value skips the keytab login entirely.
        if (!login.get("principal").equals("")) {
            final var conf = new org.apache.hadoop.conf.Configuration();
            conf.set("hadoop.security.authentication", "kerberos");
            // UserGroupInformation holds the login for the whole process, so it has to happen
            // before createConnection below.
            UserGroupInformation.setConfiguration(conf);
            UserGroupInformation.loginUserFromKeytab(login.get("principal"), login.get("keytab"));
        }
        connection = ConnectionFactory.createConnection(config);
    }

    @Override
    public void stop() throws IOException {
        connection.close();
    }

    /** Write the status of a document processing */
    public void writeStatus(final UUID id, final String status) {
        try (var table = connection.getTable(tableName)) {
            table.put(new Put(Bytes.toBytes(id.toString()))
                    .addColumn(Bytes.toBytes("info"), Bytes.toBytes("status"), Bytes.toBytes(status)));
        }
        catch (IOException e) {
            // Wrapped unchecked so that the Kafka loop handles it like any other processing error
            // and skips the message.
            throw new RuntimeException(e);
        }
    }

    /** True when the cluster answers that the table is available. */
    public boolean isTableAvailable() throws IOException {
        try (var admin = connection.getAdmin()) {
            return admin.isTableAvailable(tableName);
        }
    }
}
