package host;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com.e1c.langtool.emf.settings.AbstractFeatureSettingsProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the program that loads the plug-in: its settings provider of the names of the
 * BSL model's named elements (methods, variables, parameters, regions, labels).
 */
public class NamedElementSettings
    extends AbstractFeatureSettingsProvider
{
    @Override
    protected void doComputeModelSettings(List<EFeatureSettings> list, EObject context)
    {
        if (context instanceof NamedElement && context.eClass().getEPackage() == BslPackage.eINSTANCE)
            list.add(McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME);
    }

    @Override
    protected void doComputeInterfaceSettings(List<EFeatureSettings> list, EObject context)
    {
        // names are no interface strings
    }
}
