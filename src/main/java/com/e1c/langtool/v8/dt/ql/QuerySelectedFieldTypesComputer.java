package com.e1c.langtool.v8.dt.ql;

import com._1c.g5.v8.dt.mcore.McoreFactory;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.TypeDescription;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;
import com._1c.g5.v8.dt.platform.IEObjectProvider;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.ql.model.CommonExpression;
import com._1c.g5.v8.dt.ql.model.QuerySchema;
import com._1c.g5.v8.dt.ql.model.QuerySchemaExpression;
import com._1c.g5.v8.dt.ql.model.QuerySchemaQuery;
import com._1c.g5.v8.dt.ql.model.QuerySchemaSource;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.md.InternalizeDbViewTermsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

/**
 * The types of the selected fields of the queries of a query schema: a field that names a standard
 * attribute of a metadata object's table has the attribute's type; another field has a type
 * description without types.
 */
public final class QuerySelectedFieldTypesComputer
{
    private static final QuerySelectedFieldTypesComputer INSTANCE = new QuerySelectedFieldTypesComputer();

    /** The types of the standard attributes, by their English names; {@code Ref} stands for the table's reference type. */
    private static final Map<String, String> ATTRIBUTE_TYPES = Map.ofEntries(Map.entry("Ref", "Ref"), //$NON-NLS-1$ //$NON-NLS-2$
        Map.entry("Parent", "Ref"), Map.entry("Owner", "Ref"), Map.entry("Description", "String"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        Map.entry("Code", "String"), Map.entry("Number", "String"), Map.entry("Presentation", "String"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        Map.entry("DeletionMark", "Boolean"), Map.entry("Posted", "Boolean"), Map.entry("IsFolder", "Boolean"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        Map.entry("Date", "Date"), Map.entry("Period", "Date"), Map.entry("LineNumber", "Number")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    private final Map<QuerySchema, List<List<Pair<TypeDescription, EObject>>>> computed =
        Collections.synchronizedMap(new WeakHashMap<>());

    private QuerySelectedFieldTypesComputer()
    {
    }

    public static QuerySelectedFieldTypesComputer getInstance()
    {
        return INSTANCE;
    }

    /** @return for each query of the schema, each selected field with its types */
    public List<List<Pair<TypeDescription, EObject>>> getSelectedFieldTypes(QuerySchema schema)
    {
        return computed.computeIfAbsent(schema, this::compute);
    }

    /** Forgets the types computed for the schema. */
    public void clear(QuerySchema schema)
    {
        computed.remove(schema);
    }

    private List<List<Pair<TypeDescription, EObject>>> compute(QuerySchema schema)
    {
        InternalizeDbViewTermsProvider terms =
            BslPlugin.getDefault().getInjector().getInstance(InternalizeDbViewTermsProvider.class);
        IEObjectProvider types = IEObjectProvider.Registry.INSTANCE.get(McorePackage.Literals.TYPE_ITEM,
            BslPlugin.getDefault().getInjector().getInstance(IRuntimeVersionSupport.class).getRuntimeVersion(schema));
        List<List<Pair<TypeDescription, EObject>>> result = new ArrayList<>();
        for (QuerySchemaQuery query : schema.getQueries())
        {
            List<Pair<TypeDescription, EObject>> fields = new ArrayList<>();
            for (QuerySchemaExpression field : query.getFields())
            {
                TypeDescription description = McoreFactory.eINSTANCE.createTypeDescription();
                String type = type(query, field, terms);
                EObject proxy = type == null ? null : types.getProxy(type);
                if (proxy != null)
                    description.getTypes().add((TypeItem)EcoreUtil.resolve(proxy, schema));
                fields.add(Tuples.create(description, field));
            }
            result.add(fields);
        }
        return result;
    }

    /** @return the name of the type of the field, or null when it is not known */
    private static String type(QuerySchemaQuery query, QuerySchemaExpression field, InternalizeDbViewTermsProvider terms)
    {
        if (!(field.getExpression() instanceof CommonExpression))
            return null;
        String[] path = ((CommonExpression)field.getExpression()).getContent().split("\\."); //$NON-NLS-1$
        QuerySchemaSource source = path.length == 1 && query.getSources().size() == 1 ? query.getSources().get(0) : null;
        for (QuerySchemaSource candidate : path.length == 2 ? query.getSources() : List.<QuerySchemaSource> of())
        {
            String alias = candidate.getAlias() != null ? candidate.getAlias()
                : candidate.getTable() == null ? null : candidate.getTable().substring(candidate.getTable().lastIndexOf('.') + 1);
            if (path[0].equalsIgnoreCase(alias))
                source = candidate;
        }
        if (source == null || !(source.getMdObject() instanceof MdObject))
            return null;
        String attribute = path[path.length - 1];
        String english = terms.getInternalizeEnumValue(attribute, false);
        String type = ATTRIBUTE_TYPES.get(english != null ? english : attribute);
        return "Ref".equals(type) ? source.getMdObject().eClass().getName() + type : type; //$NON-NLS-1$
    }
}
