package com._1c.g5.v8.dt.bsl.model;

import host.Model;

/**
 * Stand-in for the host IDE: creates objects of the BSL model.
 */
public interface BslFactory
{
    BslFactory eINSTANCE = new BslFactory()
    {
    };

    default VariablesScopeSpec createVariablesScopeSpec()
    {
        return Model.create(BslPackage.eINSTANCE, "VariablesScopeSpec"); //$NON-NLS-1$
    }

    default BslDerivedPropertySource createBslDerivedPropertySource()
    {
        return Model.create(BslPackage.eINSTANCE, "BslDerivedPropertySource"); //$NON-NLS-1$
    }
}
