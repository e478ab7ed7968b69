/*
 * Builds two-way lookup tables between the names of built-in properties and methods in the two
 * script variants, then answers translation queries from them. initialize must run first: it reads
 * every type item the platform provides for the context's runtime version, plus the data
 * composition output parameters, and until it finishes every lookup that reaches checkAccess
 * throws. Each name maps to candidate translations tagged with environments and a use count. When
 * several candidates remain, the name is resolved by intersecting the sets of types that define
 * the other members used on the same source expression, using memberToDefiningType and
 * typeToMemberTranslations. clear drops everything, so initialize must be called again before
 * further lookups.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.ForEachStatement;
import com._1c.g5.v8.dt.bsl.model.IndexAccess;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.util.BslUtil;
import com._1c.g5.v8.dt.bsl.validation.BslPreferences;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.dcs.parameters.DcsAvailableParameter;
import com._1c.g5.v8.dt.dcs.parameters.DcsAvailableParameterCollection;
import com._1c.g5.v8.dt.dcs.parameters.output.DcsOutputParameters;
import com._1c.g5.v8.dt.dcs.path.DcsPathException;
import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.platform.IEObjectProvider;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.translator.SessionCache;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.util.Triple;
import org.eclipse.xtext.util.Tuples;

public class ContextDefCache implements SessionCache
{
	@Inject
	private IRuntimeVersionSupport runtimeVersionSupport;

	@Inject
	private BslPreferences bslPreferences;

	@Inject
	private IConfigurationProvider configurationProvider;

	/**
	 * Source property name, compared case-insensitively, to its candidate translations. It stays
	 * null until init has built the whole map, and names whose translation is spelled the same,
	 * ignoring case, never appear here.
	 */
	private Map<String, Set<Translation>> properties = null;

	/**
	 * Same as properties but for methods; keys are bare names without the "()" suffix used in
	 * memberToDefiningType.
	 */
	private Map<String, Set<MethodTranslation>> methods = null;

	/**
	 * Read without locking by initialize and checkAccess, and written only after init completes
	 * inside the synchronized block; volatile makes that write visible to other threads.
	 */
	private volatile boolean initialized = false;

	/**
	 * Member key to every type whose context defines it; methods are stored with a "()" suffix
	 * (e.g. "Add()") and properties without, so a property and a method of the same name stay
	 * apart.
	 */
	private final Map<String, Set<Type>> memberToDefiningType = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Per type, member key (same "()" convention) to that type's own translation; unlike
	 * properties and methods, it also keeps entries whose translation equals the key.
	 */
	private final Map<Type, Map<String, String>> typeToMemberTranslations = new HashMap<>();

	@Override
	public void clear()
	{
		// After this reset, every lookup that reaches checkAccess throws IllegalAccessError until
		// initialize is called again.
		this.properties = null;
		this.methods = null;
		memberToDefiningType.clear();
		typeToMemberTranslations.clear();
		initialized = false;
	}

	/**
	 * Finds translation of the property name in the cache. Other accessed properties are used to resolve
	 * ambiguity.
	 * 
	 * @param objectOfAccess expression object of the language, not <code>null</code>.
	 * @param environments environments, not <code>null</code>.
	 * @param otherObjects list of identifiers of other object of access, not <code>null</code>.
	 * @return the translation or {@code null} if no translation was found.
	 */

	public String getPropertyName(String objectOfAccess, Environments environments, List<String> otherObjects)
	{
		// Checked before checkAccess, so a null name returns null even on an uninitialized cache.
		if (objectOfAccess == null)
			return null;

		checkAccess();
		// Runs only when the environment filtering leaves other than exactly one candidate; it
		// needs more than one other accessed name and answers only when clarification narrows the
		// result to a single spelling.
		Supplier<String> ambiguityResolver = () -> {
			if (otherObjects.size() > 1)
			{
				SortedSet<String> clarifiedTranslations = getClarifiedTranslations(objectOfAccess, otherObjects, false,
						false);
				if (clarifiedTranslations.size() == 1)
					return clarifiedTranslations.first();
			}
			return null;
		};
		return getTranslationForEnvironment(objectOfAccess, properties, environments,
				t -> t.getEnvs().containsAny(environments), ambiguityResolver);
	}

	public String getMethodOrPropertyName(FeatureAccess objectAccess, Environments environments)
	{
		checkAccess();
		// A null name returns only after checkAccess, so an uninitialized cache still throws here.
		String name = objectAccess.getName();
		if (name == null)
			return null;
		EObject featureAccessContainer = objectAccess.eContainer();
		// A non-null invocation decides between the methods and properties tables, and the
		// container is then read as that call to count its arguments.
		boolean isMethod = BslUtil.getInvocation(objectAccess) != null;
		// Context clarification only applies to dynamic accesses (source.member), because it
		// compares other members used on the same source expression.
		Supplier<String> ambiguityResolver = () -> {
			if (objectAccess instanceof DynamicFeatureAccess)
			{
				SortedSet<String> contextSensitiveTranslations =
						findContextSensitiveTranslations((DynamicFeatureAccess)objectAccess);
				if (contextSensitiveTranslations.size() == 1)
					return contextSensitiveTranslations.first();
			}
			return null;
		};
		if (isMethod)
		{
			int params = ((Invocation)featureAccessContainer).getParams().size();
			// A method candidate must share an environment and accept the call's argument count,
			// e.g. a call with 2 arguments keeps only methods with a parameter set for 2
			// arguments.
			return getTranslationForEnvironment(name, methods, environments, (t) -> {
				return t.getEnvs().containsAny(environments) && hasMatchingParamList(t, params);
			}, ambiguityResolver);
		}
		else
		{
			return getTranslationForEnvironment(name, properties, environments, (t) -> {
				return t.getEnvs().containsAny(environments);
			}, ambiguityResolver);
		}
	}

	public Set<String> getPropertyTranslations(String nomen, Environments environments)
	{
		if (nomen == null)
			return Collections.emptySet();
		checkAccess();
		// Lookup is case-insensitive because properties is a TreeMap built with
		// CASE_INSENSITIVE_ORDER; an unknown name gives an empty set.
		Set<Translation> set = properties.get(nomen);
		if (set == null)
			return Collections.emptySet();
		else
		{
			// Unlike getTranslationForEnvironment, any overlap of environments is enough, and the
			// result is sorted by the values' natural, case-sensitive order.
			return set.stream().filter(s -> s.getEnvs().containsAny(environments))
					.map(Translation::getValue).collect(Collectors.toCollection(TreeSet::new));
		}
	}

	/**
	 * Returns a set of possible translations for the passed feature.
	 *
	 * @param nomen feature name
	 * @param environments environments where translations are checked
	 * @return Set of all translations that are applicable in the given environments.
	 */
	public Set<String> getMethodTranslations(String nomen, Environments environments)
	{
		if (nomen == null)
			return Collections.emptySet();
		checkAccess();
		// Keys are bare method names, so a name carrying the "()" suffix finds nothing here.
		Set<MethodTranslation> set = methods.get(nomen);
		if (set == null)
			return Collections.emptySet();
		else
		{
			return set.stream().filter(s -> s.getEnvs().containsAny(environments)).map(Translation::getValue)
					.collect(Collectors.toCollection(TreeSet::new));
		}
	}

	/**
	 * Finds possible translations of a feature that are used in the same context as specified in other object.
	 * <p>
	 * This method should be used if cache initially returns more than one translation. The
	 * method tests cached {@link ContextDef} objects against sequence of other objects of access.
	 * </p>
	 * The property is tested as possible translation, if the properties of the property is equal to one of a
	 * property from the objectOfAccess.
	 * 
	 * @param objectOfAccess the objectOfAccess, not <code>null</code>.
	 * @param listProperties the ordered list of properties, which will tested
	 * @return set of filtered translations found in context. If the number of results is 1 then results is definite.
	 */

	public SortedSet<String> getClarifiedTranslations(String objectOfAccess, List<String> listProperties,
			boolean isIterable, boolean isIndexable)
	{
		// Case-insensitive, so the same spelling coming from several types collapses into one
		// entry, which is what lets a size of 1 mean a definite answer.
		SortedSet<String> translations = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		// getDefiningTypes returns a fresh copy, so the in-place filtering and retainAll calls
		// below never touch the cache.
		Set<Type> types = getDefiningTypes(objectOfAccess);
		filterIterableIndexableTypes(types, isIterable, isIndexable);

		Set<Type> sourceTypes = null;
		// Each other member narrows the candidate types: with the target defined by {A, B, C},
		// "Add()" by {A, B, D} leaves {A, B}, then "Columns" by {B} leaves {B}; a member whose
		// types share nothing with the candidates, such as one defined only by D, is skipped.
		for (String property : listProperties)
		{
			Set<Type> propertyTypes = new HashSet<>(getDefiningTypes(property));
			propertyTypes.retainAll(types);
			if (!propertyTypes.isEmpty())
				if (sourceTypes == null)
					sourceTypes = propertyTypes;
				else
					sourceTypes.retainAll(propertyTypes);
		}
		// If no other member overlapped any candidate type, there is no context to go on and the
		// result is empty.
		if (sourceTypes == null || sourceTypes.isEmpty())
			return translations;
		for (Type type : sourceTypes)
		{
			String translation = getTranslation(type, objectOfAccess);
			// Types whose own translation of the member is null or empty add nothing.
			if (StringUtils.isNotEmpty(translation))
				translations.add(translation);
		}
		return translations;
	}

	/**
	 * Parses method context to find other members accessed on the same source and statements (like for ... each)
	 * or index accesses, which further clarify the translation.
	 * 
	 * @param dynamicFeatureAccess dynamic feature access to translate
	 * @return Sorted set of translations, empty if none were found.
	 */
	public SortedSet<String> findContextSensitiveTranslations(DynamicFeatureAccess dynamicFeatureAccess)
	{
		// Only the body of the enclosing method is searched; an access outside any method gets an
		// empty result.
		Method method = EcoreUtil2.getContainerOfType(dynamicFeatureAccess, Method.class);
		if (method != null)
		{
			boolean isIterable = false, isIndexable = false;
			// The name gets "()" when the access is the invoked method, matching the key
			// convention of memberToDefiningType.
			String featureAccess = getMemberName(dynamicFeatureAccess);
			Expression dfaObject = dynamicFeatureAccess.getSource();
			List<String> accessedMembers = new ArrayList<>();
			// Every descendant is visited, including the access being translated, so its own name
			// is among the collected members; intersecting with its own defining types changes
			// nothing.
			TreeIterator<EObject> allContents = method.eAllContents();
			while (allContents.hasNext())
			{
				EObject next = allContents.next();
				if (next instanceof DynamicFeatureAccess)
				{
					DynamicFeatureAccess dfAccess = (DynamicFeatureAccess)next;
					// Sources are matched by their text form, so x.Items and another x.Items in
					// the method count as the same source.
					if (expressionsEqual(dfaObject, dfAccess.getSource()) && dfAccess.getName() != null)
						accessedMembers.add(getMemberName(dfAccess));
				}
				else if (next instanceof ForEachStatement)
				{
					// Using the same source as the collection of a for-each loop restricts
					// candidate types to iterable ones.
					if (expressionsEqual(dfaObject, ((ForEachStatement)next).getCollection()))
						isIterable = true;
				}
				else if (next instanceof IndexAccess)
				{
					// Indexing the same source, e.g. x.Items[0], restricts candidate types to
					// index-accessible ones.
					if (expressionsEqual(dfaObject, ((IndexAccess)next).getSource()))
						isIndexable = true;
				}
			}
			return getClarifiedTranslations(featureAccess, accessedMembers, isIterable, isIndexable);
		}
		else
			return Collections.emptySortedSet();
	}

	/**
	 * Compares two expressions by their string representations, built by {@link #expressionToString(Expression)}.
	 * 
	 * @param o1 first object of access to compare.
	 * @param o2 second object of access to compare.
	 * 
	 * @return true if both string representations are not null and equal.
	 */
	private static boolean expressionsEqual(Expression o1, Expression o2)
	{
		String s1 = expressionToString(o1);
		String s2 = expressionToString(o2);

		// A null text form never matches anything, not even another null, so sources such as
		// literals or calls never gather context.
		if (s1 != null && s2 != null && s1.equals(s2))
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	private static String expressionToString(Expression o1)
	{
		// A bare name yields just that name, without the "()" added to invocation contexts inside
		// the loop below.
		if (o1 instanceof StaticFeatureAccess)
			return ((StaticFeatureAccess)o1).getName();

		// Any other expression kind has no text form and yields null.
		if (!(o1 instanceof DynamicFeatureAccess) && !(o1 instanceof IndexAccess))
			return null;

		StringBuilder s = new StringBuilder();

		Expression i = o1;
		// The path is built right to left by inserting at the front. For a.b[0].c: "c", then
		// "[].c", then "b.[].c", then "a.b.[].c". Index values are dropped, so a[1] and a[2] give
		// the same text.
		while (i instanceof FeatureAccess || i instanceof IndexAccess)
		{
			if (s.length() > 0)
				s.insert(0, ".");
			if (i instanceof IndexAccess)
			{
				s.insert(0, "[]");
				i = ((IndexAccess)i).getSource();
			}
			else
			{
				// Inserted before the name so a call reads "name()"; this holds whenever the
				// container is an Invocation.
				if (i.eContainer() instanceof Invocation)
					s.insert(0, "()"); // if invocation context

				s.insert(0, ((FeatureAccess)i).getName());
				if (i instanceof DynamicFeatureAccess)
				{
					i = ((DynamicFeatureAccess)i).getSource();
				}
				else
					i = null;
			}

		}
		return s.toString();
	}

	/**
	 * Filters types for Iterable and collection checks
	 * 
	 * @param types defining types
	 * @param iterableCheck check for iterable types
	 * @param indexCheck check for collection types
	 */
	private static void filterIterableIndexableTypes(Set<Type> types, boolean iterableCheck, boolean indexCheck)
	{
		// With neither flag set the set is left untouched.
		if (!(iterableCheck || indexCheck))
			return;
		for (Iterator<Type> iter = types.iterator(); iter.hasNext();)
		{
			Type type = iter.next();
			// With both flags set, a type must be both iterable and index-accessible to stay.
			if ((iterableCheck && !type.isIterable()) || (indexCheck && !type.isIndexAccessible()))
				iter.remove();
		}
	}

	public Set<Type> getDefiningTypes(String property)
	{
		// Keys follow the "()" convention for methods; an unknown key gives an empty set.
		checkAccess();
		// A new set each call, because callers remove from and intersect the result.
		Set<Type> result = new HashSet<>();
		Set<Type> s = memberToDefiningType.get(property);
		if (s != null)
			result.addAll(s);
		return result;
	}

	public String getTranslation(Type owner, String property)
	{
		checkAccess();
		// The lookup is case-insensitive, and null comes back when either the type or the member
		// is unknown.
		Map<String, String> map = typeToMemberTranslations.get(owner);
		if (map != null)
			return map.get(property);
		return null;
	}

	/**
	 * Returns method or property name (eg Method(), MethodWithArgs(), property)
	 * 
	 * @param dfa dynamic feature access
	 * @return method or property name
	 */
	private static String getMemberName(DynamicFeatureAccess dfa)
	{
		String accessedName = dfa.getName();
		// The suffix is added only when the access is the invocation's method access; an access
		// that is merely contained in an Invocation, for example as an argument, keeps its bare
		// name.
		boolean isInvocation = dfa.eContainer() instanceof Invocation
				&& ((Invocation)dfa.eContainer()).getMethodAccess().equals(dfa);
		if (isInvocation)
			accessedName += "()"; //$NON-NLS-1$
		return accessedName;
	}

	public void initialize(EObject context, boolean languageScriptVariantRussian) throws DcsPathException
	{
		// Double-checked: the unsynchronized read skips the lock once initialized, and init checks
		// the flag again for threads that waited on the lock.
		if (!initialized)
		{
			synchronized (this)
			{
				init(context, languageScriptVariantRussian);
				// Not reached if init throws, so a failed initialization leaves the cache
				// uninitialized and a later call retries.
				initialized = true;
			}
		}
	}

	/**
	 * Returns most possible translation for given environment.
	 * Translations valid in all given environments are preferred. If there is not exactly one
	 * candidate, the supplier is asked to resolve the ambiguity; otherwise the most used
	 * translation is returned.
	 * 
	 * @param nomen name
	 * @param translations mapping of names to translations
	 * @param environments modified object environments
	 * @param filter additional conditions for the translation like params
	 * @param supplier resolves ambiguous translations, may return {@code null}
	 * 
	 * @return String or null.
	 */
	private static <T extends Translation> String getTranslationForEnvironment(String nomen,
			Map<String, Set<T>> translations, Environments environments, Predicate<T> filter,
			Supplier<String> supplier)
	{
		// An unknown name returns null without consulting the supplier.
		Set<T> set = translations.get(nomen);
		if (set != null)
		{
			// Candidates that pass the filter are split by whether they cover all requested
			// environments; a partition with no members is absent from the map, hence the null
			// checks.
			Map<Boolean, List<T>> partition = set.stream().filter(filter)
					.collect(Collectors.groupingBy((t) -> t.getEnvs().containsAll(environments)));
			List<T> list = partition.get(true); // entries with same environment
			if (list == null)
				list = partition.get(false); // entries with other environment will be used
			String translation;
			// A single candidate is returned directly; otherwise, including when nothing passed
			// the filter, the supplier is asked first.
			if (list != null && list.size() == 1)
				translation = null;
			else
				translation = supplier.get();
			if (translation != null)
				return translation;
			if (list != null)
			{
				// Fallback picks the highest use count, e.g. counts 5 and 2 give the 5; with tied
				// counts the winner depends on the set's iteration order.
				return list.stream().max(Comparator.comparing(Translation::getUseCount))
						.map(Translation::getValue).orElse(null);
			}
		}

		return null;
	}

	private void checkAccess()
	{
		// IllegalAccessError is an Error, so handlers that catch only Exception do not intercept
		// it.
		if (!initialized)
			throw new IllegalAccessError("Cache is not initialized yet."); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	private void init(EObject context, boolean languageScriptVariantRussian) throws DcsPathException
	{
		// Re-checked under the lock so a thread that waited does not rebuild the tables.
		if (this.initialized)
			return;

		// Without a runtime version for the context, the latest version's type catalogue is used.
		Version version = this.runtimeVersionSupport.getRuntimeVersionOrDefault(context, Version.LATEST);

		IEObjectProvider provider =
				IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.TYPE_ITEM, version);

		// Every type item description is taken; unresolvable or non-type entries are filtered
		// below.
		Iterable<IEObjectDescription> items = provider.getEObjectDescriptions((p) -> true);

		// Nested counts: source name to environments to translation to the number of types giving
		// that translation in those environments.
		Map<String, Map<Environments, Map<String, AtomicInteger>>> propertyNamesMap =
				new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		Map<String, Map<Environments, Map<String, Pair<com._1c.g5.v8.dt.mcore.Method, AtomicInteger>>>> methodNamesMap =
				new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		// Output parameters are counted into the same property map before the types, so their
		// translations compete by use count with those of the types.
		addDcsOutputParameters(context, propertyNamesMap, version);

		for (IEObjectDescription object : items)
		{
			// Descriptions may hold proxies, which are resolved against the context; anything that
			// is not a Type, or has no ContextDef, is skipped.
			EObject resolved = EcoreUtil.resolve(object.getEObjectOrProxy(), context);
			if (resolved instanceof Type)
			{
				Type typeItem = (Type)resolved;
				ContextDef contextDef = typeItem.getContextDef();
				if (contextDef == null)
					continue;

				// At most one translation per name per type, chosen by getUniqueProperties, so
				// each type adds 1 to at most one count per name.
				Map<String, Pair<String, Environments>> uProps =
						getUniqueProperties(contextDef, languageScriptVariantRussian);

				for (Map.Entry<String, Pair<String, Environments>> property : uProps.entrySet())
				{
					Pair<String, Environments> translation = property.getValue();
					String key = property.getKey();
					String value = translation.getKey();
					Environments environments = translation.getValue();

					// Type membership and the per-type translation are recorded even when the
					// translation is spelled like the key, so context clarification still sees
					// such members.
					Set<Type> definingTypes =
							memberToDefiningType.computeIfAbsent(key, (k) -> {
								return new HashSet<>();
							});
					definingTypes.add(typeItem);
					Map<String, String> memberTranslations = typeToMemberTranslations.computeIfAbsent(typeItem, (k) -> {
						return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
					});
					memberTranslations.put(key, value);

					// Identical spellings are left out of the counts; if 12 types map a name to V
					// and 1 maps it to W in the same environments, the counts are 12 and 1.
					if (!key.equalsIgnoreCase(value))
					{
						Map<Environments, Map<String, AtomicInteger>> byEnvironments = propertyNamesMap
								.computeIfAbsent(key, (k) -> new HashMap<>());
						Map<String, AtomicInteger> useCounts = byEnvironments.computeIfAbsent(environments, (k) -> {
							return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
						});
						AtomicInteger useCount = useCounts.computeIfAbsent(value, (k) -> {
							return new AtomicInteger(0);
						});
						useCount.incrementAndGet(); // counts how often the translation is used
					}
				}

				Map<String, Triple<com._1c.g5.v8.dt.mcore.Method, String, Environments>> uMethods =
						getUniqueMethods(contextDef, languageScriptVariantRussian);

				for (Map.Entry<String, Triple<com._1c.g5.v8.dt.mcore.Method, String, Environments>> m : uMethods
						.entrySet())
				{
					Triple<com._1c.g5.v8.dt.mcore.Method, String, Environments> translation = m.getValue();
					String key = m.getKey();
					com._1c.g5.v8.dt.mcore.Method method = translation.getFirst();
					String value = translation.getSecond();
					Environments environments = translation.getThird();
					Set<Type> definingTypes =
							memberToDefiningType.computeIfAbsent((key + "()"), (k) -> { //$NON-NLS-1$
								return new HashSet<>();
							});
					definingTypes.add(typeItem);
					Map<String, String> memberTranslations = typeToMemberTranslations.computeIfAbsent(typeItem, (k) -> {
						return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
					});
					memberTranslations.put(key + "()", value); //$NON-NLS-1$

					if (!key.equalsIgnoreCase(value))
					{
						Map<Environments, Map<String, Pair<com._1c.g5.v8.dt.mcore.Method, AtomicInteger>>>
						byEnvironments = methodNamesMap.computeIfAbsent(key, (k) -> new HashMap<>());
						Map<String, Pair<com._1c.g5.v8.dt.mcore.Method, AtomicInteger>> useCounts =
								byEnvironments.computeIfAbsent(environments, (k) -> {
									return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
								});
						Pair<com._1c.g5.v8.dt.mcore.Method,
								AtomicInteger> useCount =
										useCounts.computeIfAbsent(value, (k) -> new Pair<>(method, new AtomicInteger(0)));
						useCount.getValue().incrementAndGet(); // counts how often the translation is used
					}
				}

			}
		}

		// The mutable counters are frozen into Translation objects and immutable sets, and the
		// fields are assigned only once both maps are complete.
		Map<String, Set<Translation>> localProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, Map<Environments, Map<String, AtomicInteger>>> e : propertyNamesMap.entrySet())
		{
			Set<Translation> v = new HashSet<>();
			Map<Environments, Map<String, AtomicInteger>> value = e.getValue();
			for (Map.Entry<Environments, Map<String, AtomicInteger>> e1 : value.entrySet())
			{

				Environments env = e1.getKey();
				Map<String, AtomicInteger> value1 = e1.getValue();
				for (Map.Entry<String, AtomicInteger> e2 : value1.entrySet())
				{
					Translation translation = new Translation(e2.getKey(), env, e2.getValue().get());
					v.add(translation);
				}
			}
			localProperties.put(e.getKey(), Set.copyOf(v));
		}

		Map<String, Set<MethodTranslation>> localMethods = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, Map<Environments, Map<String, Pair<com._1c.g5.v8.dt.mcore.Method, AtomicInteger>>>> e : methodNamesMap
				.entrySet())
		{
			Set<MethodTranslation> v = new HashSet<>();
			Map<Environments,
					Map<String, Pair<com._1c.g5.v8.dt.mcore.Method, AtomicInteger>>> value = e.getValue();
			for (Map.Entry<Environments,
					Map<String, Pair<com._1c.g5.v8.dt.mcore.Method, AtomicInteger>>> e1 : value.entrySet())
			{

				Environments env = e1.getKey();
				Map<String, Pair<com._1c.g5.v8.dt.mcore.Method, AtomicInteger>> value1 = e1.getValue();
				for (Map.Entry<String, Pair<com._1c.g5.v8.dt.mcore.Method, AtomicInteger>> e2 : value1
						.entrySet())
				{
					Pair<com._1c.g5.v8.dt.mcore.Method, AtomicInteger> methodUseCount = e2.getValue();
					MethodTranslation translation =
							new MethodTranslation(e2.getKey(), env, methodUseCount.getKey(), methodUseCount.getValue().get());
					v.add(translation);
				}
			}
			localMethods.put(e.getKey(), Set.copyOf(v));
		}

		properties = localProperties;
		methods = localMethods;

		// Diagnostic output in debug mode lists names that still have several candidate
		// translations.
		if (BslPlugin.getDefault().isDebugging())
		{
			System.out.println(MessageFormat.format("Properties Count {0} ", properties.size())); //$NON-NLS-1$
			System.out.println(MessageFormat.format("Methods Count {0} ", methods.size())); //$NON-NLS-1$
			for (Map.Entry<String, Set<Translation>> e : this.properties.entrySet())
			{
				Set<Translation> value = e.getValue();
				if (value.size() > 1)
					System.out.println(MessageFormat.format("Property Key {0} has multiple translations: {1} ", //$NON-NLS-1$
							e.getKey(), value));
			}

			for (Map.Entry<String, Set<MethodTranslation>> e : this.methods.entrySet())
			{
				Set<MethodTranslation> value = e.getValue();
				if (value.size() > 1)
					System.out.println(MessageFormat.format("Method Key {0} has multiple translations: {1} ", //$NON-NLS-1$
							e.getKey(), value));
			}
		}

	}

	private void addDcsOutputParameters(EObject context,
			Map<String, Map<Environments, Map<String, AtomicInteger>>> propertyNamesMap,
			Version version) throws DcsPathException
	{

		Configuration configuration = this.configurationProvider
				.getConfiguration(context);
		// The direction here follows the configuration's script variant, not the flag passed to
		// init; a missing configuration is treated as the non-Russian case.
		boolean isRUScriptVariant = configuration != null
				&& configuration.getScriptVariant().equals(ScriptVariant.RUSSIAN);

		String locale;
		int srcVariant;
		int destVariant;
		if (isRUScriptVariant)
		{
			locale = "ru"; //$NON-NLS-1$
			srcVariant = 1;
			destVariant = 0;
		}
		else
		{
			locale = "en"; //$NON-NLS-1$
			srcVariant = 0;
			destVariant = 1;
		}

		DcsOutputParameters dcsOutputParameters = new DcsOutputParameters(version, locale);
		DcsAvailableParameterCollection params = dcsOutputParameters.getAvailableParameters().getParameters();
		// All output parameters share the environments loaded from preferences for the context.
		Environments environments = bslPreferences.getLoadEnvs(context);

		int count = params.itemsCount();
		for (int i = 0; i < count; i++)
		{
			DcsAvailableParameter param = params.getItemAt(i);
			DcsAvailableParameterCollection subparams = param.getSubParameters();
			int subcount = subparams.itemsCount();
			// Only second-level sub-parameters are added; top-level parameters contribute no names
			// themselves.
			if (subcount > 0)
			{
				for (int j = 0; j < subcount; j++)
				{
					DcsAvailableParameter subparam = subparams.getItemAt(j);
					// The child part of each data path is the name used as the key and as the
					// translation.
					String src = subparam.getName(srcVariant).getDataPath().getChildPath().toString();
					String dest = subparam.getName(destVariant).getDataPath().getChildPath().toString();
					// As for types, identical spellings are not recorded.
					if (!src.equalsIgnoreCase(dest))
					{
						Map<Environments, Map<String, AtomicInteger>> byEnvironments = propertyNamesMap
								.computeIfAbsent(src, (k) -> new HashMap<>());
						Map<String, AtomicInteger> useCounts =
								byEnvironments.computeIfAbsent(environments, (k) -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
						AtomicInteger useCount = useCounts.computeIfAbsent(dest, (k) -> new AtomicInteger(0));
						useCount.incrementAndGet(); // counts how often the translation is used
					}
				}
			}
		}
	}

	private Map<String, Pair<String, Environments>> getUniqueProperties(ContextDef contextDef,
			boolean useSourceVariant)
	{
		// Keys are trimmed and compared case-insensitively, so names differing only in case or
		// surrounding spaces compete for one entry.
		Map<String, List<Triple<Boolean, String, Environments>>> propsToTransl = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Property attr : contextDef.allProperties())
		{
			// The flag only swaps which of the two names is the key and which is the translation.
			String key = useSourceVariant ? attr.getName() : attr.getNameRu();
			String value = useSourceVariant ? attr.getNameRu() : attr.getName();
			// Properties lacking a name in either variant cannot be translated and are skipped.
			if (StringUtils.isNullOrEmpty(key) || StringUtils.isNullOrEmpty(value))
				continue;
			Environments environments = attr.getEnvironments();
			key = key.trim();
			value = value.trim();
			boolean deprecated = attr.getDeprecatedSince() != null;
			propsToTransl.computeIfAbsent(key, (k) -> new ArrayList<>()).add(Tuples.create(deprecated, value, environments));
		}
		propsToTransl.forEach((k, v) -> {
			// False sorts before true, so non-deprecated entries come first, then values in
			// case-sensitive order; for a deprecated "B" and current "C" and "A", "A" wins.
			Collections.sort(v, (o1, o2) -> {
				int result = o1.getFirst().compareTo(o2.getFirst());
				return result == 0 ? o1.getSecond().compareTo(o2.getSecond()) : result;
			});
		});

		// Only the winning entry's value and environments survive; the environments of the losing
		// entries are dropped.
		return propsToTransl.entrySet().stream().collect(Collectors.toMap((e) -> e.getKey(), (e) -> {
			Triple<Boolean, String, Environments> t = e.getValue().get(0);
			return new Pair<String, Environments>(t.getSecond(), t.getThird());
		}));
	}

	private Map<String, Triple<com._1c.g5.v8.dt.mcore.Method, String, Environments>> getUniqueMethods(ContextDef contextDef,
			boolean useSourceVariant)
	{
		// Mirrors getUniqueProperties, but also keeps each method so its parameter sets can be
		// checked later.
		Map<String, List<Pair<Boolean, Triple<com._1c.g5.v8.dt.mcore.Method, String, Environments>>>> methodsToTransl =
				new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (com._1c.g5.v8.dt.mcore.Method meth : contextDef.allMethods())
		{
			String key = useSourceVariant ? meth.getName() : meth.getNameRu();
			String value = useSourceVariant ? meth.getNameRu() : meth.getName();
			if (StringUtils.isNullOrEmpty(key) || StringUtils.isNullOrEmpty(value))
				continue;
			Environments environments = meth.getEnvironments();
			key = key.trim();
			value = value.trim();
			boolean deprecated = meth.getDeprecatedSince() != null;
			methodsToTransl.computeIfAbsent(key, (k) -> new ArrayList<>())
					.add(new Pair<>(deprecated, Tuples.create(meth, value, environments)));
		}

		methodsToTransl.forEach((k, v) -> {
			// Sorted by the deprecation flag, non-deprecated first, and then by translation; only
			// the first entry per key is kept.
			Collections.sort(v, (o1, o2) -> {
				int result = o1.getKey().compareTo(o2.getKey());
				return result == 0 ? o1.getValue().getSecond().compareTo(o2.getValue().getSecond()) : result;
			});
		});

		// Each key keeps its first sorted entry together with that entry's Method and
		// environments.
		return methodsToTransl.entrySet().stream().collect(Collectors.toMap((e) -> e.getKey(), (e) -> {
			Pair<Boolean, Triple<com._1c.g5.v8.dt.mcore.Method, String, Environments>> t =
					e.getValue().get(0);
			return Tuples.create(t.getValue().getFirst(), t.getValue().getSecond(), t.getValue().getThird());
		}));
	}

	/**
	 * Returns true if the method matches for the paramCount.
	 * 
	 * @param paramCount paramCount parameter count in method.
	 * @param t translation to check.
	 * @return true if the method is variadic or the parameters count matches.
	 */
	private static boolean hasMatchingParamList(MethodTranslation t, int paramCount)
	{
		com._1c.g5.v8.dt.mcore.Method method = t.getMethod();
		// A method with no parameter sets matches only a call with no arguments; otherwise
		// actualParamSet must return non-null for the argument count, e.g. zero arguments with an
		// empty set pass, while one argument against an empty set fails.
		boolean emptyParamSet = method.getParamSet().isEmpty();
		return ((paramCount == 0 && emptyParamSet) || (!emptyParamSet && method.actualParamSet(paramCount) != null));
	}

	/**
	 * Translation of a name with its environments and use count.
	 */
	private static class Translation
	{
		/**
		 * The translated name, which is what lookups return.
		 */
		private final String value;

		/**
		 * Environments where this translation applies, matched against the requested ones with
		 * containsAny and containsAll.
		 */
		private final Environments envs;

		/**
		 * Number of types (and output parameters) giving this translation, used to break ties.
		 */
		private final int useCount;

		public Translation(String value, Environments envs, int useCount)
		{
			super();
			this.value = value;
			this.envs = envs;
			this.useCount = useCount;
		}

		public String getValue()
		{
			return this.value;
		}

		public Environments getEnvs()
		{
			return this.envs;
		}

		public int getUseCount()
		{
			return this.useCount;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// Built from the value and environments only, matching equals; the use count is not
			// part of identity.
			result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
			result = prime * result + ((this.envs == null) ? 0 : this.envs.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// The exact class check means a Translation never equals a MethodTranslation.
			if (getClass() != obj.getClass())
				return false;
			Translation other = (Translation)obj;
			if (this.value == null)
			{
				if (other.value != null)
					return false;
			}
			else
			{
				if (!this.value.equals(other.value))
					return false;
				if (!this.envs.equals(other.envs))
					return false;
			}
			return true;
		}

		@Override
		public String toString()
		{
			// Used by the debug listing of ambiguous names; the use count is left out.
			return "Translation [value=" + this.value + ", envs=" + this.envs + "]";
		}

	}

	/**
	 * MethodTranslation with method property
	 */
	private static class MethodTranslation extends Translation
	{

		/**
		 * The method whose parameter sets decide whether a call's argument count fits; equality
		 * ignores it because equals is inherited.
		 */
		private final com._1c.g5.v8.dt.mcore.Method method;

		public MethodTranslation(String value, Environments envs, com._1c.g5.v8.dt.mcore.Method method, int useCount)
		{
			super(value, envs, useCount);
			this.method = method;
		}

		public com._1c.g5.v8.dt.mcore.Method getMethod()
		{
			return this.method;
		}
	}

}
