package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

/**
 * Stand-in for the host IDE: a key of a structure given to the structure's methods.
 */
public class KeyTypeComputer
    extends AbstractInvocationTypeComputer
{
    private static final Pattern KEY = Pattern.compile("[\\p{L}_][\\p{L}\\p{Nd}_]*"); //$NON-NLS-1$

    private static final Set<Pair<String, Integer>> METHODS = Set.of(Tuples.create("insert", 0), //$NON-NLS-1$
        Tuples.create("вставить", 0), Tuples.create("property", 0), Tuples.create("свойство", 0), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Tuples.create("delete", 0), Tuples.create("удалить", 0)); //$NON-NLS-1$ //$NON-NLS-2$

    /** @return whether the text can be a key: empty, or a name of letters, digits and "_" */
    public static boolean isKey(String text)
    {
        return text.isEmpty() || KEY.matcher(text).matches();
    }

    @Override
    public String getSupportedType()
    {
        return "Key"; //$NON-NLS-1$
    }

    @Override
    protected Set<Pair<String, Integer>> getDynamicInvocationParams(DynamicFeatureAccess access)
    {
        return METHODS;
    }

    @Override
    protected Collection<String> getDynamicInvocationSourceTypes(DynamicFeatureAccess access)
    {
        return List.of("Structure", "FixedStructure"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
