/*
 * Mutable per-file state that ImportToDB.call pushes on the Context. The processors, transactions
 * and sections read and update it while lines are handled. Line numbers are zero-based.
 */
package mirevel.bat.beans;

import mirevel.engine.tags.db.Sql;

public class TdBatRuntimeFile
{
    public int curLineNumber;
    public int maxCommitNum;
    
    public int totalLineNumber;
    
    public boolean ignoreBlankLineFlag=false;
    
    public boolean ignoreDupRecordFlag=false;
    
    public boolean applyLogno=false;
    
    public boolean statFlag=false;
    public boolean sqnFlag=false;
    
    public long sqnNo=0;
    
    //忽略
    public int ignoreStartLineNumber=0;
    /**
     * Count of trailing lines kept out of the body; it also places the foot line at
     * totalLineNumber minus this value.
     */
    public int ignoreEndLineNumber=0;
    
    public String tblName=null;
    
    //序列号名称
    public String sqnNam=null;
    
    public Sql sql=null;

    public boolean ignoreErrRecordFlag=false;
    
    
}
