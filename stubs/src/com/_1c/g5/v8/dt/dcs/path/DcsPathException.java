package com._1c.g5.v8.dt.dcs.path;

/**
 * Stand-in for the host IDE: a data composition data path that can't be read.
 */
public class DcsPathException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    public DcsPathException(String message)
    {
        super(message);
    }
}
