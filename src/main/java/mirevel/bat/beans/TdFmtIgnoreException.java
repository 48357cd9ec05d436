/*
 * Unchecked signal from TdBatBody that a line is skipped; TdBatTran logs it.
 */
package mirevel.bat.beans;

class TdFmtIgnoreException extends RuntimeException
{
    private static final long serialVersionUID = 9158596117113163863L;
   
}
