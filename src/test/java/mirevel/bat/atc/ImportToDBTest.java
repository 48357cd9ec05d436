/*
 * Drives whole imports through ImportHost.run against an in-memory H2 database and checks the
 * IMPORT_ROW table by reading it back ordered by ID. The URL carries the test method's name, so
 * each test has its own database, and DB_CLOSE_DELAY=-1 keeps that database alive after the host
 * closes its connection so rows can still read it. INIT runs example/schema.sql whenever a
 * connection opens. All runs of one test log into one in-memory buffer, which the tests search for
 * expected messages.
 */
package mirevel.bat.atc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Joiner;
import com.google.common.collect.ObjectArrays;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import mirevel.bat.example.ImportHost;
import mirevel.log.TdLogger;
import mirevel.log.TdLoggerLevel;

/**
 * Runs ImportToDB through the example host and reads the table back.
 */
public class ImportToDBTest
{
    @Rule
    public TestName test = new TestName();

    /**
     * JUnit creates a new instance for each test method, so the buffer holds only the current
     * test's log.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private TdLogger log;

    private String url()
    {
        // For example, the test delimitedImport uses jdbc:h2:mem:delimitedImport, and each of its
        // runs and reads opens that same database.
        return "jdbc:h2:mem:" + test.getMethodName() + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'example/schema.sql'";
    }

    private int run(String... args) throws Exception
    {
        // A new logger for each run, starting at INFO, so a level changed during one run does not
        // carry into the next. The field keeps the last run's logger for later checks.
        log = new TdLogger(new PrintStream(out, true, "UTF-8"), TdLoggerLevel.INFO);
        // The jdbc argument goes first; a jdbc= argument inside args would replace it, because the
        // host keeps the last one.
        return ImportHost.run(log, ObjectArrays.concat("jdbc=" + url(), args));
    }

    private List<String> rows(String columns) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        try(Connection c = DriverManager.getConnection(url());
            ResultSet rs = c.createStatement().executeQuery("SELECT " + columns + " FROM IMPORT_ROW ORDER BY ID"))
        {
            while(rs.next())
            {
                List<String> row = new ArrayList<String>();
                for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.add(rs.getString(i));
                // Each row becomes its column values joined by spaces, with SQL NULL written as
                // null, for example 00003 CID null.
                rows.add(Joiner.on(' ').useForNull("null").join(row));
            }
        }
        return rows;
    }

    private static String write(String name, String charset, String... lines) throws Exception
    {
        // Relative to the working directory. The target folder must already exist, and an existing
        // file of the same name is overwritten.
        File file = new File("target", name);
        // Lines are joined with \n, end with a trailing newline and are encoded in the given
        // charset, so GBK gives each Chinese character two bytes.
        Files.write(file.toPath(), (Joiner.on('\n').join(lines) + "\n").getBytes(charset));
        return file.getPath();
    }

    @Test
    public void fixedImportTakesHeaderFieldAndSeqNoButNoHeaderOrTrailerRow() throws Exception
    {
        assertEquals(0, run("formatFile=example/batconfig.xml", "formatName=FIXED", "fileName=example/fixed.txt",
                "tableName=IMPORT_ROW"));
        assertEquals(asList("00001 ALICE 120.50 20261217 1", "00002 BOB 88.00 20261217 2",
                "00003 CAROL 1000.00 20261217 3"), rows("ID, NAME, AMOUNT, BATCHDATE, SEQNO"));
    }

    @Test
    public void linesBeforeHeadAndAfterEndAreSkippedWithProcessFromSecondFormatFile() throws Exception
    {
        String format = write("skip.xml", "UTF-8",
                "<batconfig><process name=\"SKIP\" begin_ignore_line=\"1\" end_ignore_line=\"2\"><unpack>",
                "<head><item name=\"BatchDate\" length=\"8\"/></head><end><item name=\"Total\" length=\"1\"/></end>",
                "<data><item name=\"Id\" length=\"5\"/><item name=\"Name\" length=\"3\"/></data></unpack></process>",
                "<process name=\"BARE\" begin_ignore_line=\"1\" end_ignore_line=\"1\"><unpack deli=\"|\"><data>",
                "<item name=\"Id\"/><item name=\"Name\"/></data></unpack></process></batconfig>");
        // Data lines are fixed width: 00001ANN splits into Id 00001 (five characters) and Name ANN
        // (three).
        String data = write("skip.txt", "UTF-8", "before", "20261219", "00001ANN", "00002BEN", "2", "after");
        // The format file is given twice with different paths, and the SKIP process exists only in
        // the second.
        assertEquals(0, run("formatFile=example/batconfig.xml", "formatFile=" + format, "formatName=SKIP",
                "fileName=" + data, "tableName=IMPORT_ROW"));
        // BARE has no head section, so its rows get no batch date, and CID and DAN come back with
        // BATCHDATE null.
        String bare = write("bare.txt", "UTF-8", "before", "00003|CID", "00004|DAN", "after");
        // Same test, same database, so these rows join the two from the first run and four are
        // expected.
        assertEquals(0, run("formatFile=" + format, "formatName=BARE", "type=deli", "fileName=" + bare, "tableName=IMPORT_ROW"));
        assertEquals(asList("00001 ANN 20261219", "00002 BEN 20261219", "00003 CID null", "00004 DAN null"),
                rows("ID, NAME, BATCHDATE"));
    }

    @Test
    public void delimitedImport() throws Exception
    {
        assertEquals(0, run("formatFile=example/batconfig.xml", "formatName=DELI", "type=deli",
                "fileName=example/deli.txt", "tableName=IMPORT_ROW"));
        assertEquals(asList("00001 ALICE 120.50 20261218", "00002 BOB 88.00 20261218", "00003 CAROL 1000.00 20261218"),
                rows("ID, NAME, AMOUNT, BATCHDATE"));
    }

    @Test
    public void namedSqlRunsInsteadOfInsert() throws Exception
    {
        // No tableName is given. The named statement writes the literal SQL into BATCHDATE, so
        // that column shows which path inserted each row.
        assertEquals(0, run("formatFile=example/batconfig.xml", "formatName=FIXED", "fileName=example/fixed.txt",
                "sqlCmd=addRow", "sql.addRow=INSERT INTO IMPORT_ROW(ID, NAME, BATCHDATE) VALUES(#{Id}, #{Name}, 'SQL')"));
        assertEquals(asList("00001 ALICE SQL", "00002 BOB SQL", "00003 CAROL SQL"), rows("ID, NAME, BATCHDATE"));
    }

    @Test
    public void fixedFieldsAreMeasuredInFileCharset() throws Exception
    {
        // In GBK each of the two Chinese characters is two bytes. If widths were counted in
        // characters, the fields after the name would shift.
        String data = write("gbk.txt", "GBK", "20261220", "00001张三            9.50", "1");
        assertEquals(0, run("formatFile=example/batconfig.xml", "formatName=FIXED", "fileName=" + data,
                "tableName=IMPORT_ROW", "charset=GBK"));
        assertEquals(asList("00001 张三 9.50"), rows("ID, NAME, AMOUNT"));
    }

    @Test
    public void configurationMistakesStopBeforeTheImport() throws Exception
    {
        // The first run lacks formatName; the second names the same format file twice. Both must
        // stop at configuration and return 1.
        assertEquals(1, run("formatFile=example/batconfig.xml", "fileName=example/fixed.txt", "tableName=IMPORT_ROW"));
        assertEquals(1, run("formatFile=example/batconfig.xml", "formatFile=example/batconfig.xml", "formatName=FIXED",
                "fileName=example/fixed.txt", "tableName=IMPORT_ROW"));
        // The buffer holds both runs' logs, one message from each run: the empty-formatName error
        // and the repeated-file error.
        String text = out.toString("UTF-8");
        assertTrue(text.contains("formatName不允许为空"));
        assertTrue(text.contains("重复的file参数[example/batconfig.xml]"));
        // An empty table shows that neither run reached the import.
        assertEquals(0, rows("ID").size());
    }

    @Test
    public void duplicateKeyStopsImportAndKeepsCommittedRows() throws Exception
    {
        // The fourth data line repeats Id 00002. With maxCommitNumber=2, rows 00001 and 00002 are
        // committed together, 00003 is inserted but not yet committed, and the duplicate makes run
        // throw; the rollback removes 00003, leaving two rows.
        String data = write("dup.txt", "UTF-8", "20261221", "00001|A|1", "00002|B|2", "00003|C|3", "00002|D|4", "00005|E|5", "5");
        try
        {
            // The return value is not read; only the exception is expected.
            run("formatFile=example/batconfig.xml", "formatName=DELI", "type=deli", "fileName=" + data,
                    "tableName=IMPORT_ROW", "maxCommitNumber=2");
            fail("duplicate key accepted");
        } catch (RuntimeException expected)
        {
        }
        assertEquals(asList("00001", "00002"), rows("ID"));
    }

    @Test
    public void processLogLevelHoldsOnlyWhileItsLinesRun() throws Exception
    {
        String format = write("quiet.xml", "UTF-8", "<batconfig><process name=\"QUIET\" log_level=\"error\" sqn_flag=\"true\">",
                "<unpack deli=\"|\"><data><item name=\"Id\"/></data></unpack></process></batconfig>");
        String data = write("quiet.txt", "UTF-8", "00001", "00001");
        try
        {
            run("formatFile=" + format, "formatName=QUIET", "type=deli", "fileName=" + data, "tableName=IMPORT_ROW");
            fail("duplicate key accepted");
        } catch (RuntimeException expected)
        {
        }
        // The last run's logger is back at INFO even though the run ended with an exception.
        assertEquals(TdLoggerLevel.INFO, log.getLevel());
        String text = out.toString("UTF-8");
        // The message naming line [2] must appear, but the message about the current sequence
        // number must not.
        assertTrue(text.contains("的第[2]行数据"));
        assertFalse(text.contains("当前顺序号"));
    }

    @Test
    public void seqNoServices()
    {
        TdBatSeqNoService app = TdSeqNoFactory.getAppLevelSeqService();
        // These five calls take 0 to 4.
        for(int i = 0; i < 5; i++) app.getSeqNo();
        // getSeqNo(3) returns 5 and takes 5, 6 and 7, so the next single call gives 8.
        assertEquals(5, app.getSeqNo(3));
        assertEquals(8, app.getSeqNo());
        TdBatSeqNoService tran = TdSeqNoFactory.getTranLevelSeqService();
        // A transaction-level service from the factory starts at 0 even after the app-level calls
        // above.
        assertEquals(0, tran.getSeqNo());
        assertEquals(1, tran.getSeqNo());
        // Returns 2 and takes 2, 3 and 4, so the next call gives 5.
        assertEquals(2, tran.getSeqNo(3));
        assertEquals(5, tran.getSeqNo());
    }
}
