/*
 * Checks that BSL functions have return types, either computed or documented. check drops
 * cancelled runs, unnamed functions, functions without a project and annotated functions. It then
 * sends export functions to checkDocCommentReturnTypes and all others to checkReturnTypes. Export
 * functions must declare return types in their documentation comment, with fields for types in
 * typesNeedProperties and element types for those in typesNeedContainingType. Other functions are
 * flagged only when the types computer infers nothing and the comment names no type. Both paths
 * then walk the comment's parameter and return type trees to flag placeholder type and field
 * names, placing each issue by the comment's node offsets.
 */
package com.e1c.langtool.v8.dt.bsl.validation;

import com._1c.g5.v8.dt.bsl.common.Symbols;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslCommentUtils;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.Description;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.ReturnSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslMultiLineCommentDocumentationProvider;
import com._1c.g5.v8.dt.bsl.documentation.comment.LinkPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.FieldDefinition;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.TypeDefinition;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Function;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.bsl.validation.BslPreferences;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com.e1c.g5.v8.dt.check.BslDirectLocationIssue;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.DirectLocation;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.Issue;
import com.e1c.g5.v8.dt.check.components.BasicCheck;
import com.e1c.g5.v8.dt.check.components.ModuleTopObjectNameFilterExtension;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.check.DefaultDisbledCheckExtension;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.INode;

public class FunctionReturnTypes
	extends BasicCheck
{
	// Constants

	public static final String CHECK_ID = "function-return-types"; //$NON-NLS-1$

	/**
	 * Placeholder type names. Any documented type equal to either one, ignoring case, gets a
	 * rename issue at its exact position in the comment.
	 */
	public static final String UNKNOWN_TYPE_NAME_RU = "?Неизвестный?"; //$NON-NLS-1$
	public static final String UNKNOWN_TYPE_NAME = "?Unknown?"; //$NON-NLS-1$
	/**
	 * Placeholder field names. They are matched ignoring case against field and parameter names in
	 * the same way as the type placeholders.
	 */
	public static final String UNKNOWN_FIELD_NAME_RU = "Поле1?"; //$NON-NLS-1$
	public static final String UNKNOWN_FIELD_NAME = "Field1?"; //$NON-NLS-1$

	/**
	 * Parameter keys. Each value is one comma-separated string that getTypesNeedPropertied or
	 * getTypesNeedContaining parses on every call.
	 */
	public static final String TYPES_NEED_PROPERTIES_PARAMETER_NAME = "typesNeedProperties"; //$NON-NLS-1$
	public static final String TYPES_NEED_CONTAINING_PARAMETER_NAME = "typesNeedContainingType"; //$NON-NLS-1$

	/**
	 * These defaults reach the check only as the parameter's default string. That string is
	 * lowercased before any lookup, so the mixed case here does not affect matching.
	 */
	public static final Set<String> DEFAULT_TYPES_NEED_PROPERTIES = Set.of(
			"Structure", "Структура", //$NON-NLS-1$ //$NON-NLS-2$
			"FixedStructure", "ФиксированнаяСтруктура", //$NON-NLS-1$ //$NON-NLS-2$
			"ValueTable", "ТаблицаЗначений", //$NON-NLS-1$ //$NON-NLS-2$
			"ValueTableRow", "СтрокаТаблицыЗначений", //$NON-NLS-1$ //$NON-NLS-2$
			"ValueTree", "ДеревоЗначений", //$NON-NLS-1$ //$NON-NLS-2$
			"ValueTreeRow", "СтрокаДереваЗначений", //$NON-NLS-1$ //$NON-NLS-2$
			"KeyAndValue", "КлючИЗначение" //$NON-NLS-1$ //$NON-NLS-2$
	);

	/**
	 * Collection types that must name what they contain. They are used only through the default
	 * string of typesNeedContainingType.
	 */
	public static final Set<String> DEFAULT_TYPES_NEED_CONTAINING = Set.of(
			"Array", "Массив", //$NON-NLS-1$ //$NON-NLS-2$
			"FixedArray", "ФиксированныйМассив", //$NON-NLS-1$ //$NON-NLS-2$
			"Map", "Соответствие", //$NON-NLS-1$ //$NON-NLS-2$
			"FixedMap", "ФиксированноеСоответствие" //$NON-NLS-1$ //$NON-NLS-2$
	);

	/**
	 * Gives the project of a function. check uses it to skip functions without one, and
	 * isOldCommentFormat uses it to read preferences.
	 */
	@Inject
	protected IResourceLookup resourceLookup;

	/**
	 * Used only for non-export functions, to infer return types from the code.
	 */
	@Inject
	private TypesComputer typesComputer;

	/**
	 * Parses documentation comments and supplies their nodes, whose offsets place the placeholder
	 * issues.
	 */
	@Inject
	private BslMultiLineCommentDocumentationProvider commentProvider;

	/**
	 * Provides, per project, whether documentation comments follow the old format, which changes
	 * how they are parsed.
	 */
	@Inject
	private BslPreferences bslPreferences;

	// Methods

	@Override
	public String getCheckId()
	{
		return CHECK_ID;
	}

	@Override
	protected void configureCheck(CheckConfigurer builder)
	{
		// Limits the check to Function objects in modules. Both type lists become string
		// parameters whose defaults join the constant sets with a comma and space.
		builder //
			.title(Messages.FunctionReturnTypes_title) //
			.description(Messages.FunctionReturnTypes_description) //
			.complexity(CheckComplexity.NORMAL) //
			.severity(IssueSeverity.MAJOR) //
			.extension(new ModuleTopObjectNameFilterExtension()) //
			.extension(new DefaultDisbledCheckExtension()) //
			.issueType(IssueType.CODE_STYLE) //
			.module() //
			.checkedObjectType(new EClass[] { BslPackage.Literals.FUNCTION }) //
			.parameter(
				TYPES_NEED_PROPERTIES_PARAMETER_NAME,
				String.class,
				String.join(", ", DEFAULT_TYPES_NEED_PROPERTIES), //$NON-NLS-1$
				Messages.FunctionReturnTypes_Types_need_properties__comma_separated_list) //
			.parameter(
				TYPES_NEED_CONTAINING_PARAMETER_NAME,
				String.class,
				String.join(", ", DEFAULT_TYPES_NEED_CONTAINING), //$NON-NLS-1$
				Messages.FunctionReturnTypes_Types_need_containing_type__comma_separated_list);
	}

	@Override
	protected void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
		IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
		{
			return;
		}
		Function func = (Function)object;
		if (StringUtils.isNullOrEmpty(func.getName()))
		{
			// nothing to check
			return;
		}

		IProject project = resourceLookup.getProject(func);
		if (project == null)
		{
			// unable to get a project, unable to get configuration properties, ignore
			return;
		}

		// functions marked with an annotation are skipped
		if (!func.getPragmas().isEmpty() && func.getPragmas()
			.stream()
			.anyMatch(p -> StringUtils.isNotEmpty(p.getSymbol()) && StringUtils.isNotEmpty(p.getValue())
				&& Symbols.ANNOTATION_SYMBOLS.contains(new CaseInsensitiveString(p.getSymbol()))))
		{
			return;
		}

		// Export functions are judged only by their documentation comment. Other functions are
		// judged by their comment only when type inference fails.
		if (func.isExport())
		{
			checkDocCommentReturnTypes(func, resultAcceptor, monitor, parameters);
		}
		else
		{
			checkReturnTypes(func, resultAcceptor, monitor);
		}
	}

	private void checkReturnTypes(Function func, ResultAcceptor resultAcceptor, IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
			return;
		// Types are inferred across all of the function's environments. If any type is inferred,
		// this method reports nothing, not even placeholder names.
		List<TypeItem> types = typesComputer.computeTypes(func, func.environments());
		if (types.isEmpty() && !monitor.isCanceled())
		{
			BslDocumentationComment comment = BslCommentUtils.parseTemplateComment(
				func,
				isOldCommentFormat(func),
				commentProvider);
			if (!functionDocCommentHasReturnTypes(comment))
			{
				if (monitor.isCanceled())
					return;
				String message = MessageFormat.format(
					Messages.FunctionReturnTypes_Function___0___has_no_return_computed_types_or_types_in_documentation_comment,
					func.getName());
				resultAcceptor.addIssue(message, McorePackage.Literals.NAMED_ELEMENT__NAME);
			}
			// Placeholder names are checked whether or not the missing-type issue above was
			// reported.
			checkTemplateTypeAndField(comment, func, resultAcceptor, monitor);
		}
	}

	private void checkDocCommentReturnTypes(Function func, ResultAcceptor resultAcceptor, IProgressMonitor monitor,
		ICheckParameters parameters)
	{
		if (monitor.isCanceled())
			return;
		BslDocumentationComment comment = BslCommentUtils.parseTemplateComment(
			func,
			isOldCommentFormat(func),
			commentProvider);
		// This can be true without a return section, when the whole main description is a single
		// type link.
		if (functionDocCommentHasReturnTypes(comment))
		{
			// In the link-only case there is no return section, so this returns before the
			// property, containing and placeholder checks.
			if (monitor.isCanceled() || comment.getReturnSection() == null)
				return;
			List<TypeSection> types = comment.getReturnSection().getReturnTypes();
			// The parameter is parsed again for every function, so a changed setting applies on
			// the next run.
			Set<String> needProperties = getTypesNeedPropertied(parameters);
			// Returns the first offending name in its original case, or null. At most one
			// properties issue is raised per function.
			String type = getTypeNeededProperties(types, needProperties);
			if (type != null)
			{
				if (monitor.isCanceled())
					return;
				String message = MessageFormat.format(
					Messages.FunctionReturnTypes_Export_function___0___must_provide_properties_for_complex_type___1___in_documentation_comment,
					func.getName(),
					type);
				resultAcceptor.addIssue(message, McorePackage.Literals.NAMED_ELEMENT__NAME);
			}
			Set<String> needContaining = getTypesNeedContaining(parameters);
			// The variable is reused for the collection check, so both issues can be raised for
			// the same function.
			type = getTypeNeededContainigTypes(types, needContaining);
			if (type != null)
			{
				if (monitor.isCanceled())
					return;
				String message = MessageFormat.format(
					Messages.FunctionReturnTypes_Export_function___0___must_provide_containig_type_for_collections___1___in_documentation_comment,
					func.getName(),
					type);
				resultAcceptor.addIssue(message, McorePackage.Literals.NAMED_ELEMENT__NAME);
			}
		}
		else
		{
			if (monitor.isCanceled())
				return;
			String message = MessageFormat.format(
				Messages.FunctionReturnTypes_Export_function___0___must_have_return_types_in_documentation_comment,
				func.getName());
			resultAcceptor.addIssue(message, McorePackage.Literals.NAMED_ELEMENT__NAME);
		}
		// Runs on both branches, so placeholders are also reported when return types are missing.
		checkTemplateTypeAndField(comment, func, resultAcceptor, monitor);
	}

	private boolean functionDocCommentHasReturnTypes(BslDocumentationComment comment)
	{
		// Cases: a return section with no typed entries passes only if its own description is a
		// lone type link. A comment with no return, parameters, call options or example section
		// passes only if its main description is such a link. Other sections without a return
		// section fail. Otherwise, at least one type definition must have a non-empty name.
		ReturnSection section = comment.getReturnSection();
		if (section != null && section.getReturnTypes().isEmpty())
		{
			return isTypeLink(section.getDescription());
		}
		else if (section == null && comment.getParametersSection() == null && comment.getCallOptionsSection() == null
			&& comment.getExampleSection() == null)
		{
			return isTypeLink(comment.getDescription());
		}
		else if (section == null)
		{
			return false;
		}
		else
		{
			for (TypeSection typeSection : section.getReturnTypes())
			{
				for (TypeDefinition typeDefinition : typeSection.getTypeDefinitions())
				{
					String typeName = typeDefinition.getTypeName();
					if (StringUtils.isNotEmpty(typeName))
					{
						return true;
					}
				}
			}
			return false;
		}
	}

	private boolean isTypeLink(Description description)
	{
		// Requires exactly one description part, and it must be a link. Text beginning with http
		// after leading whitespace is treated as a web address rather than a type, so it fails.
		if (description != null && description.getParts().size() == 1
			&& description.getParts().get(0) instanceof LinkPart)
		{
			LinkPart link = (LinkPart)description.getParts().get(0);
			return !link.getLinkText().stripLeading().startsWith("http"); //$NON-NLS-1$
		}
		else
		{
			return false;
		}
	}

	private String getTypeNeededProperties(List<TypeSection> types, Set<String> needProperties)
	{
		// An empty parameter disables the properties rule entirely.
		if (needProperties.isEmpty())
		{
			return null;
		}
		for (TypeSection typeSection : types)
		{
			String type = getTypeNeededPropertyByDefinitions(typeSection.getTypeDefinitions(), needProperties);
			if (type != null)
			{
				return type;
			}
		}
		return null;
	}

	private String getTypeNeededPropertyByDefinitions(List<TypeDefinition> typeDefinitions, Set<String> needProperties)
	{
		// Depth-first search. A listed type with no fields is returned first, then any hit among
		// its contained types, then any hit among its fields' types. Example: Array containing a
		// Structure that has no fields. Array is not listed, so the recursion into contained types
		// returns Structure. Definitions with empty names are skipped along with everything nested
		// under them.
		for (TypeDefinition typeDefinition : typeDefinitions)
		{
			String typeName = typeDefinition.getTypeName();
			if (StringUtils.isNotEmpty(typeName))
			{
				// The type name is lowercased because the parsed set holds only lowercase entries.
				if (needProperties.contains(typeName.toLowerCase())
					&& typeDefinition.getFieldDefinitionExtension().isEmpty())
				{
					return typeName;
				}

				String type = getTypeNeededPropertyByDefinitions(typeDefinition.getContainTypes(), needProperties);
				if (type != null)
				{
					return type;
				}
				for (FieldDefinition field : typeDefinition.getFieldDefinitionExtension())
				{
					type = getTypeNeededProperties(field.getTypeSections(), needProperties);
					if (type != null)
					{
						return type;
					}
				}
			}
		}

		return null;
	}

	private String getTypeNeededContainigTypes(List<TypeSection> types, Set<String> needContaining)
	{
		// An empty parameter disables the collection rule entirely.
		if (needContaining.isEmpty())
		{
			return null;
		}
		for (TypeSection typeSection : types)
		{
			String type = getTypeNeededContainigTypeByDefinitions(typeSection.getTypeDefinitions(), needContaining);
			if (type != null)
			{
				return type;
			}
		}
		return null;
	}

	private String getTypeNeededContainigTypeByDefinitions(List<TypeDefinition> typeDefinitions,
		Set<String> needContaining)
	{
		// Same traversal as getTypeNeededPropertyByDefinitions, except a listed collection is
		// flagged when it has no contained types, whatever its fields. Example: Map with nothing
		// inside returns Map, while Array of Map of Structure passes this method.
		for (TypeDefinition typeDefinition : typeDefinitions)
		{
			String typeName = typeDefinition.getTypeName();
			if (StringUtils.isNotEmpty(typeName))
			{
				if (needContaining.contains(typeName.toLowerCase()) && typeDefinition.getContainTypes().isEmpty())
				{
					return typeName;
				}

				String type = getTypeNeededContainigTypeByDefinitions(typeDefinition.getContainTypes(), needContaining);
				if (type != null)
				{
					return type;
				}
				for (FieldDefinition field : typeDefinition.getFieldDefinitionExtension())
				{
					type = getTypeNeededContainigTypes(field.getTypeSections(), needContaining);
					if (type != null)
					{
						return type;
					}
				}
			}
		}

		return null;
	}

	private void checkTemplateTypeAndField(BslDocumentationComment comment, Function func, ResultAcceptor resultAcceptor,
		IProgressMonitor monitor)
	{
		if (monitor.isCanceled())
			return;

		// getGlobalOffset indexes these nodes by a definition's line number. With no nodes there
		// is nothing to position issues against.
		List<INode> lines = commentProvider.getDocumentationNodes(func);
		if (lines.isEmpty())
			return;

		// Parameter definitions are FieldDefinitions, so the field overload checks parameter names
		// as placeholder field names and walks their types.
		if (!monitor.isCanceled() && comment.getParametersSection() != null
			&& !comment.getParametersSection().getParameterDefinitions().isEmpty())
		{
			checkTemplateTypeAndField(
				comment.getParametersSection().getParameterDefinitions(),
				lines,
				func,
				resultAcceptor,
				monitor);
		}

		// Return types go through the section walker, which descends into definitions, contained
		// types and fields.
		if (!monitor.isCanceled() && comment.getReturnSection() != null
			&& !comment.getReturnSection().getReturnTypes().isEmpty())
		{
			checkTemplateTypeAndFieldInSections(comment.getReturnSection().getReturnTypes(), lines, func, resultAcceptor, monitor);
		}
	}

	private void checkTemplateTypeAndFieldInSections(List<TypeSection> typeSections, List<INode> lines, Function func,
		ResultAcceptor resultAcceptor, IProgressMonitor monitor)
	{
		for (TypeSection typeSection : typeSections)
		{
			// Cancellation is checked per section so that a deep tree stops promptly.
			if (monitor.isCanceled())
				return;
			checkTemplateTypeAndFieldInDefinitions(typeSection.getTypeDefinitions(), lines, func, resultAcceptor, monitor);
		}
	}

	/**
	 * Together with checkTemplateTypeAndFieldInSections and the field overload, this walks the whole type
	 * tree: definitions, contained types, fields and field types.
	 */
	private void checkTemplateTypeAndFieldInDefinitions(List<TypeDefinition> typeDefinitions, List<INode> lines, Function func,
		ResultAcceptor resultAcceptor, IProgressMonitor monitor)
	{
		for (TypeDefinition typeDef : typeDefinitions)
		{
			if (monitor.isCanceled())
				return;

			// equalsIgnoreCase on the constant tolerates a null type name. The name's length is
			// read only after a match, when it is known to be non-null.
			if (UNKNOWN_TYPE_NAME_RU.equalsIgnoreCase(typeDef.getTypeName())
				|| UNKNOWN_TYPE_NAME.equalsIgnoreCase(typeDef.getTypeName()))
			{
				String message = Messages.FunctionReturnTypes_Rename_template_type_name;
				// The issue starts at the node offset of the definition's line plus the name's
				// offset within that line. Example: node offset 120 and name offset 5 give 125,
				// spanning the name's length.
				int globalOffset = getGlobalOffset(lines, typeDef.getLineNumber());
				int offset = globalOffset + typeDef.getNameOffset();
				DirectLocation directLocation = new DirectLocation(offset, typeDef.getTypeName().length(), null, func);
				Issue issue = new BslDirectLocationIssue(message, directLocation);
				resultAcceptor.addIssue(issue);
			}

			// Recursion covers nested collections and structure fields, so placeholders at any
			// depth are reported.
			checkTemplateTypeAndFieldInDefinitions(typeDef.getContainTypes(), lines, func, resultAcceptor, monitor);
			checkTemplateTypeAndField(typeDef.getFieldDefinitionExtension(), lines, func, resultAcceptor, monitor);
		}
	}

	private void checkTemplateTypeAndField(List<FieldDefinition> fieldDefinitions, List<INode> lines, Function func,
		ResultAcceptor resultAcceptor, IProgressMonitor monitor)
	{
		for (FieldDefinition fieldDefinition : fieldDefinitions)
		{
			if (monitor.isCanceled())
				return;

			// Matches field names the same way as type names, so both spellings of the placeholder
			// are reported in any letter case.
			if (UNKNOWN_FIELD_NAME_RU.equalsIgnoreCase(fieldDefinition.getName())
				|| UNKNOWN_FIELD_NAME.equalsIgnoreCase(fieldDefinition.getName()))
			{
				String message = Messages.FunctionReturnTypes_Rename_template_field_name;
				// Offsets are computed as for type names: line node offset plus the name's offset
				// in that line.
				int globalOffset = getGlobalOffset(lines, fieldDefinition.getLineNumber());
				int offset = globalOffset + fieldDefinition.getNameOffset();
				DirectLocation directLocation = new DirectLocation(offset, fieldDefinition.getName().length(), null, func);
				Issue issue = new BslDirectLocationIssue(message, directLocation);
				resultAcceptor.addIssue(issue);
			}

			// The field's own types are walked, which can again reach nested definitions and
			// fields.
			checkTemplateTypeAndFieldInSections(fieldDefinition.getTypeSections(), lines, func, resultAcceptor, monitor);
		}
	}

	private int getGlobalOffset(List<INode> lines, int lineNumber)
	{
		// A line number past the end of the node list yields 0, so the issue offset is then just
		// the name's offset within its line.
		if (lineNumber < lines.size())
			return lines.get(lineNumber).getOffset();
		return 0;
	}

	private boolean isOldCommentFormat(EObject object)
	{
		// The preference is looked up on every call, once per parsed comment.
		IProject project = resourceLookup.getProject(object);
		return bslPreferences.getDocumentCommentProperties(project).oldCommentFormat();
	}

	private static Set<String> getTypesNeedPropertied(ICheckParameters parameters)
	{
		String param = parameters.getString(TYPES_NEED_PROPERTIES_PARAMETER_NAME);
		if (!StringUtils.isBlank(param))
		{
			// Spaces are removed and the text lowercased before splitting. Example: " Structure,
			// ValueTable " gives "structure,valuetable", then the set {structure, valuetable}.
			// Set.copyOf keeps one copy of any repeated entry.
			String[] types = param.trim().replace(" ", "").toLowerCase().split(","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return Set.copyOf(Arrays.asList(types));
		}
		else
		{
			return Set.of();
		}
	}

	private static Set<String> getTypesNeedContaining(ICheckParameters parameters)
	{
		String param = parameters.getString(TYPES_NEED_CONTAINING_PARAMETER_NAME);
		if (!StringUtils.isBlank(param))
		{
			// Parsed exactly like the properties list, so names must match ignoring case and
			// spaces.
			String[] types = param.trim().replace(" ", "").toLowerCase().split(","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return Set.copyOf(Arrays.asList(types));
		}
		else
		{
			return Set.of();
		}
	}
}
