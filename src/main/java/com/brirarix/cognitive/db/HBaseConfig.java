package com.brirarix.cognitive.db;

import java.util.Map;

/** HBase client properties and the Kerberos login ("principal" and "keytab"; principal "" = none). */
public class HBaseConfig {

    private Map<String, String> connection;
    private Kerberos kerberos;

    public Map<String, String> getConnection() {
        return connection;
    }

    public Kerberos getKerberos() {
        return kerberos;
    }

    public static class Kerberos {

        private Map<String, String> login;

        public Map<String, String> getLogin() {
            return login;
        }
    }
}
