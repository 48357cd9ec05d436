/*
 * Imports a data file into a database one line at a time. The setters run first, then loadAfter
 * merges the transactions from every format file into one container and picks the fixed or
 * delimited processor from type. call builds a TdBatRuntimeFile holding the target table or SQL
 * and the commit size. It pushes that file, the charset and a copy of the current Etf element on
 * the Context, then runs the processor. The processor counts the file's lines, and for each line
 * it sets the zero-based line number, pushes the line's content and runs the transaction named by
 * formatName through runTran.
 */
package mirevel.bat.atc;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.inject.Named;

import org.apache.commons.lang.math.NumberUtils;
import org.dom4j.Element;

import mirevel.bat.beans.TdBatContainer;
import mirevel.bat.beans.TdBatRuntimeFile;
import mirevel.bat.beans.TdBatTran;
import mirevel.context.Context;
import mirevel.engine.context.Err;
import mirevel.engine.context.Etf;
import mirevel.engine.context.IFileParser;
import mirevel.engine.context.Log;
import mirevel.engine.parser.TpelParser;
import mirevel.engine.tags.container.CTLTransaction;
import mirevel.engine.tags.db.SqlContainer;
import mirevel.log.ILog;
import mirevel.log.TdLogger;
import mirevel.log.TdLoggerLevel;
import mirevel.util.ResourceLocator;

@Named("ImportToDB")
public class ImportToDB implements Callable<Integer>,IFileParser
{

    /**
     * Fixed-format processor. Each line goes on the context as an InputStream of its bytes in
     * charset, and the transaction is looked up once before the loop.
     */
    class FixedFileProcessor implements Callable<Integer>
    {

        @Override
        public Integer call() throws Exception {
            // getFileLineNumber writes totalLineNumber into the runtime file that ImportToDB.call
            // pushed, so this processor only works inside that call. Its return value is not used
            // here.
            String filNam = fileName.get();
            File file = getDatFile(filNam);
            getFileLineNumber(file);
            LineNumberReader lnr=null;
            try
            {
                lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(file),charset));
                String content = null;
                TdBatTran tran = container.getTran(formatName.get()); 
                int curLineNumber = lnr.getLineNumber();
                while((content=lnr.readLine())!=null)
                {
                    if(Log.isInfoEnabled())
                    {
                        Log.info("开始解析[%s]的第[%d]行数据",filNam,curLineNumber+1);
                        if(Log.isDebugEnabled()) Log.debug("数据内容[%s]",content);
                    }
                    TdBatRuntimeFile runtimeFile = (TdBatRuntimeFile) Context.peekInstance(TdBatRuntimeFile.class);
                    // Set before the transaction runs, so the title, body and foot checks see the
                    // zero-based index of the line just read.
                    runtimeFile.curLineNumber = curLineNumber;
                    // Each line is pushed alone and popped in finally, so the unpack code reads
                    // only the current line's bytes, encoded with the configured charset.
                    Context.pushInstance(InputStream.class, new ByteArrayInputStream(content.getBytes(charset)));
                    try
                    {
                        runTran(tran);
                        // After line k is read the reader reports k+1, which becomes the index of
                        // the next line; after the first line it is 1.
                        curLineNumber = lnr.getLineNumber();
                    }
                    finally
                    {
                        Context.popInstance(InputStream.class);
                    }
                }
                return 0;
            }finally
            {
                if(lnr!=null) lnr.close();
            }
        }
        
    }
    
    /**
     * Delimited-format processor with the same loop as FixedFileProcessor, except that each line
     * goes on the Context as a StringReader of the decoded text and the transaction is looked up
     * again for every line.
     */
    class DeliFileProcessor implements Callable<Integer>
    {

        @Override
        public Integer call() throws Exception {
            String filNam = fileName.get();
            File file = getDatFile(filNam);
            getFileLineNumber(file);
            LineNumberReader lnr=null;
            try
            {
                lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(file),charset));
                String content = null;
                int curLineNumber = lnr.getLineNumber();
                while((content=lnr.readLine())!=null)
                {
                    if(Log.isInfoEnabled())
                    {
                        Log.info("开始解析[%s]的第[%d]行数据",filNam,curLineNumber+1);
                        if(Log.isDebugEnabled()) Log.debug("数据内容[%s]",content);
                    }
                    TdBatRuntimeFile runtimeFile = (TdBatRuntimeFile) Context.peekInstance(TdBatRuntimeFile.class);
                    runtimeFile.curLineNumber = curLineNumber;
                    Context.pushInstance(Reader.class, new StringReader(content));
                    try
                    {
                        TdBatTran tran = container.getTran(formatName.get());
                        runTran(tran);
                        curLineNumber = lnr.getLineNumber();
                    }
                    finally
                    {
                        Context.popInstance(Reader.class);
                    } 
                }
                return 0;
            }finally
            {
                if(lnr!=null) lnr.close();
            }
        }
        
    }
    
    /**
     * Name of the container's transaction that is run for every line; loadAfter reports an error
     * if it is unset.
     */
    private Supplier<String> formatName;
    
    /**
     * Path of the data file, resolved through the ResourceLocator on the Context when a processor
     * runs.
     */
    private Supplier<String> fileName;
    
    /**
     * Target table, used only when sqlCmd is not set.
     */
    private Supplier<String> tableName;
    
    /**
     * Key of an SQL statement in the SqlContainer of the current CTLTransaction; when it is set,
     * tableName is not read.
     */
    private Supplier<String> sqlCmd;
    
    /**
     * Number of rows between commits, parsed in call; an unset or non-numeric value gives 100.
     */
    private Supplier<String> maxCommitNumber;
    
    
    /**
     * The value "deli", in any letter case, selects DeliFileProcessor in loadAfter, and any other
     * value keeps the fixed processor, so setType has to run before loadAfter.
     */
    private Supplier<String> type = Suppliers.ofInstance("fixed");
    
    private boolean applyLogNoFlag=false;
    

    /**
     * Decodes the data file and, in fixed format, re-encodes each line into bytes; defaults to the
     * platform charset.
     */
    private Charset charset = Charset.defaultCharset();
    
    /**
     * Format file paths gathered by setFormatFile; because this is a HashSet, loadAfter visits
     * them in no set order.
     */
    private Set<String> files = Sets.newHashSet();
    
    /**
     * Transactions from all format files, keyed by name.
     */
    private TdBatContainer container= new TdBatContainer();
    
    private Callable<Integer> curRunnable= new FixedFileProcessor();
    
    
    @Override
    public Integer call() throws Exception {
        
        // A new runtime file on every call, so line counters and settings never carry over between
        // runs.
        TdBatRuntimeFile runtimeFile = new TdBatRuntimeFile();
        if(sqlCmd!=null)
        {
            // With sqlCmd set, the SQL comes from the SqlContainer of the CTLTransaction on the
            // Context; if that container is absent, runtimeFile.sql stays null.
            CTLTransaction tran = (CTLTransaction) Context.peekInstance(CTLTransaction.class);
            if(tran==null) Log.error("当前交易不是XML版本的交易!非XML版本CTL交易不允许使用 sqlCmd这个参数!");
            SqlContainer sqlContainer = (SqlContainer) tran.getInstance(SqlContainer.class);
            if(sqlContainer != null)
            {
                runtimeFile.sql=sqlContainer.getSql(sqlCmd.get());
            }
            
        }else
        {
            runtimeFile.tblName = tableName.get();
        }
        
        // NumberUtils.toInt returns the default for null or unparsable text, so "500" gives 500
        // while "abc" or an unset supplier gives 100.
        runtimeFile.maxCommitNum = NumberUtils.toInt(maxCommitNumber==null?null:maxCommitNumber.get(),100);
        //保存当前包
        Element oldEtf = Etf.peek();
        // The transactions run against a dom4j deep copy that is pushed above the current element
        // and popped in finally.
        Etf.push(oldEtf.createCopy());
        // The processor and the sections read the charset and the runtime file from here. All
        // three pushes are undone in finally, even when the processor throws.
        Context.pushInstance(Charset.class, charset);
        Context.pushInstance(TdBatRuntimeFile.class, runtimeFile);
        try {
            return curRunnable.call();
        } finally {
            Etf.pop();
            Context.popInstance(Charset.class);
            Context.popInstance(TdBatRuntimeFile.class);
        }
    }

    private File getDatFile(String path)
    {
        return ((ResourceLocator)Context.getInstance(ResourceLocator.class)).getFile(path);
    }

    public void setFormatName(Supplier<String> formatName) {
        this.formatName = formatName;
    }

    /**
     * Only the exact string "1" sets the flag; null or any other text clears it.
     */
    public void setApplyLogNoFlag(String applyLogNoFlag) {
        this.applyLogNoFlag = "1".equals(applyLogNoFlag);
    }

    public void setTableName(Supplier<String> tableName) {
        this.tableName = tableName;
    }
    
    /**
     * Each format file may be named once; a repeat is reported through Err.addError and is not
     * added again.
     */
    public void setFormatFile(String file)
    {
        if(!this.files.add(file))
        {
            Err.addError("ImportToDB 重复的file参数[%s]",file);
        }
    }

    public void setFileName(Supplier<String> fileName) {
        this.fileName = fileName;
    }

    public void setMaxCommitNumber(Supplier<String> maxCommitNumber) {
        this.maxCommitNumber = maxCommitNumber;
    }
    
    public void setSqlCmd(Supplier<String> sqlCmd)
    {
        this.sqlCmd=sqlCmd;
    }

    /**
     * Runs after all setters. It checks formatName, chooses the processor from type, then parses
     * each format file with the TpelParser on the Context and merges the transactions into
     * container. A name defined in two files keeps the one merged last.
     */
    public void loadAfter()
    {
        if(this.formatName==null)
        {
            Err.addError("格式处理单元formatName不允许为空");
        }
        if("deli".equalsIgnoreCase(type.get()))
        {
            this.curRunnable = new DeliFileProcessor();
        }
        TpelParser parser = (TpelParser)Context.getInstance(TpelParser.class);
        for(String file:files)
        {
            Supplier<TdBatContainer> supplier = parser.getSupplier(TdBatContainer.class, file);
            container.addBatTran(supplier.get());
        }
    }

    /**
     * Runs one transaction under its own log level if it has one, with the transaction pushed on
     * the Context. The previous logger level is restored and the transaction popped even when run
     * throws.
     */
    private void runTran(TdBatTran tran)
    {
        TdLogger log = (TdLogger) Context.getInstance(ILog.class);
        TdLoggerLevel level = log.getLevel();
        String log_level = tran.getLog_level();
        if(log_level!=null) log.setLogLevel(log_level);
        Context.pushInstance(TdBatTran.class,tran);
        try {
            tran.run();
        } finally {
            log.setLogLevel(level.toString());
            Context.popInstance(TdBatTran.class);
        }
    }
    
    /**
     * Counts the lines by reading to the end, stores the count as totalLineNumber on the runtime
     * file and returns it. On an IOException it logs and returns -2, leaving totalLineNumber
     * unchanged.
     */
    private int getFileLineNumber(File file)
    {
        LineNumberReader lnr=null;
        try
        {
            lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(file)));
            while(lnr.readLine()!=null) { }
            int i = lnr.getLineNumber();
            ((TdBatRuntimeFile)Context.peekInstance(TdBatRuntimeFile.class)).totalLineNumber=i;
            return i;
        } catch (IOException e)
        {
            Log.error(e, "读取文件行数时出错");
            return -2;
        }finally
        {
            if(lnr!=null)
            {
                try {
                    lnr.close();
                } catch (IOException e) {
                   
                }
            }
        }
    }

    public void setType(Supplier<String> type) {
        this.type = type;
    }

    /**
     * Charset.forName throws for an unknown or malformed charset name.
     */
    public void setCharset(String charset) {
        this.charset = Charset.forName(charset);
    }

}
