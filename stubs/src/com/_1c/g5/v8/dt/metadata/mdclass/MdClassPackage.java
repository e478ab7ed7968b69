package com._1c.g5.v8.dt.metadata.mdclass;

import host.Model;

import org.eclipse.emf.ecore.EPackage;

/**
 * Stand-in for the host IDE: the EMF package of the configuration metadata model, built in code (see {@link Model}).
 */
public interface MdClassPackage
    extends EPackage
{
    MdClassPackage eINSTANCE = new Impl();

    /**
     * The classes and features that callers name.
     */
    interface Literals
    {
    }

    /** The host's implementation. */
    class Impl
        extends Model.Pkg
        implements MdClassPackage
    {
        Impl()
        {
            super("md", "com._1c.g5.v8.dt.metadata.mdclass", //$NON-NLS-1$ //$NON-NLS-2$
            "MdObject : mcore.NamedElement",
            "Language : MdObject | languageCode String",
            "Catalog : MdObject", "Document : MdObject", "Enum : MdObject", "Constant : MdObject", "InformationRegister : MdObject",
            "AccumulationRegister : MdObject", "Report : MdObject", "DataProcessor : MdObject", "CommonModule : MdObject", "AbstractForm : MdObject | mdForm -> MdObject",
            "Configuration : MdObject | defaultLanguage -> Language; languages* Language; scriptVariant ScriptVariant; catalogs* Catalog; documents* Document; enums* Enum; constants* Constant; informationRegisters* InformationRegister; accumulationRegisters* AccumulationRegister; reports* Report; dataProcessors* DataProcessor; commonModules* CommonModule",
            "enum ScriptVariant ENGLISH RUSSIAN");
        }
    }
}
