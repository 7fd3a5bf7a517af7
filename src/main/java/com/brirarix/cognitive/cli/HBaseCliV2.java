/*
 * Standalone smoke test that logs in with Kerberos from a keytab and connects to HBase using
 * settings written directly in the code; it reads no config file. It then round-trips one row: it
 * writes QUEUED into info:status under a fresh random row key in the namespaced processing table,
 * reads the same cell back and prints it. main hands the logged-in user to ConnectionFactory, so
 * HBase calls authenticate as that keytab identity.
 */
package com.brirarix.cognitive.cli;

import com.brirarix.cognitive.db.HBaseConfig;

import java.util.Optional;
import java.util.UUID;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.security.User;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.security.UserGroupInformation;

public class HBaseCliV2 {

    private static HBaseConfig hBaseConfig;
    private static Connection connection;

    /**
     * The part before the colon is the HBase namespace, and the part after it is the table.
     */
    private static final TableName tableName = TableName.valueOf("BG_COGNITIVE:processing");

    public static void main(String[] args) throws Exception {

        // Turns on the JDK's Kerberos debug output for the login below.
        System.setProperty("sun.security.krb5.debug", "true");

        Configuration conf = HBaseConfiguration.create();

        conf.set("hbase.zookeeper.quorum","zk1.cluster.example,zk2.cluster.example,zk3.cluster.example");
        conf.set("hbase.zookeeper.property.clientPort","63501");
        // Two retries and a 5000 ms RPC timeout make an unreachable cluster fail quickly instead
        // of waiting through the default retry count.
        conf.setInt("hbase.client.retries.number", 2);
        conf.setInt("hbase.rpc.timeout", 5000);
        // This SASL protection level authenticates callers but neither integrity-protects nor
        // encrypts the traffic.
        conf.set("hbase.rpc.protection", "authentication");
        conf.set("hbase.cluster.distributed", "true");
        conf.set("hadoop.security.authentication", "kerberos");
        conf.set("hbase.security.authentication", "kerberos");
        // _HOST is replaced with each server's hostname when the client checks the server
        // principal.
        conf.set("hbase.master.kerberos.principal","hbase/_HOST@CORP.EXAMPLE");
        conf.set("hbase.regionserver.kerberos.principal","hbase/_HOST@CORP.EXAMPLE");
        conf.set("debug", "true");

        // args: principal, keytab path
        UserGroupInformation.setConfiguration(conf);
        // setConfiguration must come first so that the login runs in Kerberos mode. With fewer
        // than two arguments, this line throws ArrayIndexOutOfBoundsException.
        UserGroupInformation ugi = UserGroupInformation.loginUserFromKeytabAndReturnUGI(args[0],args[1]);
        ugi.reloginFromKeytab();


        System.out.println("Creating Connection to HBase : " );

        // User.create wraps the logged-in UGI, so HBase RPCs run as that principal rather than as
        // the process's default user.
        final Connection connection = ConnectionFactory.createConnection(conf, User.create(ugi));
        // A random UUID gives a new row on each run, so the value read back comes from this run's
        // write. Nothing is printed when the read comes back empty.
        writeAndReadStatus(connection, UUID.randomUUID()).ifPresent(s -> System.out.println(s));

    }

    /**
     * Write the status of a document processing and read it back
     */
    public static Optional<String> writeAndReadStatus(final Connection connection, final UUID id){
        try {
            final Table table = connection.getTable(tableName);
            // The same UUID string serves as the row key for both the Put and the Get.
            final Put mutation = new Put(Bytes.toBytes(id.toString()));
            mutation.addColumn(Bytes.toBytes("info"), Bytes.toBytes("status"), Bytes.toBytes("QUEUED"));
            table.put(mutation);

            final Get get = new Get(Bytes.toBytes(id.toString()));
            get.addColumn(Bytes.toBytes("info"), Bytes.toBytes("status"));

            Result row = table.get(get);

            // advance() returns false when the Result has no cells.
            if(!row.advance()) {
                return Optional.empty();
            }

            return Optional.of(Bytes.toString(row.getValue(Bytes.toBytes("info"), Bytes.toBytes("status"))));

        }
        catch (Exception e){
            // Checked HBase errors are rethrown unchecked, with the cause attached.
            throw new RuntimeException(e);
        }
    }

}
