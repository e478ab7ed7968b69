/*
 * Loads content processors and feature value collectors once from the typedStringLiterals
 * extension point of the com.e1c.langtool.v8.dt.bsl bundle, and hands out those that support a
 * given literal. Either all-accessor calls loadRegistry while its field is null. loadRegistry
 * fills both fields together under a class-wide lock, so the first caller of either accessor loads
 * both. Configuration elements named processor or collector are instantiated from their class
 * attribute, and other elements are ignored.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.google.common.collect.ImmutableList;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Provides collectors and processors to collect or process string literals.
 *
 */
@Singleton
public final class TypedStringLiteralRegistry
{

    /**
     * Simple id of the extension point; the bundle id supplies its namespace in loadRegistry.
     */
    private static final String EXTENSION_POINT_ID = "typedStringLiterals"; //$NON-NLS-1$
    private static final String ELEMENT_PROCESSOR_NAME = "processor"; //$NON-NLS-1$
    private static final String ELEMENT_COLLECTOR_NAME = "collector"; //$NON-NLS-1$
    private static final String ATT_CLASS = "class"; //$NON-NLS-1$

    // лениво получаем через эстеншеен поинт
    private Collection<TypedStringLiteralContentProcessor> processors;
    private Collection<TypedStringLiteralFeatureValueCollector> collectors;


    /**
     * @return content processors
     */
    public Collection<TypedStringLiteralContentProcessor> allContentProcessors()
    {
        // Checked without the lock; loadRegistry checks again under it.
        if (processors == null)
        {
            loadRegistry();
        }
        return processors;
    }

    public List<TypedStringLiteralContentProcessor> getContentProcessors(StringLiteral literal,
        Collection<LiteralType> types)
    {
        // Returns a new list on each call, in registry order, and an empty list when no processor
        // supports the literal.
        return allContentProcessors().stream().filter(p -> p.isSupport(literal, types)).collect(Collectors.toList());
    }

    /**
     * @return value collectors
     */
    public Collection<TypedStringLiteralFeatureValueCollector> allFeatureValueCollectors()
    {
        if (collectors == null)
        {
            loadRegistry();
        }
        return collectors;
    }

    public Collection<TypedStringLiteralFeatureValueCollector> getFeatureValueCollectors(StringLiteral literal,
        Collection<LiteralType> types)
    {
        return allFeatureValueCollectors().stream().filter(p -> p.isSupport(literal, types)).collect(Collectors.toList());
    }

    private void loadRegistry()
    {
        // The lock is on the class, so loading is serialized even across instances.
        synchronized (TypedStringLiteralRegistry.class)
        {
            // Both fields being set means another caller finished loading while this one waited.
            if (processors != null && collectors != null)
            {
                return;
            }

            ImmutableList.Builder<TypedStringLiteralFeatureValueCollector> collectorBuilder = ImmutableList.builder();
            ImmutableList.Builder<TypedStringLiteralContentProcessor> processorBuilder = ImmutableList.builder();

            IConfigurationElement[] elements =
                Platform.getExtensionRegistry().getConfigurationElementsFor("com.e1c.langtool.v8.dt.bsl", //$NON-NLS-1$
                    EXTENSION_POINT_ID);
            for (int i = 0; i < elements.length; i++)
            {
                IConfigurationElement configElement = elements[i];
                try
                {
                    // Elements named neither processor nor collector fall through untouched.
                    if (ELEMENT_PROCESSOR_NAME.equals(configElement.getName()))
                    {
                        TypedStringLiteralContentProcessor processor =
                            (TypedStringLiteralContentProcessor)configElement.createExecutableExtension(ATT_CLASS);
                        processorBuilder.add(processor);
                    }
                    else if (ELEMENT_COLLECTOR_NAME.equals(configElement.getName()))
                    {
                        TypedStringLiteralFeatureValueCollector collector =
                            (TypedStringLiteralFeatureValueCollector)configElement.createExecutableExtension(ATT_CLASS);
                        collectorBuilder.add(collector);
                    }
                }
                catch (CoreException e)
                {
                    // A CoreException from creating the extension is logged and that element is
                    // skipped; loading goes on with the rest.
                    BslPlugin.logError(e);
                }
            }

            // The fields are assigned only after the loop, as immutable lists, so later calls skip
            // loading.
            this.collectors = collectorBuilder.build();
            this.processors = processorBuilder.build();
        }
    }
}
