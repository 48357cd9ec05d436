// Stand-in for the engine: the settings a DigestParserBuilder applies to each parse.
package mirevel.engine.parser;

public class CTLParserConfig
{
    public boolean validating = false;
}
