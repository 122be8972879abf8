package lansavan.cd.sdk.sqlite;

/**
 * dict_key is UNIQUE, so a key has at most one row.
 */
public class SqliteDefine {
    /**
     * Run every time the store opens, so it must leave an existing table alone.
     */
    public static final String kTableInitSql =
            "CREATE TABLE IF NOT EXISTS guards (dict_key TEXT UNIQUE, dict_value TEXT)";
}
