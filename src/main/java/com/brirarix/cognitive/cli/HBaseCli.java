/*
 * Command-line check that reads config.yml from the working directory, connects to HBase with its
 * settings and prints the info:status cell of one fixed row key in the processing table. main
 * stores the configuration's HBase part in the static hBaseConfig. start builds the connection
 * from it, and readStatus then uses the static connection, so start must run before readStatus.
 * Any failure, including the RuntimeException readStatus throws, reaches main's catch and is only
 * printed.
 */
package com.brirarix.cognitive.cli;

import com.brirarix.cognitive.ValidationServiceConfiguration;
import com.brirarix.cognitive.db.HBaseConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import io.dropwizard.jackson.Jackson;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.security.UserGroupInformation;

public class HBaseCli {

    /**
     * Set by main before start reads it; start and readStatus use these statics instead of
     * parameters.
     */
    private static HBaseConfig hBaseConfig;
    private static Connection connection;

    private static final TableName tableName = TableName.valueOf("processing");

    public static void main(String[] args) throws Exception {

        ObjectMapper mapper = Jackson.newObjectMapper(new YAMLFactory());

        try {
            // Read configuration
            final ValidationServiceConfiguration configuration = mapper.readValue(new File("config.yml"),
                    ValidationServiceConfiguration.class);

            hBaseConfig = configuration.getHbase();

            System.out.println("Trying to connect...");

            connection = start(args);

            System.out.println("Connected... Searching: 9d5b0d5a-02dc-4109-96b7-ee");

            UUID uuid = UUID.fromString("9d5b0d5a-02dc-4109-96b7-ee");

            Optional<String> result = readStatus(uuid);

            if(result.isPresent()) {
                System.out.println("Result: " + result.get());
            }
            else {
                System.out.println("Not Found " + uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static Connection start(String[] args) throws IOException {

        Configuration config = HBaseConfiguration.create();
        // Each entry of the configured connection map is copied verbatim over the HBase defaults,
        // replacing any default with the same key.
        hBaseConfig.getConnection().forEach((k,v) -> config.set(k,v));

        try {
            // Kerberos login only when a principal is configured; args: krb5 conf, principal, keytab
            if (!hBaseConfig.getKerberos().getLogin().get("principal").equals("")) {
                // The principal and keytab come from args, not from the configuration. With fewer
                // than three arguments this throws ArrayIndexOutOfBoundsException, which the
                // IOException catch below does not handle, so it propagates to main and is printed
                // there.
                String principal = args[1];
                String keytabPath = args[2];

                System.out.println("INFO: " + principal + " : " +keytabPath);

                // The login settings go into a fresh Configuration used only by
                // UserGroupInformation; config, which the connection receives, is left as it was.
                Configuration conf = new Configuration();

                conf.set("hadoop.security.authentication", "kerberos");
                // The krb5 file path from args[0] becomes a JVM-wide system property before the
                // login reads it.
                System.setProperty("java.security.krb5.conf", args[0]);
                conf.set("com.sun.security.auth.module.Krb5LoginModule", "required");
                conf.set("debug", "true");

                System.out.print("Conf......");

                UserGroupInformation.setConfiguration(conf);

                UserGroupInformation.loginUserFromKeytab(principal,keytabPath);

                System.out.print("Obtained......");

                System.out.println("LOGIN DONE? " + principal + " : " + keytabPath);
            }
        }
        catch (IOException e) {
            // A failed keytab login is only printed, and the connection below is still attempted.
            e.printStackTrace();
        }

        System.out.println("Creating Connection to HBase : " );
        return ConnectionFactory.createConnection(config);
    }

    /**
     * Read the status of a document processing
     */
    public static Optional<String> readStatus(final UUID id){
        try {
            Table table = connection.getTable(tableName);
            // The row key is the UUID's canonical string form, encoded as UTF-8 bytes.
            Get get = new Get(Bytes.toBytes(id.toString()));
            get.addColumn(Bytes.toBytes("info"), Bytes.toBytes("status"));

            Result row = table.get(get);

            // advance() returns false when the Result holds no cells, meaning the row or its
            // info:status column is absent.
            if(!row.advance()) {
                return Optional.empty();
            }

            return Optional.of(Bytes.toString(row.getValue(Bytes.toBytes("info"), Bytes.toBytes("status"))));
        }
        catch (Exception e){
            // Checked HBase errors are rethrown unchecked, with the original exception kept as the
            // cause.
            throw new RuntimeException(e);
        }
    }
}
