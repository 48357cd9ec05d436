/*
 * Handles one data line as the body. It skips lines in the leading or trailing ignore ranges by
 * throwing the shared TdFmtIgnoreException. For any other line it runs its child items, then
 * writes the row either through TdAtcLib.insertTable on the runtime file's table name or through
 * the Sql statement when one is set. It commits whenever the line index is a multiple of
 * maxCommitNum. SQL errors are logged with the message id and rethrown unchecked.
 */
package mirevel.bat.beans;

import com.google.common.base.Throwables;

import java.sql.SQLException;

import mirevel.atc.common.TdAtcLib;
import mirevel.context.Context;
import mirevel.engine.context.DB;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;
import mirevel.engine.tags.Unpack;
import mirevel.engine.tags.db.Sql;

public class TdBatBody extends TdBatItemContainer {
    
    /**
     * One shared instance is thrown for every skipped line; TdBatTran catches it, logs the line
     * and goes on with its next child.
     */
    private static final TdFmtIgnoreException e = new TdFmtIgnoreException();

    public TdBatBody(Unpack p) {
        super(p);
    }

    @Override
    public void run() {
        
        TdBatRuntimeFile file = (TdBatRuntimeFile) Context
                .peekInstance(TdBatRuntimeFile.class);

        // curLineNumber is zero-based, so with ignoreStartLineNumber 1 only line 0 is skipped.
        if (file.ignoreStartLineNumber > file.curLineNumber){
            throw e; //如果未到指定的有效行数
        }

        // With 10 lines and ignoreEndLineNumber 2, lines 8 and 9 are skipped.
        if(file.ignoreEndLineNumber + file.curLineNumber>=file.totalLineNumber)
        {
            throw e;
        }
        
        super.run();
        int commitNum = file.maxCommitNum;
        int curNum=file.curLineNumber;
        Sql sql = file.sql; // 直接使用可能存在的SQL语句引用
        if(sql==null)
        {
            try {
                String tableName = file.tblName;
                // Result 0 means the row was inserted. Result 1 is handled as a duplicate and any
                // other value as an error; each is either skipped through the ignore exception or
                // failed with a RuntimeException, depending on its flag.
                int ret = TdAtcLib.insertTable(tableName);
                if (ret != 0) {
                    if (ret == 1) {
                        // 判断是否是重复
                        if (file.ignoreDupRecordFlag)
                            throw e;
                        else
                            throw new RuntimeException();
                    } else {
                        if (file.ignoreErrRecordFlag)
                            throw e;
                        else
                            throw new RuntimeException();
                    }
                }
            } catch (SQLException e) {
                Log.error(e, "[%s] 插入数据库表出错!", Msg.getMessageId() );
                throw Throwables.propagate(e);
            }
        } else{
            String sqlcmd = sql.get();
            Log.info("执行SQL语句[%s]", sqlcmd);
            try {
                DB.execUpdate(sqlcmd);
            } catch (SQLException e) {
                Log.error(e, "[%s] 插入数据库表出错!", Msg.getMessageId() );
                throw Throwables.propagate(e);
            }
        }
        //判断是否达到最大提交数目
        if (((curNum)%commitNum) == 0)
        {
            try {
                DB.commit();
            } catch (SQLException e) {
                Log.error(e, "[%s]提交数据库事务出错!", Msg.getMessageId());
                throw Throwables.propagate(e);
            }
        }

    }
}
