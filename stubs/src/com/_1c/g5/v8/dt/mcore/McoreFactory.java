package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.ecore.EFactory;

/**
 * Stand-in for the host IDE: the factory of the platform's type and context model.
 */
public interface McoreFactory
    extends EFactory
{
    McoreFactory eINSTANCE = (McoreFactory)McorePackage.eINSTANCE.getEFactoryInstance();

    DerivedProperty createDerivedProperty();

    TypeContainerRef createTypeContainerRef();

    TypeDescription createTypeDescription();
}
