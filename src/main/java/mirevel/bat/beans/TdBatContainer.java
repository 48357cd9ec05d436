/*
 * Maps transaction names to TdBatTran objects. Both add methods overwrite an entry with the same
 * name; the single-transaction add returns the entry it replaced, or null. getTrans returns the
 * live map, so merging copies its entries directly.
 */
package mirevel.bat.beans;

import com.google.common.collect.Maps;

import java.util.Map;

public class TdBatContainer
{
    private Map<String,TdBatTran> trans=Maps.newHashMap();

    public Map<String, TdBatTran> getTrans() {
        return trans;
    }

    public TdBatTran addBatTran(TdBatTran tran)
    {
        return this.trans.put(tran.getName(), tran);
    }
    
    public void addBatTran(TdBatContainer container)
    {
        this.trans.putAll(container.getTrans());
    }
    
    public TdBatTran getTran(String code)
    {
        return this.trans.get(code);
    }

    @Override
    public String toString() {
        return new StringBuilder("TdBatContainer [trans=").append(trans)
                .append("]").toString();
    }
}
