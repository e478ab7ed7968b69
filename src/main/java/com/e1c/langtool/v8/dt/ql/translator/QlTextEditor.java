package com.e1c.langtool.v8.dt.ql.translator;

import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.ql.model.CommonExpression;
import com._1c.g5.v8.dt.ql.model.QuerySchema;
import com._1c.g5.v8.dt.ql.model.QuerySchemaExpression;
import com._1c.g5.v8.dt.ql.model.QuerySchemaQuery;
import com._1c.g5.v8.dt.ql.model.QuerySchemaSource;
import com._1c.g5.v8.dt.ql.services.QlGrammarAccess;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.settings.CommonFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.md.InternalizeDbViewTermsProvider;
import com.e1c.langtool.v8.dt.translator.INamedEObjectNameProvider;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.xtext.AbstractXtextObjectTextEditor;
import com.e1c.langtool.v8.dt.xtext.MultiTextEditParseTreeVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.GrammarUtil;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.nodemodel.ILeafNode;

/**
 * Translates a query text into the translated project: its keywords, the kinds of its tables and
 * its functions into the project's script variant, the standard attributes of tables too; and,
 * when names are translated, the names of the metadata objects of its tables, its aliases and the
 * other names of its fields into the project's language, an alias that names a table or a field as
 * that name, another name with its common translation. It reports the translated aliases of the
 * selected fields of each query.
 */
public class QlTextEditor
    extends AbstractXtextObjectTextEditor
{
    /** The settings of the identifiers of a query: its aliases and names. */
    private static final FeatureSettings NAME = new CommonFeatureSettings.Builder<>().setFeature("Name") //$NON-NLS-1$
        .setId()
        .setModel()
        .setCamelCase()
        .build();

    private final IProjectTranslationProvider translationProvider;

    private final QuerySchema schema;

    private final boolean translateNames;

    private final INamedEObjectNameProvider nameProvider;

    private final InternalizeDbViewTermsProvider terms;

    /** The translations of the aliases of each query's sources, by the aliases in any case. */
    private final Map<QuerySchemaQuery, Map<String, String>> sourceAliases = new HashMap<>();

    /** The translations of the aliases of each query's fields, by the aliases. */
    private final Map<QuerySchemaQuery, Map<String, String>> fieldAliases = new LinkedHashMap<>();

    private QlTextEditor(IProjectTranslationProvider translationProvider, QuerySchema schema, boolean translateNames)
    {
        super(schema);
        this.translationProvider = translationProvider;
        this.schema = schema;
        this.translateNames = translateNames;
        nameProvider = BslPlugin.getDefault().getInjector().getInstance(INamedEObjectNameProvider.class);
        terms = BslPlugin.getDefault().getInjector().getInstance(InternalizeDbViewTermsProvider.class);
    }

    /**
     * @param translateNames whether the names of the query are translated besides its keywords
     */
    public static QlTextEditor create(IProjectTranslationProvider translationProvider, QuerySchema schema,
        boolean translateNames)
    {
        return new QlTextEditor(translationProvider, schema, translateNames);
    }

    /** @return for each query of the schema, the translations of its fields' aliases by the aliases */
    public List<Map<String, String>> getFieldMaps()
    {
        List<Map<String, String>> maps = new ArrayList<>();
        for (Map<String, String> map : fieldAliases.values())
        {
            Map<String, String> fields = new HashMap<>();
            map.forEach((alias, translation) -> {
                if (!alias.equals(translation))
                    fields.put(alias, translation);
            });
            if (!fields.isEmpty())
                maps.add(fields);
        }
        return maps;
    }

    @Override
    protected MultiTextEditParseTreeVisitor createTreeVisitor(MultiTextEdit edit, EObject root,
        IProgressMonitor monitor)
    {
        for (QuerySchemaQuery query : schema.getQueries())
        {
            Map<String, String> sources = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (QuerySchemaSource source : query.getSources())
            {
                String alias = alias(source);
                if (alias != null)
                    sources.put(alias, source.getMdObject() instanceof MdObject
                        && alias.equalsIgnoreCase(((MdObject)source.getMdObject()).getName())
                            ? mdName((MdObject)source.getMdObject()) : name(alias));
            }
            sourceAliases.put(query, sources);
            Map<String, String> fields = new LinkedHashMap<>();
            for (QuerySchemaExpression field : query.getFields())
            {
                if (field.getAlias() == null)
                    continue;
                String[] path = field.getExpression() instanceof CommonExpression
                    ? ((CommonExpression)field.getExpression()).getContent().split("\\.") : null; //$NON-NLS-1$
                fields.put(field.getAlias(), path != null && field.getAlias().equalsIgnoreCase(path[path.length - 1])
                    ? field(path[path.length - 1]) : name(field.getAlias()));
            }
            fieldAliases.put(query, fields);
        }
        return new MultiTextEditParseTreeVisitor(edit)
        {
            @Override
            public boolean visit(ILeafNode leaf)
            {
                if (monitor.isCanceled())
                    return false;
                String replace = leaf.isHidden() ? null : translate(leaf);
                if (replace != null && !replace.equals(leaf.getText()))
                    addReplace(leaf, replace);
                return true;
            }
        };
    }

    /** @return the leaf's text in the translated project, or null when it stays */
    private String translate(ILeafNode leaf)
    {
        if (leaf.getGrammarElement() instanceof Keyword)
            return translationProvider.getProject().isChangeScriptVariant()
                ? QlGrammarAccess.translate((Keyword)leaf.getGrammarElement(), isRussian()) : null;
        if (leaf.getText().startsWith("&")) //$NON-NLS-1$
            return "&" + name(leaf.getText().substring(1)); //$NON-NLS-1$
        Assignment assignment = leaf.getGrammarElement() == null ? null
            : GrammarUtil.containingAssignment(leaf.getGrammarElement());
        EObject semantic = leaf.getParent().getSemanticElement();
        if (assignment == null || semantic == null)
            return null;
        QuerySchemaQuery query = EcoreUtil2.getContainerOfType(semantic, QuerySchemaQuery.class);
        switch (assignment.getFeature())
        {
        case "table": //$NON-NLS-1$
            EObject md = ((QuerySchemaSource)semantic).getMdObject();
            return md instanceof MdObject ? mdName((MdObject)md) : name(leaf.getText());
        case "alias": //$NON-NLS-1$
            return (semantic instanceof QuerySchemaSource ? sourceAliases : fieldAliases).get(query).get(leaf.getText());
        case "content": //$NON-NLS-1$
            return segment(query, leaf);
        default:
            return null;
        }
    }

    /**
     * @return the translation of a segment of a field's path: the first of several is a source's
     *     alias, a path of one segment a field's alias or a field, another segment a field
     */
    private String segment(QuerySchemaQuery query, ILeafNode leaf)
    {
        int index = 0;
        int count = 0;
        for (ILeafNode node : leaf.getParent().getLeafNodes())
        {
            if (node.getGrammarElement() != null && !node.isHidden() && !(node.getGrammarElement() instanceof Keyword))
            {
                if (node == leaf)
                    index = count;
                count++;
            }
        }
        if (index == 0 && count > 1 && sourceAliases.get(query).containsKey(leaf.getText()))
            return sourceAliases.get(query).get(leaf.getText());
        if (count == 1 && fieldAliases.get(query).containsKey(leaf.getText())
            && EcoreUtil2.getContainerOfType(leaf.getParent().getSemanticElement(), QuerySchemaExpression.class) == null)
            return fieldAliases.get(query).get(leaf.getText());
        return field(leaf.getText());
    }

    /** @return the name of a field: a standard attribute in the script variant, another translated */
    private String field(String name)
    {
        String attribute = terms.getInternalizeEnumValue(name, isRussian());
        if (attribute != null)
            return translationProvider.getProject().isChangeScriptVariant() ? attribute : name;
        return terms.getInternalizeEnumValue(name, !isRussian()) != null ? name : name(name);
    }

    /** @return the metadata object's name in the translated project */
    private String mdName(MdObject object)
    {
        if (!translateNames || !translationProvider.getProject().isChangeDefaultLanguage())
            return object.getName();
        Pair<String, String> name = nameProvider.getTranslatedName(object, translationProvider);
        return name == null ? object.getName() : name.getValue();
    }

    /** @return the common translation of a name of the query, or the name */
    private String name(String name)
    {
        if (!translateNames || !translationProvider.getProject().isChangeDefaultLanguage())
            return name;
        String translation = translationProvider.getStoredTranslation(new TranslationKey()
        {
            @Override
            public FeatureSettings getFeatureSettings()
            {
                return NAME;
            }

            @Override
            public String getValue()
            {
                return name;
            }
        }, translationProvider.getProject().getDefaultLanguage(), ITranslationStorageProvider.Storage.Type.COMMON);
        return translation == null || translation.isEmpty() ? name : translation;
    }

    private static String alias(QuerySchemaSource source)
    {
        return source.getAlias() != null ? source.getAlias()
            : source.getTable() == null ? null : source.getTable().substring(source.getTable().lastIndexOf('.') + 1);
    }

    private boolean isRussian()
    {
        return translationProvider.getProject().getScriptVariant() == ScriptVariant.RUSSIAN;
    }
}
