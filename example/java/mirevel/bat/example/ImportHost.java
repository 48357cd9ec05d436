/*
 * Runs one ImportToDB import from key=value arguments and reports the outcome as an exit code. It
 * sorts the arguments into a JDBC URL, named SQL statements and component properties, and pushes
 * the services the component reads onto the Context in a fixed order. It then sets each property
 * through the matching setter, calls loadAfter, and stops with 1 if any configuration error was
 * recorded; otherwise it calls the import and commits. On every path the packet and each pushed
 * service are popped again in finally, before the connection closes.
 */
package mirevel.bat.example;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;

import mirevel.bat.atc.ImportToDB;
import mirevel.bat.atc.TdBatSeqNoService;
import mirevel.bat.atc.TdSeqNoFactory;
import mirevel.bat.parser.TdImport2DBParser;
import mirevel.context.Context;
import mirevel.engine.context.Err;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Msg;
import mirevel.engine.parser.TpelParser;
import mirevel.engine.tags.container.CTLTransaction;
import mirevel.engine.tags.db.Sql;
import mirevel.engine.tags.db.SqlContainer;
import mirevel.log.ILog;
import mirevel.log.TdLogger;
import mirevel.log.TdLoggerLevel;
import mirevel.util.ResourceLocator;

/**
 * Example host: does the engine's part to configure and call ImportToDB in one transaction.
 * Arguments are key=value: ImportToDB's properties, jdbc=URL and sql.NAME=SQL.
 */
public class ImportHost
{
    public static void main(String[] args) throws Exception
    {
        // The value returned by run becomes the process exit status; an exception from run ends
        // main before exit is reached.
        System.exit(run(new TdLogger(System.out, TdLoggerLevel.INFO), args));
    }

    /**
     * Returns 1 when the configuration kept errors, else 0 once the import is committed. A failed
     * import is rolled back to its last commit and its exception thrown.
     */
    public static int run(TdLogger log, String... args) throws Exception
    {
        // The error list is read through a static call to decide the result, so it is emptied
        // first. Otherwise an error left by an earlier run in the same JVM, as in the test class,
        // would make this run return 1.
        Err.getErrors().clear();
        String url = null;
        SqlContainer sqls = new SqlContainer();
        // A list keeps argument order and repeats, so a key given twice, such as formatFile,
        // reaches its setter twice.
        List<String[]> properties = new ArrayList<String[]>();
        for(String arg : args)
        {
            // The limit of 2 splits at the first '=' only, so jdbc=jdbc:h2:mem:x;DB_CLOSE_DELAY=-1
            // keeps the whole URL as its value. Every argument needs an '=': without one, pair has
            // a single element and reading pair[1], here or when properties are applied, throws.
            String[] pair = arg.split("=", 2);
            // A later jdbc argument replaces an earlier one; sql.addRow=... is stored under addRow
            // once the four-character prefix is dropped.
            if("jdbc".equals(pair[0])) url = pair[1];
            else if(pair[0].startsWith("sql.")) sqls.addSql(pair[0].substring(4), new Sql(pair[1]));
            else properties.add(pair);
        }
        CTLTransaction tran = new CTLTransaction();
        tran.putInstance(SqlContainer.class, sqls);
        // The connection closes after the inner finally has popped the services, on success and on
        // failure alike.
        try(Connection conn = DriverManager.getConnection(url))
        {
            // With auto-commit off, rows stay uncommitted until a commit, so the rollback below
            // undoes only the work done since the last commit.
            conn.setAutoCommit(false);
            // Insertion order fixes the push order. The keys are distinct types, so each service
            // is pushed once and popped once.
            Map<Class<?>, Object> services = new LinkedHashMap<Class<?>, Object>();
            services.put(ILog.class, log);
            services.put(ResourceLocator.class, new ResourceLocator(new File(".")));
            services.put(TpelParser.class, new TpelParser());
            services.put(TdBatSeqNoService.class, TdSeqNoFactory.getTranLevelSeqService());
            services.put(CTLTransaction.class, tran);
            services.put(Connection.class, conn);
            services.put(Msg.class, new Msg("ImportToDB-" + System.currentTimeMillis()));
            for(Map.Entry<Class<?>, Object> service : services.entrySet())
            {
                Context.pushInstance(service.getKey(), service.getValue());
            }
            Etf.push(DocumentHelper.createElement("etf"));
            try
            {
                new TdImport2DBParser().configParser();
                ImportToDB importer = new ImportToDB();
                for(String[] property : properties) setProperty(importer, property[0], property[1]);
                // Runs only after every property is set, so the component sees its whole
                // configuration. Errors recorded while setting or loading end the run here with 1,
                // before anything is imported.
                importer.loadAfter();
                if(!Err.getErrors().isEmpty()) return 1;
                importer.call();
                // Reached only when call returns normally; an exception from call skips the commit
                // and goes to the rollback.
                conn.commit();
                return 0;
            } catch (Exception e)
            {
                conn.rollback();
                // The same exception is rethrown, so a failed import is never reported as a return
                // code.
                throw e;
            } finally
            {
                Etf.pop();
                // Pops happen on the return 1 and return 0 paths too, so a later run in the same
                // JVM does not find this run's connection, transaction or packet.
                for(Class<?> type : services.keySet()) Context.popInstance(type);
            }
        }
    }

    // Through the component's own setter; a Supplier-typed one gets the value as a constant.
    private static void setProperty(ImportToDB importer, String key, String value) throws Exception
    {
        // For example, fileName gives setFileName. An empty key makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        // getMethods lists public methods, inherited ones included, in no fixed order. If several
        // one-argument methods share the name, whichever comes first is used.
        for(Method m : ImportToDB.class.getMethods())
        {
            if(m.getName().equals(setter) && m.getParameterTypes().length == 1)
            {
                // Only String and Supplier parameters fit, because any other parameter type is
                // handed the raw String, which invoke refuses with IllegalArgumentException.
                m.invoke(importer, Supplier.class.equals(m.getParameterTypes()[0]) ? Suppliers.ofInstance(value) : value);
                return;
            }
        }
        // Recorded instead of thrown, so every unknown key of one run is reported before run
        // returns 1.
        Err.addError("unknown argument [%s]", key);
    }
}
