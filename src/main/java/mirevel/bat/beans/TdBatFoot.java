package mirevel.bat.beans;

import mirevel.context.Context;
import mirevel.engine.context.Log;
import mirevel.engine.tags.Unpack;

public class TdBatFoot extends TdBatItemContainer {

    private static final TdFmtFootException e = new TdFmtFootException();

    @Override
    public void run() {

        TdBatRuntimeFile file = (TdBatRuntimeFile) Context
                .peekInstance(TdBatRuntimeFile.class);

        // Runs only on the line whose zero-based number equals totalLineNumber minus
        // ignoreEndLineNumber, e.g. line 8 of 10 with ignoreEndLineNumber 2, then ends that line.
        if (file.curLineNumber == file.totalLineNumber
                - file.ignoreEndLineNumber) {
            Log.info("开始解析foot部分,文件行号[%d]", file.curLineNumber);
            super.run();
            // 处理完成
            Log.info("foot部分解析完成");
            throw e;
        }
    }

    public TdBatFoot(Unpack p) {
        super(p);
    }

}
