package host;

import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.OperatorStyleCreator;
import com._1c.g5.v8.dt.bsl.validation.stringliterals.IAvailableStringLiteralServiceProvider;

import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.util.Triple;

/**
 * Stand-in for the host IDE: the platform constructors whose argument is one of the platform's
 * standard strings (the creators {@code New UUID(...)} and {@code New COMObject(...)}).
 */
public class StandardStrings
    implements IAvailableStringLiteralServiceProvider
{
    private static final Set<String> STANDARD = Set.of("UUID:0", "COMObject:0"); //$NON-NLS-1$ //$NON-NLS-2$

    @Override
    public boolean isAppropriate(Triple<EObject, List<Expression>, Integer> context)
    {
        return context.getFirst() instanceof OperatorStyleCreator
            && STANDARD.contains(((OperatorStyleCreator)context.getFirst()).getType().getName() + ":" + context.getThird()); //$NON-NLS-1$
    }
}
