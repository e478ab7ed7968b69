/*
 * Builds and migrates feature keys for objects of BSL context definition resources (files with the
 * bslcd extension). A Method gets the segments Method and its name, a Parameter gets its enclosing
 * method's key followed by Param and its name, and the definition root gets an empty key. The
 * migration side recognises keys from bslcd resources. It rebuilds an older key form by dropping
 * Method and Param marker segments.
 */
package com.e1c.langtool.v8.dt.bsl.naming;

import com._1c.g5.v8.dt.bsl.model.BslContextDef;
import com._1c.g5.v8.dt.bsl.model.BslContextDefPackage;
import com._1c.g5.v8.dt.mcore.Method;
import com._1c.g5.v8.dt.mcore.Parameter;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.emf.naming.FeatureKeyMigrationnExtension;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.naming.AbstractFeatureKeyComputer;
import com.google.common.base.Strings;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;

public class BslContextDefKeyComputer
	extends  AbstractFeatureKeyComputer
	implements FeatureKeyMigrationnExtension
{
	
	private static final String BSL_FILE_EXT = "bslcd";
	
	/**
	 * Checks the package of the resource's first root object, not the object's own class, so every
	 * object inside a context-definition resource qualifies. A detached object or an empty
	 * resource gives false.
	 */
	public boolean isSupported(EObject object)
	{
		Resource res = object.eResource();
		
		if (res != null && !res.getContents().isEmpty()) {
			EObject top = res.getContents().get(0);
			EPackage objectPackage = top.eClass().getEPackage();
				
			return objectPackage.equals( BslContextDefPackage.eINSTANCE);
		}
		
		return false;
	}

	@Override
	public FeatureKey computeFqn(EObject obj)
	{
		// Root of the context definition
		if (obj instanceof BslContextDef)
			return SegmentFeatureKey.EMPTY;		
		
		if (obj instanceof Method)
			return _computeFqn((Method)obj);
		else if (obj instanceof Parameter)
			return _computeFqn((Parameter)obj);
		else
		{
			BslPlugin.log(BslPlugin.createWarningStatus(MessageFormat.format("Bsl: Unhandled Feature Key parameter type: {0}", obj)));
			return computeListOrParent(obj);
		}
	}
	
	protected FeatureKey _computeFqn(Method method)
	{
		FeatureKey expression = null;
		String name = method.getName();
		// A nameless method has no key, and a null here also leaves its parameters without keys.
		if (name == null || Strings.isNullOrEmpty(name))
			return null;

		expression = 
				toFeatureKey("Method")
				.append(toFeatureKey(name));

		return expression;
	}
	
	/**
	 * Example: parameter x of method Foo yields Method, Foo, Param, x. With no enclosing method,
	 * the BslContextDef root supplies the empty prefix, giving Param, x. Returns null when the
	 * name is empty or no parent key exists.
	 */
	protected FeatureKey _computeFqn(Parameter param)
	{
		FeatureKey expression = null;
		String name = param.getName();
		if (name == null || Strings.isNullOrEmpty(name))
			return null;

		// The search starts at the container, so the parameter itself is never taken as the
		// parent.
		EObject parent = EcoreUtil2.getContainerOfType(param.eContainer(), Method.class);
		if (parent == null)
			parent = EcoreUtil2.getContainerOfType(param, BslContextDef.class);
		
		if (parent != null)
		{
			FeatureKey fqn = computeFqn(parent);
			if (fqn != null)
			{
				expression = 
					toFeatureKey("Param")
					.append(toFeatureKey(name));
				
				return fqn.append(expression);
			}
		}
		
		return null;
	}

	
	// -- FeatureKeyMigrationnExtension
	
	@Override
	public boolean isSupport(ContextTranslationKey contexTranslationKey) {
		// A key with no resource id is not supported; the extension test ignores case.
		if (contexTranslationKey.getResourceId() != null
				&& BSL_FILE_EXT.equalsIgnoreCase(contexTranslationKey.getResourceId().getFileExtension()))
			return true;
		return false;
	}

	@Override
	public Collection<FeatureKey> getOldFeatureKeys(FeatureKey key) {
		List<String> segments = new ArrayList<String>();
		
		boolean modified = false;
		for (int i = 0; i < key.getSegmentCount(); ++i) {
			
			String segment = key.getSegment(i);
			// A marker segment is dropped only when at least two segments follow it. For Method,
			// Foo, Param, x, index 0 is dropped because 2 < 4, but Param at index 2 is kept
			// because 4 < 4 fails, giving Foo, Param, x.
			if (i + 2 < key.getSegmentCount() && ("Method".equalsIgnoreCase(segment) || "Param".equalsIgnoreCase(segment))) 
				modified = true;
			else 
				segments.add(segment);
		}
		
		if (modified) {
			return  Arrays.asList(new FeatureKey[] { SegmentFeatureKey.create(segments) });
		}
			
		// If no segment was dropped, there is no older form, so no old keys are offered.
		return Collections.emptyList();
	}
}
