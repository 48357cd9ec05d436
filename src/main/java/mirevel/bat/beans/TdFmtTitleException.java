/*
 * Unchecked signal thrown by TdBatTitle after the title line; TdBatTran catches it.
 */
package mirevel.bat.beans;

class TdFmtTitleException extends RuntimeException
{
    private static final long serialVersionUID = 8810222149040079157L;
}
