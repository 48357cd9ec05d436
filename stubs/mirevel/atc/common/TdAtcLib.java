// Stand-in for the engine: inserts the packet into a table, one value per matching column.
package mirevel.atc.common;

import com.google.common.base.Joiner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;

import mirevel.context.Context;
import mirevel.engine.context.Etf;

public class TdAtcLib
{
    /**
     * Returns 0, or 1 when the row is refused as a duplicate key (SQLState class 23).
     */
    public static int insertTable(String tableName) throws SQLException
    {
        Connection conn = (Connection) Context.getInstance(Connection.class);
        List<String> columns = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        try(Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT * FROM " + tableName + " WHERE 1=0"))
        {
            ResultSetMetaData md = rs.getMetaData();
            for(int i = 1; i <= md.getColumnCount(); i++)
            {
                for(Element field : Etf.peek().elements())
                {
                    if(field.getName().equalsIgnoreCase(md.getColumnName(i)))
                    {
                        columns.add(md.getColumnName(i));
                        values.add(field.getText());
                        break;
                    }
                }
            }
        }
        String sql = "INSERT INTO " + tableName + " (" + Joiner.on(',').join(columns) + ") VALUES ("
                + Joiner.on(',').join(Collections.nCopies(columns.size(), "?")) + ")";
        try(PreparedStatement ps = conn.prepareStatement(sql))
        {
            for(int i = 0; i < values.size(); i++) ps.setString(i + 1, values.get(i));
            ps.executeUpdate();
            return 0;
        } catch (SQLException e)
        {
            if(e.getSQLState() != null && e.getSQLState().startsWith("23")) return 1;
            throw e;
        }
    }
}
