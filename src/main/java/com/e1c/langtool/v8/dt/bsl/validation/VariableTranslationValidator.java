/*
 * Reports variables whose names have no stored translation, covering both declared variables and
 * variables that appear implicitly on the left of a simple assignment. check reduces its input to
 * one Variable and passes it to the inherited checkTranslation. addNoTranslationMessage replaces
 * the inherited message only for a variable held by a static feature access inside a simple
 * statement, using a variable-specific text on the name feature. Every other object gets the
 * inherited message unchanged.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com.e1c.g5.v8.dt.check.BslCheckIssue;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.Issue;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.v8.dt.check.AbstractTranslationValidator;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;

/**
 * Checks translation of variables.
 */
public class VariableTranslationValidator extends AbstractTranslationValidator {

	/* check id */
	public static final String CHECK_ID = "variable-translation"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.e1c.g5.v8.dt.check.components.BasicCheck#getCheckId()
	 */
	@Override
	public String getCheckId() {
		return CHECK_ID;
	}

	/* (non-Javadoc)
	 * @see com.e1c.g5.v8.dt.check.components.BasicCheck#configureCheck(com.e1c.g5.v8.dt.check.components.BasicCheck.CheckConfigurer)
	 */
	@Override
	protected void configureCheck(CheckConfigurer builder) {
		super.configureCheck(builder);
		builder.title(Messages.VariableTranslationValidator_title)
			.description(Messages.VariableTranslationValidator_description)
			.complexity(CheckComplexity.NORMAL)
			.severity(IssueSeverity.MAJOR)
			.extension(new ModuleTopObjectNameFilterExtension())
			.extension(new DefaultDisbledCheckExtension())
			.issueType(IssueType.WARNING)
			.module()
			.checkedObjectType(BslPackage.Literals.VARIABLE);
	}

	/* (non-Javadoc)
	 * @see com.e1c.g5.v8.dt.check.components.BasicCheck#check(java.lang.Object, com.e1c.g5.v8.dt.check.components.BasicCheck.ResultAcceptor, com.e1c.g5.v8.dt.check.ICheckParameters, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
			IProgressMonitor monitor) {
		// A cancelled monitor ends the check before any work is done.
		if (monitor.isCanceled())
			return;
		Variable variable = null;
		// The input is either a Variable or a SimpleStatement such as X = 1 whose left-hand
		// StaticFeatureAccess carries an implicit variable; any other object leaves variable null.
		if (object instanceof Variable)
			variable = (Variable)object;
		else if (object instanceof SimpleStatement
			&&  ((SimpleStatement)object).getLeft() instanceof StaticFeatureAccess
			&& ((StaticFeatureAccess)((SimpleStatement)object).getLeft()).getImplicitVariable() != null) {
			variable = ((StaticFeatureAccess)((SimpleStatement)object).getLeft()).getImplicitVariable();
		}
		// Cancellation is checked again before the translation work, and a null variable produces
		// no issue.
		if (variable != null && !monitor.isCanceled()) {
			checkTranslation(variable, resultAcceptor, parameters, monitor);
		}
	}

	/* (non-Javadoc)
	 * @see com.e1c.langtool.v8.dt.check.AbstractTranslationValidator#addNoTranslationMessage(org.eclipse.emf.ecore.EObject, com.e1c.g5.v8.dt.check.components.BasicCheck.ResultAcceptor, java.lang.String, com.e1c.langtool.collector.FeatureKey, com.e1c.langtool.settings.FeatureSettings, java.util.Collection)
	 */
	@Override
	protected void addNoTranslationMessage(EObject object, ResultAcceptor resultAcceptor, String value,
			FeatureKey key, FeatureSettings featureSettings, Collection<String> languages) {
		// The chain Variable, then StaticFeatureAccess, then SimpleStatement marks a variable
		// reached from an assignment's left side; any break in that chain falls back to the
		// inherited message.
		if (!(object instanceof Variable) || !(object.eContainer() instanceof StaticFeatureAccess)
				|| !(object.eContainer().eContainer() instanceof SimpleStatement)) {
			super.addNoTranslationMessage(object, resultAcceptor, value, key, featureSettings, languages);
			return;
		}
		// The message is filled with the value, the key and the languages joined by ", ", so two
		// missing languages A and B appear as "A, B".
		String message = MessageFormat.format(
				Messages.VariableTranslationValidator_No_translation_for_value_in_key_into_languages, value, key,
				String.join(", ", languages)); //$NON-NLS-1$
		// The issue points at the element's name feature, and its extra data is one string per
		// missing language.
		Issue issue = new BslCheckIssue(message, McorePackage.Literals.NAMED_ELEMENT__NAME,
				-1, languages.toArray(new String[]{}));
		resultAcceptor.addIssue(issue);
	}

}
