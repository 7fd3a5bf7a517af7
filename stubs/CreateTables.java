// Provisions the local HBase: namespace BG_COGNITIVE, tables processing and BG_COGNITIVE:processing.
import org.apache.hadoop.hbase.*;
import org.apache.hadoop.hbase.client.*;

public class CreateTables {

    public static void main(final String[] args) throws Exception {
        final var conf = HBaseConfiguration.create();
        conf.setInt("hbase.client.retries.number", 1);
        for (int attempt = 1; ; attempt++) {
            try (var admin = ConnectionFactory.createConnection(conf).getAdmin()) {
                if (!admin.tableExists(TableName.valueOf("BG_COGNITIVE:processing"))) {
                    admin.createNamespace(NamespaceDescriptor.create("BG_COGNITIVE").build());
                }
                for (final var table : new String[] {"processing", "BG_COGNITIVE:processing"}) {
                    if (!admin.tableExists(TableName.valueOf(table))) {
                        admin.createTable(TableDescriptorBuilder.newBuilder(TableName.valueOf(table))
                                .setColumnFamily(ColumnFamilyDescriptorBuilder.of("info")).build());
                    }
                }
                return;
            }
            catch (Exception e) {
                if (attempt == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }
}
