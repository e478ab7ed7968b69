package host;

import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host IDE's runtime version service: the projects of the runner have no version
 * of their own, so an object of a model (one in a resource) targets {@link Version#LATEST}, the
 * version of the platform context in {@link Platform}.
 */
public class RuntimeVersions
    implements IRuntimeVersionSupport
{
    @Override
    public Version getRuntimeVersion(EObject object)
    {
        return Version.LATEST;
    }

    @Override
    public Version getRuntimeVersionOrDefault(EObject object, Version defaultVersion)
    {
        return object == null || object.eResource() == null ? defaultVersion : Version.LATEST;
    }
}
