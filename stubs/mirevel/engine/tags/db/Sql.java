// Stand-in for the engine: a named SQL statement of a transaction.
package mirevel.engine.tags.db;

public class Sql
{
    private final String text;

    public Sql(String text)
    {
        this.text = text;
    }

    public String get()
    {
        return text;
    }
}
