/* Replacement of the base library's error helper: only the member this project calls. */
package com.inet.error;

/**
 * Error helpers.
 */
public class ErrorCode
{
    /**
     * Throws any throwable without declaring it.
     * @param th the throwable
     */
    public static void throwAny( Throwable th )
    {
        ErrorCode.<RuntimeException>throwUnchecked( th );
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> void throwUnchecked( Throwable th ) throws T
    {
        throw (T)th;
    }
}
