/*
 * Builds a Guice module that activates each instance provisioned for a binding whose key type
 * extends IManagedService once, tracked by identity, and deactivates and forgets them all when its
 * own bundle stops; bind returns a proxy whose toService makes each provision look up the OSGi
 * service, failing with ProvisionException when none is registered, and forwards every other call
 * to Guice's builder.
 */
package com._1c.g5.wiring;

import com.google.inject.AbstractModule;
import com.google.inject.Binding;
import com.google.inject.ProvisionException;
import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.spi.ProvisionListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Stand-in for the host IDE's wiring API: a Guice module whose {@code bind(X.class).toService()}
 * takes X from the OSGi service registry of the given bundle context, looked up when X is
 * needed. Every {@link IManagedService} the injector creates is activated once, and deactivated
 * when the bundle stops.
 */
public abstract class AbstractServiceAwareModule
    extends AbstractModule
{
    private final BundleContext context;

    private final Set<Object> activated = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    protected AbstractServiceAwareModule(BundleContext context)
    {
        this.context = context;
    }

    protected abstract void doConfigure();

    @Override
    protected final void configure()
    {
        bindListener(new AbstractMatcher<Binding<?>>()
        {
            @Override
            public boolean matches(Binding<?> binding)
            {
                return IManagedService.class.isAssignableFrom(binding.getKey().getTypeLiteral().getRawType());
            }
        }, new ProvisionListener()
        {
            @Override
            public <T> void onProvision(ProvisionInvocation<T> provision)
            {
                T service = provision.provision();
                if (activated.add(service))
                    ((IManagedService)service).activate();
            }
        });
        context.addBundleListener((SynchronousBundleListener)event -> {
            if (event.getType() == BundleEvent.STOPPING && event.getBundle() == context.getBundle())
            {
                synchronized (activated)
                {
                    activated.forEach(service -> ((IManagedService)service).deactivate());
                    activated.clear();
                }
            }
        });
        doConfigure();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> ServiceBindingBuilder<T> bind(Class<T> type)
    {
        AnnotatedBindingBuilder<T> builder = super.bind(type);
        return (ServiceBindingBuilder<T>)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ServiceBindingBuilder.class }, (proxy, method, args) -> {
                if ("toService".equals(method.getName())) //$NON-NLS-1$
                {
                    builder.toProvider((com.google.inject.Provider<T>)() -> getService(type));
                    return null;
                }
                try
                {
                    return method.invoke(builder, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
            });
    }

    private <T> T getService(Class<T> type)
    {
        ServiceReference<T> reference = context.getServiceReference(type);
        if (reference == null)
            throw new ProvisionException("No OSGi service " + type.getName()); //$NON-NLS-1$
        return context.getService(reference);
    }

    /**
     * A binding builder that can also bind to the OSGi service of the bound type.
     */
    public interface ServiceBindingBuilder<T>
        extends AnnotatedBindingBuilder<T>
    {
        void toService();
    }
}
