// Stand-in for the engine: the item element; moves the line's next field into the packet.
package mirevel.engine.tags;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

import mirevel.context.Context;
import mirevel.engine.context.Etf;
import mirevel.engine.context.IFileParser;

public class UnpackItem implements Runnable, IFileParser
{
    private final Unpack unpack;

    private String name;

    private int length;

    public UnpackItem(Unpack unpack)
    {
        this.unpack = unpack;
    }

    @Override
    public void run()
    {
        Reader reader = (Reader) Context.peekInstance(Reader.class);
        try
        {
            String value = reader != null ? readDelimited(reader) : readFixed();
            Etf.setChildValue(name, value.trim());
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    // Up to the unpack's delimiter or the end of the line.
    private String readDelimited(Reader reader) throws IOException
    {
        String deli = unpack.getDeli();
        StringBuilder field = new StringBuilder();
        int c;
        while((c = reader.read()) != -1)
        {
            field.append((char) c);
            int end = field.length() - deli.length();
            if(end >= 0 && field.indexOf(deli, end) == end) return field.substring(0, end);
        }
        return field.toString();
    }

    // length bytes, decoded in the file's charset.
    private String readFixed() throws IOException
    {
        InputStream in = (InputStream) Context.peekInstance(InputStream.class);
        byte[] bytes = new byte[length];
        int read = Math.max(in.read(bytes), 0);
        return new String(bytes, 0, read, (Charset) Context.peekInstance(Charset.class));
    }

    @Override
    public void loadAfter()
    {
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setLength(int length)
    {
        this.length = length;
    }
}
