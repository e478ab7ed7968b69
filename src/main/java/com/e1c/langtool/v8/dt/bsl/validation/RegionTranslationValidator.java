/*
 * Registers a disabled-by-default module check on region preprocessor instructions, leaving the
 * actual translation validation to the inherited checkTranslation. configureCheck applies the
 * parent's configuration first and then sets this check's title, description, complexity,
 * severity, issue type and checked object type. check only adds a cancellation test and a cast
 * before delegating.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.RegionPreprocessor;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.v8.dt.check.AbstractTranslationValidator;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;

import org.eclipse.core.runtime.IProgressMonitor;

public class RegionTranslationValidator
    extends AbstractTranslationValidator
{
    public static final String CHECK_ID = "region-translation"; //$NON-NLS-1$

    @Override
    public String getCheckId()
    {
        return CHECK_ID;
    }

    @Override protected void configureCheck(CheckConfigurer builder)
    {
        // The parent's builder settings are applied first, so the calls below come after them.
        super.configureCheck(builder);
        builder.title(Messages.RegionTranslationValidator_title)
            .description(Messages.RegionTranslationValidator_description)
            .complexity(CheckComplexity.NORMAL)
            .severity(IssueSeverity.MAJOR)
            .extension(new ModuleTopObjectNameFilterExtension())
            .extension(new DefaultDisbledCheckExtension())
            .issueType(IssueType.WARNING)
            .module()
            .checkedObjectType(BslPackage.Literals.REGION_PREPROCESSOR);
    }

    @Override
    protected void check(Object object,
                         ResultAcceptor resultAcceptor,
                         ICheckParameters parameters,
                         IProgressMonitor monitor)
    {
        // A canceled run returns without delegating. The cast holds because REGION_PREPROCESSOR is
        // the only checked object type registered.
        if (monitor.isCanceled())
        {
            return;
        }
        RegionPreprocessor region = (RegionPreprocessor)object;
        checkTranslation(region, resultAcceptor, parameters, monitor);
    }
}
