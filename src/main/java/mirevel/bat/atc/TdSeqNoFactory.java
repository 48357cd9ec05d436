/*
 * Builds independent TdBatSeqNoService counters that start at 0 and return the value from before
 * each advance. The transaction-level counter is a plain long with no synchronization. The
 * application-level counter uses an AtomicLong, so concurrent callers each get distinct values.
 */
package mirevel.bat.atc;

import java.util.concurrent.atomic.AtomicLong;

public class TdSeqNoFactory
{
    private TdSeqNoFactory(){}
    
    public static TdBatSeqNoService getTranLevelSeqService()
    {
        return new TdBatSeqNoService()
        {
            private long initValue=0;

            @Override
            public long getSeqNo() {
                return this.initValue++;
            }

            @Override
            public long getSeqNo(int num) {
                // Reserves num numbers and returns the first.
                this.initValue+=num;
                return this.initValue-num;
            }
        };
    }
    
    public static TdBatSeqNoService getAppLevelSeqService()
    {
        return new TdBatSeqNoService()
        {
            
            private AtomicLong initValue=new AtomicLong();

            @Override
            public long getSeqNo() {
                return initValue.getAndIncrement();
            }

            @Override
            public long getSeqNo(int num) {
                // getAndAdd reserves the block; with the counter at 5, getSeqNo(3) returns 5 and
                // leaves 8.
                return initValue.getAndAdd(num);
            }
            
        };
    }
}
