/*
 * A named batch transaction whose child Runnables run in order for every line of the data file.
 * Before the children run, its settings are copied onto the TdBatRuntimeFile on the Context, where
 * the sections read them. These settings are sequence numbering, the statistics flag and the
 * leading and trailing ignore counts. Title, foot and ignore signals thrown by a child end only
 * that child, so the next child still sees the same line. Any other exception leaves the loop and
 * reaches the caller.
 */
package mirevel.bat.beans;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.math.NumberUtils;

import mirevel.bat.atc.TdBatSeqNoService;
import mirevel.context.Context;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.log.ILog;
import mirevel.log.TdLogger;

public class TdBatTran implements Runnable
{
    private String name;
    private String desc; 
    /**
     * Level that ImportToDB.runTran applies while this transaction runs; null keeps the current
     * level.
     */
    private String log_level;
    
    private int begin_ignore_line = 0;
    private int end_ignore_line = 0;
    private boolean sqn_flag =false;
    
    private boolean stat_flag =false;
    
    /**
     * Name of the Etf child node that receives each sequence number.
     */
    private String sqn_node_name = "SeqNo";
    
    private List<Runnable> childs = Lists.newArrayList();
    protected void runChild()
    { 
        
        ((TdBatRuntimeFile)Context.peekInstance(TdBatRuntimeFile.class)).sqnFlag=this.sqn_flag;
        if(((TdBatRuntimeFile)Context.peekInstance(TdBatRuntimeFile.class)).sqnFlag)
        {
            ((TdBatRuntimeFile) Context
                    .peekInstance(TdBatRuntimeFile.class)).sqnNam = this.sqn_node_name;
        }
        ((TdBatRuntimeFile)Context.peekInstance(TdBatRuntimeFile.class)).statFlag=this.stat_flag;
        ((TdBatRuntimeFile)Context.peekInstance(TdBatRuntimeFile.class)).ignoreStartLineNumber = this.begin_ignore_line;
        ((TdBatRuntimeFile)Context.peekInstance(TdBatRuntimeFile.class)).ignoreEndLineNumber = this.end_ignore_line;
        
        
        for(Runnable r:childs)
        {
            // A number is drawn before every child, not once per line. With three children, each
            // line uses three numbers, even when a child does nothing on that line. A
            // TdBatSeqNoService must then be on the Context.
            if(((TdBatRuntimeFile) Context
                    .peekInstance(TdBatRuntimeFile.class)).sqnFlag)
            {
               long curNo = ((TdBatSeqNoService) Context
                        .peekInstance(TdBatSeqNoService.class)).getSeqNo();
               Etf.setChildValue(((TdBatRuntimeFile) Context
                       .peekInstance(TdBatRuntimeFile.class)).sqnNam,
                       String.valueOf(curNo));
               Log.info("当前顺序号[%d]", curNo);
            }
            try
            {
                // Both catches go on to the next child; only the ignore case logs the line, using
                // its one-based number.
                r.run();
            }catch(TdFmtTitleException | TdFmtFootException e) // 标题或尾部异常，忽略，处理下一个
            {
                continue;
            }catch(TdFmtIgnoreException e)
            {
                Log.info("忽略文件第[%d]行数据",((TdBatRuntimeFile) Context
                        .peekInstance(TdBatRuntimeFile.class)).curLineNumber+1);
            }
        }
    }
    
    public void addChild(Runnable r)
    {
        childs.add(r);
    }


   
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getLog_level() {
        return log_level;
    }
    public void setLog_level(String log_level) {
        this.log_level = log_level;
    }
    

    //设置执行交易的日志级别
    public void setMsgLogLevel()
    {
        // Sets the level without restoring it later; ImportToDB.runTran does its own save and
        // restore instead.
        if(log_level != null)
        {
            TdLogger logger=(TdLogger) Context.getInstance(ILog.class);
            logger.setLogLevel(log_level);
        }
    }
    
    
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void run() {
        runChild();
    }

    public void setStat_flag(String stat_flag) {
        // Only the exact text "true" enables the flag; "TRUE" or null leave it false.
        this.stat_flag = "true".equals(stat_flag);
    }

    public void setBegin_ignore_line(String begin_ignore_line) {
        // Null or non-numeric text gives 0, so "x" gives 0 and "2" gives 2.
        this.begin_ignore_line = NumberUtils.toInt(begin_ignore_line, 0);
    }

    public void setEnd_ignore_line(String end_ignore_line) {
        this.end_ignore_line = NumberUtils.toInt(end_ignore_line,0);
    }

    public void setSqn_flag(String sqn_flag) {
        this.sqn_flag = "true".equals(sqn_flag);
    }

    public void setSqn_node_name(String sqn_node_name) {
        this.sqn_node_name = sqn_node_name;
    }





    public void setChilds(List<Runnable> childs) {
        // Keeps the given list object itself, so later changes to that list change which children
        // run.
        this.childs = childs;
    }
}
