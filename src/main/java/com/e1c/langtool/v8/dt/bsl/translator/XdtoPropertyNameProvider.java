/*
 * Provides names for XDTO Property objects without translating them: getName returns the
 * property's name, and getTranslatedName pairs that name with itself, so the translation always
 * equals the original. Any other object, or a property whose name is null, yields null.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.xdto.model.Property;
import com._1c.g5.v8.dt.xdto.model.XdtoPackage;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProviderDelegate;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Провайдер перевода xdto property компонентов
 *
 */
public class XdtoPropertyNameProvider
    implements INamedEObjectNameProviderDelegate
{

    @Override
    public @Nullable Pair<String, String> getTranslatedName(@Nullable EObject object, @NonNull IProjectTranslationProvider translationProvider)
    {
        String name = getName(object);

        if (name != null)
        {
            return new Pair<>(name, name);
        }
        return null;
    }

    @Override
    public @Nullable String getName(EObject object)
    {
        if (object instanceof Property obj)
        {
            return obj.getName();
        }
        return null;
    }

    @Override
    public @NonNull Collection<EClass> getSupportEClass()
    {
        // Only the XDTO Property class is declared supported, which matches the instanceof check
        // in getName.
        return List.of(XdtoPackage.Literals.PROPERTY);
    }

}
