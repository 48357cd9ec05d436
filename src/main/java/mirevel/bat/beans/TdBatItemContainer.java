/*
 * Base for the title, body and foot sections. It holds the child Runnables added by the parser and
 * runs them in insertion order, so an exception from one child stops the rest.
 */
package mirevel.bat.beans;

import com.google.common.collect.Lists;

import java.util.List;

import mirevel.engine.context.IFileParser;
import mirevel.engine.tags.ItemContainer;
import mirevel.engine.tags.Unpack;
import mirevel.engine.tags.UnpackItem;

public class TdBatItemContainer implements Runnable,ItemContainer,IFileParser
{
    
    
    protected String log_level=null;
    
    
    
    protected void setSeqNo()
    {
        
    }
    
    public void setLog_level(String log_level) {
        this.log_level = log_level;
    }

    @Override
    public void run() {
       
        for(Runnable r:list)
        {
           
            r.run();
        }
    }
    
    private Unpack pack=null;

    public TdBatItemContainer(Unpack p)
    {
        this.pack=p;
    }

    protected List<Runnable> list = Lists.newArrayList();
    
    public void addChild(Runnable item) {
        
        list.add(item);
    }

    /**
     * Each item is bound to the Unpack given to the constructor.
     */
    public Object createItem() {
        
        return new UnpackItem(pack);
    }

    public void loadAfter() {
        
        
    }

}
