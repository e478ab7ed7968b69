package com.e1c.langtool.collector;

/**
 * A failure of collecting, kept in the run's errors.
 */
public class CollectingException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    public CollectingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
