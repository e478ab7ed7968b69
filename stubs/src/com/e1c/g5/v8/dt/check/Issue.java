package com.e1c.g5.v8.dt.check;

/**
 * Stand-in for the host IDE's check framework: an issue a check reports on the object it checks.
 */
public interface Issue
{
    String getMessage();
}
