package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: creates the objects of the BSL context definitions.
 */
public interface BslContextDefFactory
{
    BslContextDefFactory eINSTANCE = new BslContextDefFactory()
    {
    };

    default BslContextDef createBslContextDef()
    {
        return Model.create(BslContextDefPackage.eINSTANCE, "BslContextDef"); //$NON-NLS-1$
    }
}
