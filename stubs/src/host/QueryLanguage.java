package host;

import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.ql.dcs.resource.IDependentQuerySchemaProvider;
import com._1c.g5.v8.dt.ql.model.QuerySchema;
import com._1c.g5.v8.dt.ql.services.QlGrammarAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Stand-in for the host IDE: the {@code qldcs} query language and its services: its grammar and
 * the schemas of the query texts that objects hold, read by {@link QlReader} with the
 * configuration of the object's project, each in a resource of its own beside the object's, with
 * the syntax errors of the text as the resource's errors.
 */
public final class QueryLanguage
    extends Language
    implements IDependentQuerySchemaProvider
{
    private final QlGrammarAccess grammar = new QlGrammarAccess();

    private QueryLanguage()
    {
        super("qldcs"); //$NON-NLS-1$
    }

    /** Registers the language for {@code .qldcs}. */
    public static void register()
    {
        new QueryLanguage().install();
    }

    @Override
    public QuerySchema getQuerySchema(EObject owner, EStructuralFeature feature,
        BiFunction<EObject, EStructuralFeature, String> text, CancelIndicator cancelIndicator)
    {
        String query = text.apply(owner, feature);
        if (query == null || query.isBlank() || cancelIndicator.isCanceled())
            return null;
        List<Resource.Diagnostic> errors = new ArrayList<>();
        QuerySchema schema = QlReader.read(query, grammar,
            Host.service(IConfigurationProvider.class).getConfiguration(owner), errors);
        if (schema.getQueries().isEmpty())
            return null;
        URI uri = owner.eResource() == null ? URI.createURI("query.qldcs") //$NON-NLS-1$
            : owner.eResource().getURI().appendFileExtension("qldcs"); //$NON-NLS-1$
        Resource resource = new ResourceImpl(uri);
        resource.getContents().add(schema);
        resource.getErrors().addAll(errors);
        return schema;
    }

    @Override
    public void unload(QuerySchema schema)
    {
        if (schema != null && schema.eResource() != null)
            schema.eResource().unload();
    }

    @Override
    public <T> T get(Class<T> type)
    {
        return type.isInstance(this) ? type.cast(this) : type.isInstance(grammar) ? type.cast(grammar) : null;
    }
}
