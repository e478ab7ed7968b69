package com._1c.g5.v8.dt.bsl.resource;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.util.BslUtil;
import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.Method;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import host.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

/**
 * Stand-in for the host IDE: what a dynamic feature access ({@code Source.Name}) stands for: the
 * properties, or for a call the methods, of the types of its source that have its name in either
 * language. A static access has its entries from the reader.
 */
@Singleton
public class DynamicFeatureAccessComputer
{
    @Inject
    private TypesComputer typesComputer;

    /** @return the entries of what the access stands for, linked into it when first found */
    public List<FeatureEntry> resolveObject(FeatureAccess access, Environments envs)
    {
        if (!(access instanceof DynamicFeatureAccess) || !access.getFeatureEntries().isEmpty())
            return access.getFeatureEntries();
        boolean call = BslUtil.getInvocation(access) != null;
        for (TypeItem type : typesComputer.computeTypes(((DynamicFeatureAccess)access).getSource(), envs))
        {
            ContextDef contextDef = type instanceof Type ? ((Type)type).getContextDef() : null;
            if (contextDef == null)
                continue;
            for (DuallyNamedElement member : call ? contextDef.allMethods() : contextDef.allProperties())
            {
                if (access.getName().equalsIgnoreCase(member.getName())
                    || access.getName().equalsIgnoreCase(member.getNameRu()))
                {
                    FeatureEntry entry = Model.create(BslPackage.eINSTANCE, "FeatureEntry"); //$NON-NLS-1$
                    Model.set(entry, "feature", member); //$NON-NLS-1$
                    access.getFeatureEntries().add(entry);
                }
            }
        }
        return access.getFeatureEntries();
    }

    /**
     * @param resolve whether the features are resolved; here they are never proxies
     * @return the entries of what the access stands for
     */
    public List<FeatureEntry> resolveObject(FeatureAccess access, Environments envs, boolean resolve)
    {
        return resolveObject(access, envs);
    }

    /** @return the entries of what the last access of the chain stands for */
    public List<FeatureEntry> getLastObject(DynamicFeatureAccess access, Environments envs, boolean resolve)
    {
        return resolveObject(access, envs);
    }

    /**
     * @return the types of the properties, or of the values of the methods, the access stands for,
     *     kept as the access's types when first computed
     */
    public List<TypeItem> getTypes(DynamicFeatureAccess access, Environments envs)
    {
        if (!access.getRetValTypes().isEmpty())
            return new ArrayList<>(access.getRetValTypes());
        List<TypeItem> types = new ArrayList<>();
        for (FeatureEntry entry : resolveObject(access, envs))
        {
            if (entry.getFeature() instanceof Property)
                types.addAll(((Property)entry.getFeature()).getTypes());
            else if (entry.getFeature() instanceof Method)
                types.addAll(Model.<List<TypeItem>> get(entry.getFeature(), "retValTypes")); //$NON-NLS-1$
        }
        access.getRetValTypes().addAll(types);
        return types;
    }

    /** @return the properties of each of the types, with the type */
    public Collection<Pair<Collection<Property>, TypeItem>> getAllProperties(List<TypeItem> types, Resource context)
    {
        List<Pair<Collection<Property>, TypeItem>> properties = new ArrayList<>();
        for (TypeItem type : types)
        {
            if (type instanceof Type && ((Type)type).getContextDef() != null)
                properties.add(Tuples.create(((Type)type).getContextDef().allProperties(), type));
        }
        return properties;
    }
}
