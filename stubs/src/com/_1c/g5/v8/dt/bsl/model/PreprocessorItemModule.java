package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: PreprocessorItemModule of the BSL language model.
 */
public interface PreprocessorItemModule
    extends PreprocessorItemStatements, PreprocessorItemDeclareStatement, PreprocessorItemMethodStatement
{

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements PreprocessorItemModule
    {
    }
}
