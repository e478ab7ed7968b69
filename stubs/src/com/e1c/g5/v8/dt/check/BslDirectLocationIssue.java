package com.e1c.g5.v8.dt.check;

/**
 * Stand-in for the host IDE's check framework: an issue at a place in the text.
 */
public class BslDirectLocationIssue
    implements Issue
{
    private final String message;

    private final DirectLocation location;

    public BslDirectLocationIssue(String message, DirectLocation location)
    {
        this.message = message;
        this.location = location;
    }

    @Override
    public String getMessage()
    {
        return message;
    }

    public DirectLocation getLocation()
    {
        return location;
    }
}
