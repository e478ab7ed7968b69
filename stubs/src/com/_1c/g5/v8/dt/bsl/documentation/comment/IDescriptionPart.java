package com._1c.g5.v8.dt.bsl.documentation.comment;

/**
 * Stand-in for the host IDE: a part of a documentation comment. Its line number is the index of
 * its comment line in the lines the comment was parsed from (from 0); its offset is the position
 * of its first character in that line's text, counting the line's leading {@code //}, so that the
 * offset of the line's comment node plus this offset gives the part's place in the module text.
 */
public interface IDescriptionPart
{
    /** @return the index of the part's comment line, from 0 */
    int getLineNumber();

    /** @return the position of the part in its comment line, the leading {@code //} counted */
    int getOffset();
}
