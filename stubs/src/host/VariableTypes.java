package host;

import com._1c.g5.v8.dt.bsl.model.Block;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Variable;
import com._1c.g5.v8.dt.bsl.model.typesytem.TypeStates;
import com._1c.g5.v8.dt.bsl.model.typesytem.VariableTypeState;
import com._1c.g5.v8.dt.bsl.resource.TypesComputer;
import com._1c.g5.v8.dt.mcore.util.Environments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * Stand-in for the host IDE's type system: the type states of a variable, one at each statement
 * that assigns a value to it, with the types of the value.
 */
public final class VariableTypes
    implements TypeStates
{
    private final List<VariableTypeState> states = new ArrayList<>();

    private VariableTypes(Variable variable)
    {
        Block block = EcoreUtil2.getContainerOfType(variable, Block.class);
        if (block == null)
            return;
        int blockOffset = NodeModelUtils.findActualNodeFor(block).getOffset();
        TypesComputer types = BslLanguage.injector().getInstance(TypesComputer.class);
        for (SimpleStatement statement : EcoreUtil2.eAllOfType(block, SimpleStatement.class))
        {
            if (statement.getLeft() instanceof StaticFeatureAccess && ((StaticFeatureAccess)statement.getLeft())
                .getFeatureEntries()
                .stream()
                .anyMatch(entry -> entry.getFeature() == variable))
                states.add(new VariableTypeState(variable, types.computeTypes(statement.getRight(), Environments.ALL),
                    NodeModelUtils.findActualNodeFor(statement).getOffset(), blockOffset));
        }
    }

    public static TypeStates of(Variable variable)
    {
        return new VariableTypes(variable);
    }

    @Override
    public Collection<VariableTypeState> getAll()
    {
        return states;
    }

    @Override
    public List<VariableTypeState> getNearestByOffset(int offset)
    {
        VariableTypeState nearest = null;
        for (VariableTypeState state : states)
        {
            if (state.getOffset() <= offset)
                nearest = state;
        }
        return nearest == null ? List.of() : List.of(nearest);
    }
}
