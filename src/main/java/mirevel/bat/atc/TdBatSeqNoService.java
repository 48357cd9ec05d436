/*
 * Hands out sequence numbers, one at a time or as a reserved block.
 */
package mirevel.bat.atc;

/**
 * 生成一个分批顺序号，提供服务接口
 */
public interface TdBatSeqNoService
{
    public long getSeqNo();
    public long getSeqNo(int num);
}
