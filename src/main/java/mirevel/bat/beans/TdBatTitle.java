/*
 * Runs its children only on the line whose zero-based index equals ignoreStartLineNumber, the
 * first line after the skipped lead. It then throws the shared TdFmtTitleException so TdBatTran
 * goes on with its next child. On any other line it does nothing.
 */
package mirevel.bat.beans;

import mirevel.context.Context;
import mirevel.engine.context.Log;
import mirevel.engine.tags.Unpack;

public class TdBatTitle extends TdBatItemContainer
{
    
    private static final TdFmtTitleException e = new TdFmtTitleException();

    public void run()
    {
        TdBatRuntimeFile file=(TdBatRuntimeFile)  Context.peekInstance(TdBatRuntimeFile.class);
        if(file.curLineNumber == file.ignoreStartLineNumber)
        {
            Log.info("开始解析title部分,文件行号[%d]",file.curLineNumber);
            //使用父容器的执行方法
            super.run();
            //处理完成
            Log.info("title部分解析完成");
            throw e;
        }
    }

    public TdBatTitle(Unpack p) {
        super(p);
    }

}
