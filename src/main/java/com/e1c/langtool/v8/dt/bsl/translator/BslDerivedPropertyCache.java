/*
 * Holds per-session translations of names inside BSL modules in a bounded Guava cache keyed by
 * module URI, method name and local offset. URI and method name compare without regard to case.
 * Lookups through a URI object skip the cache when the URI has no fragment or its fragment ends in
 * "-1"; plain lookups then return null and provider lookups just compute the value. Provider
 * lookups compute on a miss and store only non-empty results, while putTranslation stores directly
 * and clear drops every entry.
 */
package com.e1c.langtool.v8.dt.bsl.translator;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.translator.SessionCache;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.ExecutionError;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.inject.Provider;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.URI;

public class BslDerivedPropertyCache implements SessionCache
{
	
	/**
	 * Used as the cache's concurrency level and, multiplied by the per-thread size, gives the
	 * entry cap: 8 × 50,000 = 400,000.
	 */
	private static final int TOTAL_SYNC_THREADS = 8;
	private static final long THREAD_MAX_CACHE_SIZE = 50_000;
	
	private Cache<CacheKey, String> cache;
	
	public BslDerivedPropertyCache()
	{
		super();
		this.cache = CacheBuilder.newBuilder()
			.concurrencyLevel(TOTAL_SYNC_THREADS)
			.maximumSize(TOTAL_SYNC_THREADS * THREAD_MAX_CACHE_SIZE)
			.build();
	}
	
	public String getTranslation(URI moduleUri, String methodName, int localOffset)
	{
		if (moduleUri == null || !moduleUri.hasFragment() || moduleUri.fragment().endsWith("-1"))
		{
			return null;
		}
		return getTranslation(moduleUri.toString(), methodName, localOffset);
	}
	
	/**
	 * Unlike the URI overload, no fragment check is made here; only a null URI is rejected.
	 */
	public String getTranslation(String moduleUri, String methodName, int localOffset)
	{
		if (moduleUri == null)
		{
			return null;
		}
		var key = getKey(moduleUri, methodName, localOffset);
		return cache.getIfPresent(key);
	}
	
	public String getTranslation(URI moduleUri, String methodName, int localOffset, Provider<String> provider)
	{
		if (moduleUri == null || !moduleUri.hasFragment() || moduleUri.fragment().endsWith("-1"))
		{
			return provider.get();
		}
		return getTranslation(moduleUri.toString(), methodName, localOffset, provider);
	}
	
	public String getTranslation(String moduleUri, String methodName, int localOffset, Provider<String> provider)
	{
		if (moduleUri == null)
		{
			return provider.get();
		}
		var key = getKey(moduleUri, methodName, localOffset);
		var translation = cache.getIfPresent(key);
		// An empty cached value counts as a miss, so a value stored empty through putTranslation
		// gets recomputed.
		if (StringUtils.isNullOrEmpty(translation))
		{
			final var computed = provider.get();
			if (StringUtils.isNotEmpty(computed))
			{
				try
				{
					// The value is computed outside the cache, so if another thread stored the key
					// meanwhile, Cache.get returns that stored value instead of computed.
					translation = cache.get(key, () -> computed);
				}
				catch (ExecutionException | UncheckedExecutionException | ExecutionError e)
				{
					// Should loading fail, the freshly computed value is returned without being
					// cached.
					return computed;
				}
			}
		}
		return translation;
	}
	
	/**
	 * Requires a non-null URI and an offset of at least 1; the lookup methods make no such offset
	 * check.
	 */
	public void putTranslation(String moduleUri, String methodName, int localOffset, String translation)
	{
		Assert.isNotNull(moduleUri);
		Assert.isLegal(localOffset > 0, "Local offset must be bigger than 0.");
		var key = getKey(moduleUri, methodName, localOffset);
		cache.put(key, translation);
	}
	
	public void clear()
	{
		cache.invalidateAll();
	}
	
	private CacheKey getKey(String moduleUri, String methodName, int localOffset)
	{
		return new CacheKey(moduleUri, methodName, localOffset);
	}
	
	/**
	 * Key whose hashCode uses Locale.ROOT lower-cased forms of URI and method name while equals
	 * compares them ignoring case. So "Module#m" with method "Foo" and "module#M" with "foo" at
	 * the same offset find the same entry.
	 */
	private static final class CacheKey
	{
		private final String moduleUri;
		private final String methodName;
		private final int localOffset;
		
		public CacheKey(String moduleUri, String methodName, int localOffset)
		{
			super();
			this.moduleUri = moduleUri;
			this.methodName = methodName;
			this.localOffset = localOffset;
		}
		
		@Override
		public String toString()
		{
			return "CacheKey [moduleUri=" + moduleUri + ", methodName=" + methodName + ", localOffset=" + localOffset
				+ "]";
		}
		
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + localOffset;
			result = prime * result + ((methodName == null) ? 0 : methodName.toLowerCase(Locale.ROOT).hashCode());
			result = prime * result + ((moduleUri == null) ? 0 : moduleUri.toLowerCase(Locale.ROOT).hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (getClass() != obj.getClass())
			{
				return false;
			}
			CacheKey other = (CacheKey)obj;
			if (localOffset != other.localOffset)
			{
				return false;
			}
			if (methodName == null)
			{
				if (other.methodName != null)
				{
					return false;
				}
			}
			else if (!methodName.equalsIgnoreCase(other.methodName))
			{
				return false;
			}
			if (moduleUri == null)
			{
				if (other.moduleUri != null)
				{
					return false;
				}
			}
			else if (!moduleUri.equalsIgnoreCase(other.moduleUri))
			{
				return false;
			}
			return true;
		}
		
	}
}
