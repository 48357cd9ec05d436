/*
 * Unchecked signal thrown by TdBatFoot after handling the foot line; TdBatTran catches it.
 */
package mirevel.bat.beans;

class TdFmtFootException extends RuntimeException
{
    private static final long serialVersionUID = -13860909633578282L;
}
