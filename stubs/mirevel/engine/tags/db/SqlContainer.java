// Stand-in for the engine: a transaction's SQL statements by name.
package mirevel.engine.tags.db;

import java.util.HashMap;
import java.util.Map;

public class SqlContainer
{
    private final Map<String, Sql> sqls = new HashMap<String, Sql>();

    public void addSql(String name, Sql sql)
    {
        sqls.put(name, sql);
    }

    public Sql getSql(String name)
    {
        return sqls.get(name);
    }
}
