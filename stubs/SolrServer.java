// Runs Solr on http://localhost:8983/solr with the home in args[0] (core "documents").
import org.apache.solr.client.solrj.embedded.JettySolrRunner;

public class SolrServer {

    public static void main(final String[] args) throws Exception {
        new JettySolrRunner(args[0], "/solr", 8983).start();
    }
}
