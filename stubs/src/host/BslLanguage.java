package host;

import com._1c.g5.v8.dt.bsl.resource.BslResource;
import com._1c.g5.v8.dt.bsl.scoping.BslCachedScopeProvider;
import com._1c.g5.v8.dt.bsl.services.BslGrammarAccess;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.validation.stringliterals.IAvailableStringLiteralServiceProvider;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.scoping.IScopeProvider;

/**
 * Stand-in for the host IDE: the {@code bsl} language, its resource factory and its services,
 * taken from the language's injector, to which the language extensions of plug-ins are added.
 */
public final class BslLanguage
    extends Language
{
    private final Injector injector;

    private BslLanguage(List<Module> extensions)
    {
        super("bsl"); //$NON-NLS-1$
        List<Module> modules = new ArrayList<>(extensions);
        modules.add(new AbstractModule()
        {
            @Override
            protected void configure()
            {
                bind(IStringLiteralTypeComputer.class).to(StringLiteralTypes.class);
                bind(IAvailableStringLiteralServiceProvider.class).to(StandardStrings.class);
                bind(IScopeProvider.class).to(BslCachedScopeProvider.class);
                // the host's services that the language's own services take
                service(ITranslationFeatureKeyProvider.class);
                service(IResourceLookup.class);
                service(IV8ProjectManager.class);
            }

            private <T> void service(Class<T> type)
            {
                bind(type).toProvider((com.google.inject.Provider<T>)() -> Host.service(type));
            }
        });
        injector = Guice.createInjector(modules);
    }

    /** Registers the language for {@code .bsl} files. */
    public static void register(Module... extensions)
    {
        BslLanguage language = new BslLanguage(List.of(extensions));
        language.install();
        Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap()
            .put("bsl", (Resource.Factory)uri -> new BslResource(uri, language.get(BslGrammarAccess.class))); //$NON-NLS-1$
    }

    /** @return the services of the registered language */
    public static Injector injector()
    {
        return ((BslLanguage)IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().get("bsl")).injector; //$NON-NLS-1$
    }

    @Override
    public <T> T get(Class<T> type)
    {
        return injector.getInstance(type);
    }
}
