package com._1c.g5.v8.dt.bsl.documentation.comment;

/**
 * Stand-in for the host IDE: a part of a documentation comment, at its line (from 0) and offset
 * in the comment's text.
 */
public interface IDescriptionPart
{
    int getLineNumber();

    int getOffset();
}
