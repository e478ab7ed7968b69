/*
 * Specializes the DCS parameter type computer so that its matches report the "Key" type. Dynamic
 * invocation sources are limited to DataCompositionDataParameterValues. order gives this computer
 * the value 2000.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.DcsParameterTypeComputer;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

/**
 * DCS parameter, in DataValue
 */
public class KeyTypeComputerDcsParameterDataValue
    extends DcsParameterTypeComputer
{

    /**
     * An immutable one-element set, returned for every feature access regardless of its argument.
     */
    public static final Set<String> DYNAMIC_INVOCATION_SOURCE_TYPES = ImmutableSet.<String> builder()
        .add("DataCompositionDataParameterValues") //$NON-NLS-1$
        .build();

    @Override
    public int order()
    {
        return 2000;
    }

    @Override
    public @NonNull String getSupportedType()
    {
        return "Key"; //$NON-NLS-1$
    }

    @Override
    protected Collection<String> getDynamicInvocationSourceTypes(DynamicFeatureAccess fa)
    {
        return DYNAMIC_INVOCATION_SOURCE_TYPES;
    }

}
