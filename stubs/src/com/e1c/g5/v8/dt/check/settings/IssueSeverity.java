package com.e1c.g5.v8.dt.check.settings;

/**
 * Stand-in for the host IDE's check framework: the severities of issues.
 */
public enum IssueSeverity
{
    CRITICAL, MAJOR, MINOR
}
