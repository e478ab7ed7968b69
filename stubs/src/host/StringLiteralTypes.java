package host;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslCommentUtils;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContentTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContextTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.TypeComputer;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * Stand-in for the host IDE: the types of a string literal. Types annotated in the code come
 * first: {@code #Type} words in a {@code //} comment on the literal's last line. Then every type
 * computer registered on the extension point {@code host.stringLiteralTypes} runs in its order
 * (with annotations only those that ask to), each seeing the types given before it; a computer
 * that answers yes adds its type.
 */
@Singleton
public class StringLiteralTypes
    implements IStringLiteralTypeComputer
{
    private static final Pattern ANNOTATION = Pattern.compile("#([\\p{L}][\\p{L}\\p{Nd}_-]*)"); //$NON-NLS-1$

    private final Map<String, LiteralType> types = new ConcurrentHashMap<>();

    private List<TypeComputer> computers;

    @Override
    public Collection<LiteralType> computeTypes(StringLiteral literal)
    {
        Collection<LiteralType> annotated = getAnnotatedTypes(literal);
        List<LiteralType> result = new ArrayList<>(annotated);
        List<String> content = literal.lines(false);
        for (TypeComputer computer : computers())
        {
            LiteralType type = type(computer.getSupportedType());
            if (result.contains(type) || !annotated.isEmpty() && !computer.computeWithAnnotations(annotated)
                || !computer.isSupport(literal, content))
                continue;
            if (computer instanceof ContextTypeComputer
                ? ((ContextTypeComputer)computer).computeIsValidForSupportedType(literal, content, Environments.ALL)
                : ((ContentTypeComputer)computer).computeIsValidForSupportedType(literal, content, List.copyOf(result)))
                result.add(type);
        }
        return result;
    }

    @Override
    public Collection<LiteralType> getAnnotatedTypes(StringLiteral literal)
    {
        List<LiteralType> annotated = new ArrayList<>();
        ICompositeNode node = NodeModelUtils.findActualNodeFor(literal);
        if (node == null)
            return annotated;
        for (ILeafNode leaf : node.getRootNode().getLeafNodes())
        {
            if (leaf.getTotalOffset() < node.getTotalEndOffset())
                continue;
            if (BslCommentUtils.isCommentNode(leaf))
            {
                Matcher matcher = ANNOTATION.matcher(leaf.getText());
                while (matcher.find())
                    annotated.add(type(matcher.group(1)));
            }
            if (leaf.getText().indexOf('\n') >= 0 || BslCommentUtils.isCommentNode(leaf))
                break;
        }
        return annotated;
    }

    @Override
    public boolean containsAnyType(Collection<LiteralType> literalTypes, String... names)
    {
        for (String name : names)
        {
            if (literalTypes.contains(new LiteralType(name, null)))
                return true;
        }
        return false;
    }

    @Override
    public boolean containsAnyType(StringLiteral literal, String... names)
    {
        return containsAnyType(computeTypes(literal), names);
    }

    @Override
    public LiteralType getType(String name)
    {
        computers();
        return types.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Map<LiteralType, Collection<TypeComputer>> getComputers()
    {
        Map<LiteralType, Collection<TypeComputer>> byType = new LinkedHashMap<>();
        for (TypeComputer computer : computers())
            byType.computeIfAbsent(type(computer.getSupportedType()), t -> new ArrayList<>()).add(computer);
        return byType;
    }

    private LiteralType type(String name)
    {
        return types.computeIfAbsent(name.toLowerCase(Locale.ROOT),
            key -> new LiteralType(name, "Standard".equals(name) ? name : null)); //$NON-NLS-1$
    }

    private synchronized List<TypeComputer> computers()
    {
        if (computers == null)
        {
            List<TypeComputer> loaded = new ArrayList<>();
            for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("host", "stringLiteralTypes")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                try
                {
                    TypeComputer computer = (TypeComputer)element.createExecutableExtension("class"); //$NON-NLS-1$
                    type(computer.getSupportedType());
                    loaded.add(computer);
                }
                catch (CoreException e)
                {
                    throw new IllegalStateException(e);
                }
            }
            loaded.sort(Comparator.comparingInt(TypeComputer::order));
            computers = loaded;
        }
        return computers;
    }
}
