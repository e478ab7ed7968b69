package host;

import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.OperatorStyleCreator;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.validation.stringliterals.IAvailableStringLiteralServiceProvider;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.MdObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.resource.IReferenceDescription;
import org.eclipse.xtext.resource.impl.DefaultReferenceDescription;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.Triple;

/**
 * Stand-in for the host IDE: the platform constructors and global methods whose argument is one
 * of the platform's standard strings (the creators {@code New UUID(...)} and
 * {@code New COMObject(...)}; the forms that {@code OpenForm} and {@code GetForm} open and the
 * values {@code PredefinedValue} names, as {@code Kind.Name...}); such a string refers to the
 * metadata object it names, and a form's full name {@code Kind.Name.Form.FormName} also to the form.
 */
public class StandardStrings
    implements IAvailableStringLiteralServiceProvider
{
    private static final Set<String> STANDARD = Set.of("uuid:0", "comobject:0", "openform:0", "открытьформу:0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        "getform:0", "получитьформу:0", "predefinedvalue:0", "предопределенноезначение:0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    @Override
    public boolean isAppropriate(Triple<EObject, List<Expression>, Integer> context)
    {
        EObject call = context.getFirst();
        String name = call instanceof OperatorStyleCreator && ((OperatorStyleCreator)call).getType() != null
            ? ((OperatorStyleCreator)call).getType().getName()
            : call instanceof Invocation ? ((Invocation)call).getMethodAccess().getName() : null;
        return name != null && STANDARD.contains(name.toLowerCase(Locale.ROOT) + ":" + context.getThird()); //$NON-NLS-1$
    }

    @Override
    public List<IReferenceDescription> getReferenceDescriptions(Triple<EObject, List<Expression>, Integer> context,
        IScopeProvider scopeProvider)
    {
        if (!isAppropriate(context) || !(context.getSecond().get(context.getThird()) instanceof StringLiteral))
            return List.of();
        StringLiteral literal = (StringLiteral)context.getSecond().get(context.getThird());
        String[] names = String.join("", literal.lines(false)).split("\\."); //$NON-NLS-1$ //$NON-NLS-2$
        Configuration configuration = Host.service(IConfigurationProvider.class).getConfiguration(literal);
        MdObject object = names.length < 2 ? null : V8Projects.mdObject(configuration, names[0], names[1]);
        MdObject form = names.length < 4 ? null : V8Projects.form(object, names[2], names[3]);
        List<IReferenceDescription> references = new ArrayList<>();
        if (object != null)
            references.add(reference(literal, object, 1));
        if (form != null)
            references.add(reference(literal, form, 3));
        return references;
    }

    /** @return the reference of the literal's segment of the index to the object */
    private static IReferenceDescription reference(StringLiteral literal, EObject object, int index)
    {
        return new DefaultReferenceDescription(EcoreUtil.getURI(literal), EcoreUtil.getURI(object), null, index, null);
    }
}
