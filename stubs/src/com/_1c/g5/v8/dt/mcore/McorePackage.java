package com._1c.g5.v8.dt.mcore;

import host.Model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Stand-in for the host IDE: the EMF package of the platform's type and context model, built in code (see {@link Model}).
 */
public interface McorePackage
    extends EPackage
{
    McorePackage eINSTANCE = new Impl();

    /**
     * The classes and features that callers name.
     */
    interface Literals
    {
        EClass DUALLY_NAMED_ELEMENT = Model.literal(eINSTANCE, "DuallyNamedElement"); //$NON-NLS-1$

        EClass METHOD = Model.literal(eINSTANCE, "Method"); //$NON-NLS-1$

        EClass NAMED_ELEMENT = Model.literal(eINSTANCE, "NamedElement"); //$NON-NLS-1$

        EClass PARAMETER = Model.literal(eINSTANCE, "Parameter"); //$NON-NLS-1$

        EClass PROPERTY = Model.literal(eINSTANCE, "Property"); //$NON-NLS-1$

        EClass TYPE_ITEM = Model.literal(eINSTANCE, "TypeItem"); //$NON-NLS-1$

        EAttribute NAMED_ELEMENT__NAME = Model.literal(eINSTANCE, "NamedElement.name"); //$NON-NLS-1$

        EReference DERIVED_PROPERTY__SOURCE = Model.literal(eINSTANCE, "DerivedProperty.source"); //$NON-NLS-1$

        EReference TYPE_DESCRIPTION__TYPES = Model.literal(eINSTANCE, "TypeDescription.types"); //$NON-NLS-1$

        EReference CONTAINING_SOURCE_DERIVED_PROPERTY__CONTAINING_SOURCE = Model.literal(eINSTANCE, "ContainingSourceDerivedProperty.containingSource"); //$NON-NLS-1$
    }

    /** The host's implementation. */
    class Impl
        extends Model.Pkg
        implements McorePackage
    {
        Impl()
        {
            super("mcore", "com._1c.g5.v8.dt.mcore", //$NON-NLS-1$ //$NON-NLS-2$
            "NamedElement | name String",
            "DuallyNamedElement : NamedElement | nameRu String",
            "Environmental",
            "TypeItem : DuallyNamedElement",
            "Type : TypeItem | contextDef ContextDef; events* Event; ctors* Ctor; iterable boolean; indexAccessible boolean; collectionElementTypes TypeContainerRef; parentType -> Type",
            "TypeSet : TypeItem | types* -> Type",
            "TypeDescription | types* -> TypeItem",
            "TypeContainerRef | types* -> TypeItem",
            "ContextDef | methods* Method; properties* Property",
            "Method : DuallyNamedElement | paramSet* ParamSet; environments Object; deprecatedSince Object; retVal boolean; retValTypes* -> TypeItem",
            "ParamSet | params* Parameter; minParams int",
            "Parameter : DuallyNamedElement",
            "Ctor | params* Parameter",
            "Event : DuallyNamedElement | paramSet* ParamSet",
            "Property : DuallyNamedElement | typeContainer TypeContainerRef; environments Object; deprecatedSince Object; readable boolean; writable boolean; dependsOnMetadata boolean",
            "DerivedProperty : Property | source -> EObject",
            "ContainingSourceDerivedProperty : DerivedProperty | containingSource -> EObject");
            setEFactoryInstance(new Factory(getEFactoryInstance()));
        }
    }

    /** The host's factory: {@link McoreFactory} over the objects the spec's factory creates. */
    class Factory
        extends EFactoryImpl
        implements McoreFactory
    {
        private final EFactory objects;

        Factory(EFactory objects)
        {
            this.objects = objects;
        }

        @Override
        public EObject create(EClass eClass)
        {
            return objects.create(eClass);
        }

        @Override
        public DerivedProperty createDerivedProperty()
        {
            return (DerivedProperty)create((EClass)getEPackage().getEClassifier("DerivedProperty")); //$NON-NLS-1$
        }

        @Override
        public TypeDescription createTypeDescription()
        {
            return (TypeDescription)create((EClass)getEPackage().getEClassifier("TypeDescription")); //$NON-NLS-1$
        }

        @Override
        public TypeContainerRef createTypeContainerRef()
        {
            return (TypeContainerRef)create((EClass)getEPackage().getEClassifier("TypeContainerRef")); //$NON-NLS-1$
        }
    }
}
