package host;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.bsl.model.OperatorStyleCreator;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContextTypeComputer;
import com._1c.g5.v8.dt.mcore.util.Environments;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Stand-in for the host IDE: types the argument of a global method, of a constructor or of a
 * method of a platform type from the host's table in plugin.xml: attribute {@code type}, attribute
 * {@code arguments} with entries {@code method:index}, {@code New Type:index} (English or Russian
 * names), {@code Type.Method:index} (English names) and {@code *.Method:index} (a method of that
 * name of any object); or attribute {@code content}, a regular expression that the whole text of
 * a literal matches.
 */
public class ArgumentTypeComputer
    implements ContextTypeComputer, IExecutableExtension
{
    private final Set<String> arguments = new HashSet<>();

    private String type;

    private Pattern content;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
    {
        type = config.getAttribute("type"); //$NON-NLS-1$
        if (config.getAttribute("content") != null) //$NON-NLS-1$
            content = Pattern.compile(config.getAttribute("content")); //$NON-NLS-1$
        else
            for (String argument : config.getAttribute("arguments").split(",")) //$NON-NLS-1$ //$NON-NLS-2$
                arguments.add(argument.trim().toLowerCase(Locale.ROOT));
    }

    @Override
    public String getSupportedType()
    {
        return type;
    }

    @Override
    public int order()
    {
        return 200;
    }

    @Override
    public boolean computeIsValidForSupportedType(StringLiteral literal, List<String> lines, Environments envs)
    {
        if (content != null)
            return content.matcher(String.join("\n", lines)).matches(); //$NON-NLS-1$
        if (literal.eContainer() instanceof Invocation
            && ((Invocation)literal.eContainer()).getMethodAccess() instanceof StaticFeatureAccess)
        {
            Invocation invocation = (Invocation)literal.eContainer();
            return matches(invocation.getMethodAccess().getName(), invocation.getParams().indexOf(literal));
        }
        if (literal.eContainer() instanceof Invocation
            && ((Invocation)literal.eContainer()).getMethodAccess() instanceof DynamicFeatureAccess)
        {
            Invocation invocation = (Invocation)literal.eContainer();
            DynamicFeatureAccess access = (DynamicFeatureAccess)invocation.getMethodAccess();
            if (matches("*." + access.getName(), invocation.getParams().indexOf(literal))) //$NON-NLS-1$
                return true;
            List<FeatureEntry> entries =
                BslLanguage.injector().getInstance(DynamicFeatureAccessComputer.class).resolveObject(access, envs);
            for (TypeItem source : BslLanguage.injector().getInstance(TypesComputer.class).computeTypes(access.getSource(), envs))
            {
                for (FeatureEntry entry : entries)
                {
                    if (entry.getFeature() instanceof NamedElement && matches(source.getName() + "." //$NON-NLS-1$
                        + ((NamedElement)entry.getFeature()).getName(), invocation.getParams().indexOf(literal)))
                        return true;
                }
            }
        }
        if (literal.eContainer() instanceof OperatorStyleCreator
            && ((OperatorStyleCreator)literal.eContainer()).getType() != null)
        {
            OperatorStyleCreator creator = (OperatorStyleCreator)literal.eContainer();
            int index = creator.getParams().indexOf(literal);
            return matches("new " + creator.getType().getName(), index) //$NON-NLS-1$
                || matches("new " + creator.getType().getNameRu(), index); //$NON-NLS-1$
        }
        return false;
    }

    private boolean matches(String name, int index)
    {
        return arguments.contains(name.toLowerCase(Locale.ROOT) + ":" + index); //$NON-NLS-1$
    }
}
