/*
 * Adds the columns selected by a query, written in a typed string literal, to a type as readable
 * properties, so that a selection object obtained from that query gains one field per selected
 * column. getQueryResultSelectionType collects the query literals reachable from a feature access
 * and gets each literal's properties from an adapter that builds them once from the parsed query
 * schema. It attaches copies of those properties to a clone of the given type. Each property
 * records where its field is named: either the schema element itself, or a module URI, method name
 * and method-relative offset worked out by a per-literal offset provider.
 */
package com.e1c.langtool.v8.dt.internal.bsl.translator;

import com._1c.g5.v8.dt.bsl.model.BslDerivedPropertySource;
import com._1c.g5.v8.dt.bsl.model.BslFactory;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.mcore.DerivedProperty;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.McoreFactory;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.TypeContainerRef;
import com._1c.g5.v8.dt.mcore.TypeDescription;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.ql.dcs.resource.IDependentQuerySchemaProvider;
import com._1c.g5.v8.dt.ql.model.CommonExpression;
import com._1c.g5.v8.dt.ql.model.QlPackage;
import com._1c.g5.v8.dt.ql.model.QuerySchema;
import com._1c.g5.v8.dt.ql.model.QuerySchemaExpression;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.bsl.BslUtils;
import com.e1c.langtool.v8.dt.bsl.stringliteral.LangToolDefaults;
import com.e1c.langtool.v8.dt.bsl.stringliteral.TypedStringLiteralProvider;
import com.e1c.langtool.v8.dt.ql.QlUtil;
import com.e1c.langtool.v8.dt.ql.QuerySelectedFieldTypesComputer;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.util.Pair;

/**
 * One instance is shared through Guice. Besides the injected services, the lazily set field
 * computer is its only mutable state; cached results live in adapters on the literals themselves.
 */
@Singleton
public class QueryFieldsTypeComputer
{
    @Inject
    protected IResourceLookup resourceLookup;
    
    @Inject
    private IDependentQuerySchemaProvider dependentModelProvider;

    @Inject
    private TypedStringLiteralProvider typedStringLiteralProvider;

    /**
     * Filled on first use by getQuerySelectedFieldTypesComputer, so read it only through that
     * method.
     */
    private QuerySelectedFieldTypesComputer querySelectedFieldTypesComputer;

    /**
     * Returns the given item unchanged when it is not a Type or when no query literal yields any
     * property; otherwise it returns a new clone on each call.
     */
    public TypeItem getQueryResultSelectionType(DynamicFeatureAccess featureAccess, TypeItem typeItem)
    {
        if (!(typeItem instanceof Type))
            return typeItem;

        Collection<Property> properties = getQueryProperties(featureAccess);
        if (properties.isEmpty())
            return typeItem;

        // A proxy is resolved against the feature access first, so that both the clone and its
        // parent are the real type.
        if (typeItem.eIsProxy())
            typeItem = (TypeItem) EcoreUtil.resolve(typeItem, featureAccess);
        
        // Extends a copy rather than the original, so the shared type gains no query-specific
        // properties. The original stays reachable as the parent. The cached properties are
        // copied too, so a type returned before keeps its own.
        Type newTypeItem = EcoreUtil2.cloneWithProxies((Type) typeItem);
        newTypeItem.getContextDef().getProperties().addAll(EcoreUtil.copyAll(properties));
        newTypeItem.setParentType((Type) typeItem);

        return newTypeItem;
    }

    /**
     * Properties of every literal are appended in the order the provider returns the literals;
     * equal names coming from different literals are kept side by side.
     */
    private Collection<Property> getQueryProperties(EObject current)
    {
        Collection<Property> result = new ArrayDeque<>();
        Collection<StringLiteral> literals = getQueryStringLiterals(current);
        for (StringLiteral literal : literals)
        {
            Collection<Property> properties = getQueryStringLiteralProperties(literal);
            if (!properties.isEmpty())
                result.addAll(properties);
        }
        return result;
    }

    /**
     * The adapter is the per-literal cache. The first call attaches it, and later calls on the
     * same literal reuse its stored list, so the schema is parsed at most once while the adapter
     * stays attached.
     */
    private Collection<Property> getQueryStringLiteralProperties(StringLiteral literal)
    {
        QueryStringLiteralPropertiesAdapter adapter = (QueryStringLiteralPropertiesAdapter) EcoreUtil.getExistingAdapter(literal, 
                QueryStringLiteralPropertiesAdapter.class);
        if (adapter == null)
        {
            adapter = new QueryStringLiteralPropertiesAdapter();
            literal.eAdapters().add(adapter);
        }
        return adapter.getQueryProperties();
    }

    /**
     * Fields without a type description or without a non-blank name are skipped. For example, an
     * expression aliased Total gets both name and nameRu set to Total, because only dually named
     * elements carry a separate Russian name. Every property is readable and not writable.
     */
    private Collection<Property> createProperties(List<Pair<TypeDescription, EObject>> fields, StringLiteral literal)
    {
        Collection<Property> result = new LinkedList<>();
        StringLiteralQuerySchemaOffsetProvider offsetProvider = new StringLiteralQuerySchemaOffsetProvider(literal);
        
        for (Pair<TypeDescription, EObject> field : fields)
        {
            TypeDescription typeDescr = field.getFirst();
            if (typeDescr == null)
                continue;
            
            String name = null;
            String nameRu = null;
            
            if (field.getSecond() instanceof DuallyNamedElement)
            {
                DuallyNamedElement dually = (DuallyNamedElement) field.getSecond();
                name = dually.getName();
                nameRu = dually.getNameRu();
            }
            else if (field.getSecond() instanceof QuerySchemaExpression)
            {
                name = ((QuerySchemaExpression) field.getSecond()).getAlias();
            }
            
            if (StringUtils.isBlank(name))
                continue;
            
            if (nameRu == null)
                nameRu = name;
            
            DerivedProperty property = McoreFactory.eINSTANCE.createDerivedProperty();
            property.setName(name);
            property.setNameRu(nameRu);
            property.setReadable(true);
            property.setWritable(false);
            TypeContainerRef typeContainer = McoreFactory.eINSTANCE.createTypeContainerRef();
            property.setTypeContainer(typeContainer);
            typeContainer.getTypes().addAll(typeDescr.getTypes());
            
            property.setSource(getSource(field.getSecond(), offsetProvider));
            result.add(property);
        }
        return result;
    }

    private EObject getSource(EObject field, StringLiteralQuerySchemaOffsetProvider offsetProvider)
    {
        if (field instanceof QuerySchemaExpression)
        {
            INode node = null;
            // With a computed alias the field's name comes from its expression, so the
            // expression's content node marks it; otherwise the alias node does. Either way, the
            // whole field's node is the fallback.
            if (((QuerySchemaExpression)field).isComputeAlias() 
                    && ((QuerySchemaExpression)field).getExpression() instanceof CommonExpression)
            {
                List<INode> nodes = NodeModelUtils.findNodesForFeature(((QuerySchemaExpression)field).getExpression(), 
                    QlPackage.Literals.COMMON_EXPRESSION__CONTENT);
                if (nodes.isEmpty())
                    node = NodeModelUtils.findActualNodeFor(field);
                else
                    node = nodes.get(0);
            }
            else
            {
                List<INode> nodes = NodeModelUtils.findNodesForFeature(field, 
                    QlPackage.Literals.QUERY_SCHEMA_EXPRESSION__ALIAS);
                if (nodes.isEmpty())
                    node = NodeModelUtils.findActualNodeFor(field);
                else
                    node = nodes.get(0);
            }
            
            if (node == null)
                return null;
            
            int line = node.getStartLine();
            int localOffset = offsetProvider.getLineLocalOffset(line) + node.getOffset();

            BslDerivedPropertySource source = BslFactory.eINSTANCE.createBslDerivedPropertySource();
            source.setModuleUri(offsetProvider.getModuleUri());
            source.setMethodName(offsetProvider.getMethodName());
            source.setLocalOffset(localOffset);
            
            return source;
        }
        // Fields that are not schema expressions, such as dually named elements, serve as their
        // own source.
        return field;
    }

    private Collection<StringLiteral> getQueryStringLiterals(EObject current)
    {
        return typedStringLiteralProvider.getStringLiterals(current, LangToolDefaults.QUERY);
    }

    private QuerySchema getQuerySchema(StringLiteral literal)
    {
        // Literals outside a platform file get no schema and therefore no properties.
        IFile file = resourceLookup.getPlatformResource(literal);
        if (file == null)
            return null;
        
        // Parsing uses the no-op cancel indicator, so it always runs to the end.
        return dependentModelProvider.getQuerySchema(literal, BslPackage.Literals.STRING_LITERAL__LINES, 
                this::getQueryText, CancelIndicator.NullImpl);
    }

    /**
     * Builds the text the schema is parsed from. compute splits this same text into lines, so both
     * see the same line numbering.
     */
    private String getQueryText(EObject object, EStructuralFeature feautre)
    {
        StringLiteral literal = (StringLiteral) object;
        String literalContent = BslUtils.getString(literal);
        return QlUtil.getActualQueryText(literalContent);
    }

    private QuerySelectedFieldTypesComputer getQuerySelectedFieldTypesComputer()
    {
        if (querySelectedFieldTypesComputer == null)
            querySelectedFieldTypesComputer = QuerySelectedFieldTypesComputer.getInstance();
        
        return querySelectedFieldTypesComputer;
    }

    private class QueryStringLiteralPropertiesAdapter extends AdapterImpl
    {
        private Collection<Property> queryProperties;

        @Override
        public boolean isAdapterForType(Object type)
        {
            // Matched by identity with the class passed to EcoreUtil.getExistingAdapter.
            return type == QueryStringLiteralPropertiesAdapter.class;
        }

        public StringLiteral getStringLiteral()
        {
            return (StringLiteral) getTarget();
        }

        public Collection<Property> getQueryProperties()
        {
            // Null means not yet computed. An empty immutable list is stored when there is no
            // schema or no usable field, so misses are cached too.
            if (queryProperties == null)
            {
                QuerySchema querySchema = getQuerySchema(getStringLiteral());
                Collection<Property> result = new LinkedList<>();
                
                if (querySchema != null)
                {
                    List<List<Pair<TypeDescription, EObject>>> allFields = 
                        getQuerySelectedFieldTypesComputer().getSelectedFieldTypes(querySchema);
                    // Only the last list returned by the computer becomes properties. The schema's
                    // query cache is cleared after use, whether or not any fields came back.
                    if (!allFields.isEmpty())
                    {
                        Collection<Property> properties = 
                            createProperties(allFields.get(allFields.size() - 1), getStringLiteral());
                        if (!properties.isEmpty())
                            result.addAll(properties);
                    }
                    QlUtil.cleanUpQueryCache(querySchema);
                }
                queryProperties = List.copyOf(result);
            }
            return queryProperties;
        }
    }
    
    /**
     * Maps positions in the query text back to offsets relative to the literal's enclosing method.
     * All fields are filled together on the first getter call.
     */
    private class StringLiteralQuerySchemaOffsetProvider
    {
        private final StringLiteral literal;
        private boolean computed;
        private String moduleUri;
        private String methodName;
        private int[] localOffsets;
        private int offset;
        
        public StringLiteralQuerySchemaOffsetProvider(StringLiteral literal)
        {
            this.literal = literal;
        }

        public int getLineLocalOffset(int line)
        {
            if (!computed)
                compute();
            
            // The line number is 1-based; lines past the array give a shift of 0.
            if (line > localOffsets.length)
                return 0;
            
            return localOffsets[line - 1];
        }
        
        public String getMethodName()
        {
            if (!computed)
                compute();
            
            return methodName;
        }
        
        public String getModuleUri()
        {
            if (!computed)
                compute();
            
            return moduleUri;
        }
        
        /**
         * Synchronized with a re-check, so concurrent first calls compute only once. The computed
         * flag is set last, after every field is filled.
         */
        private synchronized void compute()
        {
            if (computed)
                return;
            
            // Identifies the module as the literal's resource URI with its fragment replaced by
            // /0.
            URI uri = EcoreUtil.getURI(literal).trimFragment().appendFragment("/0");
            moduleUri = uri.toString();
            
            Method method = EcoreUtil2.getContainerOfType(literal, Method.class);
            // For a literal outside any method, the name is empty and offset 0, so offsets are
            // counted from the start of the module text.
            if (method == null)
            {
                methodName = "";
                offset = 0;
            }
            else
            {
                methodName = method.getName();
                ICompositeNode rootNode = NodeModelUtils.findActualNodeFor(method);
                offset = rootNode.getTotalOffset();
            }
            
            String trimmed = getQueryText(literal, BslPackage.Literals.STRING_LITERAL__LINES);
            // The limit of -1 keeps trailing empty lines, so the count can be compared with the
            // literal's line nodes.
            String[] lines = trimmed.split("\\n", -1);
            
            List<INode> nodes = NodeModelUtils.findNodesForFeature(literal, BslPackage.Literals.STRING_LITERAL__LINES);
            
            // leading literal lines dropped from the query text are skipped
            int lineShift = 0;
            if (lines.length < nodes.size())
                lineShift = nodes.size() - lines.length;
                                    
            localOffsets = new int[nodes.size() - lineShift];
            int prevOffsetShift = 0;
            
            for (int i = 0; i < nodes.size() - lineShift; i++)
            {
                INode node = nodes.get(i + lineShift);
                localOffsets[i] = node.getOffset() - (offset + prevOffsetShift) + 1;
                prevOffsetShift += node.getTotalLength();
            }
            
            computed = true;
        }
    }
}
