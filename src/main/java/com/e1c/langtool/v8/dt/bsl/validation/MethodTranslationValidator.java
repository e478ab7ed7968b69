/*
 * Registers a module check, disabled by default, that visits each BSL method and passes it to the
 * inherited checkTranslation, which does the translation work. configureCheck sets the title,
 * severity and target type, and check stops early on cancellation.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Method;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.v8.dt.check.AbstractTranslationValidator;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;

import org.eclipse.core.runtime.IProgressMonitor;

public class MethodTranslationValidator
	extends AbstractTranslationValidator
{

	public static final String CHECK_ID = "method-translation"; //$NON-NLS-1$

	@Override
	public String getCheckId()
	{
		return CHECK_ID;
	}

	@Override
	protected void configureCheck(CheckConfigurer builder)
	{
		// The base configuration is applied first, so the settings chained below are added on top
		// of it.
		super.configureCheck(builder);
		
		builder.title(Messages.MethodTranslationValidator_title)
			   .description(Messages.MethodTranslationValidator_description)
			   .complexity(CheckComplexity.NORMAL)
			   .severity(IssueSeverity.MAJOR)
			   .extension(new ModuleTopObjectNameFilterExtension())
			   .extension(new DefaultDisbledCheckExtension())
			   .issueType(IssueType.WARNING)
			   .module()
			   .checkedObjectType(BslPackage.Literals.METHOD);
	}
 
	@Override
	protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
		IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
			return;
		// The cast relies on checkedObjectType limiting visited objects to methods.
		Method method = (Method)object;
		checkTranslation(method, resultAcceptor, parameters, monitor);
	}
}
