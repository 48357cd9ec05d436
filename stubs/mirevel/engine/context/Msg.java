// Stand-in for the engine: the current transaction's message, pushed on the Context by the host.
package mirevel.engine.context;

import mirevel.context.Context;

public class Msg
{
    private final String messageId;

    public Msg(String messageId)
    {
        this.messageId = messageId;
    }

    public static String getMessageId()
    {
        return ((Msg) Context.peekInstance(Msg.class)).messageId;
    }
}
