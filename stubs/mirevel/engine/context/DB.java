// Stand-in for the engine: SQL on the Connection on the Context; #{Name} binds packet field Name.
package mirevel.engine.context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mirevel.context.Context;

public class DB
{
    private static final Pattern FIELD = Pattern.compile("#\\{([^}]+)\\}");

    private static Connection connection()
    {
        return (Connection) Context.getInstance(Connection.class);
    }

    public static int execUpdate(String sql) throws SQLException
    {
        List<String> values = new ArrayList<String>();
        StringBuffer text = new StringBuffer();
        Matcher m = FIELD.matcher(sql);
        while(m.find())
        {
            values.add(Etf.getChildValue(m.group(1)));
            m.appendReplacement(text, "?");
        }
        m.appendTail(text);
        try(PreparedStatement ps = connection().prepareStatement(text.toString()))
        {
            for(int i = 0; i < values.size(); i++) ps.setString(i + 1, values.get(i));
            return ps.executeUpdate();
        }
    }

    public static void commit() throws SQLException
    {
        connection().commit();
    }
}
