package com.e1c.langtool.v8.dt.check;

import com.e1c.g5.v8.dt.check.components.ICheckExtension;

/**
 * Turns a check off by default: a user turns on the ones they want.
 */
public class DefaultDisbledCheckExtension
    implements ICheckExtension
{
    @Override
    public boolean isEnabledByDefault()
    {
        return false;
    }
}
