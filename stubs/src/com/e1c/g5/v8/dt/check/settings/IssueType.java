package com.e1c.g5.v8.dt.check.settings;

/**
 * Stand-in for the host IDE's check framework: the kinds of issues.
 */
public enum IssueType
{
    CODE_STYLE, ERROR, SPELLING, WARNING
}
