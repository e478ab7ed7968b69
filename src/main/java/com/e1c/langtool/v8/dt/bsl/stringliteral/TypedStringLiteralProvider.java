/*
 * Finds the string literals of given content types anywhere in the tree of an object's root
 * container and caches them per type. getStringLiterals attaches one cache adapter to the root,
 * under a lock on the root, and reads from that adapter's map. A type missing from the map
 * triggers a walk over all contents of the root, which tests each literal with the type computer
 * and fills the map. The cache is cleared whenever the tree sends a notification other than a
 * touch, or when a found literal sends a structural list change.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Рут объект стараемся аттачить к рут контейнеру.
 */
@Deprecated
@Singleton
public class TypedStringLiteralProvider
{
    private final IStringLiteralTypeComputer typeComputer;

    @Inject
    public TypedStringLiteralProvider(IStringLiteralTypeComputer typeComputer)
    {
        this.typeComputer = typeComputer;
    }

    public Collection<StringLiteral> getStringLiterals(EObject object, String... types)
    {
        // Using the root lets every object of one tree share a single cache.
        @SuppressWarnings("null")
        EObject root = EcoreUtil.getRootContainer(object);
        TypedStringLiteralAdapter adapter = getOrCreate(root);
        return adapter.getStringLiterals(root, types);
    }

    private TypedStringLiteralAdapter getOrCreate(EObject object)
    {
        // Locking the root keeps two threads from each attaching an adapter.
        synchronized (object)
        {
            TypedStringLiteralAdapter adapter =
                (TypedStringLiteralAdapter)EcoreUtil.getExistingAdapter(object, TypedStringLiteralAdapter.class);
            if (adapter == null)
            {
                adapter = new TypedStringLiteralAdapter();
                // An EContentAdapter added to the root also attaches itself to every object
                // contained in it, so it hears changes across the whole tree.
                object.eAdapters().add(adapter);
            }
            return adapter;
        }
    }

    @SuppressWarnings({ "unused", "boxing" })
    private class TypedStringLiteralAdapter
        extends EContentAdapter
    {
        // Maps a type name to an immutable list of literals; the map is concurrent because
        // notifications can clear it while readers look up types.
        private Map<String, List<StringLiteral>> typedLiterals = new ConcurrentHashMap<>();

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.emf.common.notify.impl.AdapterImpl#isAdapterForType(java.lang.Object)
         */
        @Override
        public boolean isAdapterForType(Object type)
        {
            if (type == null)
            {
                return false;
            }
            // Matches only this exact class, which is how getExistingAdapter finds the root's
            // cache.
            if (type == this.getClass())
            {
                return true;
            }
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.emf.common.notify.impl.AdapterImpl#notifyChanged(org.eclipse.emf.common.notify.Notification)
         */
        @Override
        public void notifyChanged(Notification msg)
        {
            // The superclass call keeps the adapter attached to added contents and detached from
            // removed ones.
            super.notifyChanged(msg);
            // This adapter hears the notifications of the root and of every object in its tree, so
            // a literal added or removed anywhere drops every cached type; a touch, such as a
            // resolved proxy, changes nothing.
            if (!msg.isTouch())
            {
                typedLiterals.clear();
            }
        }

        public List<StringLiteral> getStringLiterals(EObject root, String[] types)
        {
            if (types == null || types.length == 0)
            {
                return List.of();
            }
            List<StringLiteral> result = new ArrayList<>();
            // A miss on any type recomputes all requested types at once: with types {"A","B"} and
            // an empty cache, the first pass fills both and the second reads "B" directly. A
            // literal of both types is added once per type.
            for (int i = 0; i < types.length; i++)
            {
                String type = types[i];
                List<StringLiteral> literals = typedLiterals.get(type);
                if (literals == null)
                {
                    computeTypedLiterals(root, types);
                    literals = typedLiterals.get(type);
                }
                if (literals != null)
                {
                    result.addAll(literals);
                }
            }
            // This is an unmodifiable view over a fresh list, so callers cannot change the cache.
            return Collections.unmodifiableList(result);
        }

        @SuppressWarnings("null")
        private synchronized void computeTypedLiterals(EObject root, String[] types)
        {
            Collection<StringLiteral> result = new LinkedList<>();
            // eAllContents covers the descendants of the root, not the root itself.
            for (TreeIterator<EObject> iterator = root.eAllContents(); iterator.hasNext();)
            {
                EObject el = iterator.next();

                if (el instanceof StringLiteral && typeComputer.containsAnyType((StringLiteral)el, types))
                {
                    result.add((StringLiteral)el);
                    StringLiteralBackLinkClearingAdapter clearingAdapter =
                        (StringLiteralBackLinkClearingAdapter)EcoreUtil.getExistingAdapter(el,
                            StringLiteralBackLinkClearingAdapter.class);
                    // Each literal gets at most one clearing adapter, found by exact class like
                    // the cache adapter.
                    if (clearingAdapter == null)
                    {
                        clearingAdapter = new StringLiteralBackLinkClearingAdapter();
                        el.eAdapters().add(clearingAdapter);
                    }
                }
            }

            // With several types, the combined result is split by testing each literal against
            // each type alone; a single type stores the combined result directly.
            if (types.length != 1)
            {
                for (int i = 0; i < types.length; i++)
                {
                    String type = types[i];
                    Collection<StringLiteral> typeResult = new LinkedList<>();
                    for (StringLiteral literal : result)
                    {
                        if (typeComputer.containsAnyType(literal, type))
                        {
                            typeResult.add(literal);
                        }
                    }
                    typedLiterals.put(type, List.copyOf(typeResult));
                }
            }
            else
            {
                typedLiterals.put(types[0], List.copyOf(result));
            }
        }

        // Inner rather than static, so it reaches the enclosing adapter's map and clears it when a
        // cached literal changes structurally.
        private class StringLiteralBackLinkClearingAdapter
            extends AdapterImpl
        {
            /*
             * (non-Javadoc)
             *
             * @see org.eclipse.emf.common.notify.impl.AdapterImpl#isAdapterForType(java.lang.Object)
             */
            @Override
            public boolean isAdapterForType(Object type)
            {
                if (type == null)
                {
                    return false;
                }
                if (type == this.getClass())
                {
                    return true;
                }
                return false;
            }

            /*
             * (non-Javadoc)
             *
             * @see org.eclipse.emf.common.notify.impl.AdapterImpl#notifyChanged(org.eclipse.emf.common.notify.Notification)
             */
            @Override
            public void notifyChanged(Notification msg)
            {
                if (isValidEvent(msg))
                {
                    super.notifyChanged(msg);
                    TypedStringLiteralAdapter.this.typedLiterals.clear();
                    unsetTarget(getTarget());
                }
            }

            private boolean isValidEvent(Notification msg)
            {
                // Only list changes count: additions, removals and moves; this adapter ignores a
                // SET or UNSET on the literal.
                switch (msg.getEventType())
                {
                case Notification.ADD:
                case Notification.REMOVE:
                case Notification.ADD_MANY:
                case Notification.REMOVE_MANY:
                case Notification.MOVE:
                    return true;
                }
                return false;
            }
        }
    }
}
