package com.e1c.g5.v8.dt.check.components;

import com.e1c.g5.v8.dt.check.BslCheckIssue;
import com.e1c.g5.v8.dt.check.BslDirectLocationIssue;
import com.e1c.g5.v8.dt.check.CheckComplexity;
import com.e1c.g5.v8.dt.check.ICheckParameters;
import com.e1c.g5.v8.dt.check.Issue;
import com.e1c.g5.v8.dt.check.settings.IssueSeverity;
import com.e1c.g5.v8.dt.check.settings.IssueType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Stand-in for the host IDE's check framework: a check of the objects of a module. The framework
 * lets it configure itself, then calls it for each object of its checked types in a module, with
 * its parameters, and keeps the issues it reports.
 */
public abstract class BasicCheck
{
    public abstract String getCheckId();

    protected abstract void configureCheck(CheckConfigurer builder);

    protected abstract void check(Object object, ResultAcceptor resultAcceptor, ICheckParameters parameters,
        IProgressMonitor monitor);

    /** @return the check's configuration */
    public CheckConfigurer getConfiguration()
    {
        CheckConfigurer configurer = new CheckConfigurer();
        configureCheck(configurer);
        return configurer;
    }

    /**
     * Runs the check on each object of its checked types in the module.
     *
     * @param values the values of parameters, over their defaults
     * @return the issues, in the order they were reported
     */
    public List<Found> run(EObject module, Map<String, String> values, IProgressMonitor monitor)
    {
        CheckConfigurer configurer = getConfiguration();
        Map<String, String> parameters = new LinkedHashMap<>(configurer.defaults);
        parameters.putAll(values);
        ICheckParameters checkParameters = new ICheckParameters()
        {
            @Override
            public String getString(String name)
            {
                return parameters.get(name);
            }

            @Override
            public boolean getBoolean(String name)
            {
                return Boolean.parseBoolean(parameters.get(name));
            }
        };
        List<Found> found = new ArrayList<>();
        List<EObject> objects = new ArrayList<>();
        module.eAllContents().forEachRemaining(object -> {
            if (configurer.types.stream().anyMatch(type -> type.isInstance(object)))
                objects.add(object);
        });
        for (EObject object : objects)
        {
            check(object, new ResultAcceptor()
            {
                @Override
                public void addIssue(Issue issue)
                {
                    if (issue instanceof BslDirectLocationIssue)
                        found.add(new Found(((BslDirectLocationIssue)issue).getLocation().getObject(), null,
                            issue.getMessage(), ((BslDirectLocationIssue)issue).getLocation().getOffset(), -1));
                    else
                        found.add(new Found(object,
                            issue instanceof BslCheckIssue ? ((BslCheckIssue)issue).getFeature() : null, issue.getMessage()));
                }

                @Override
                public void addIssue(String message, EStructuralFeature feature)
                {
                    found.add(new Found(object, feature, message));
                }

                @Override
                public void addIssue(String message, EObject target, EStructuralFeature feature)
                {
                    found.add(new Found(target, feature, message));
                }

                @Override
                public void addIssue(String message, EStructuralFeature feature, int index)
                {
                    found.add(new Found(object, feature, message, -1, index));
                }
            }, checkParameters, monitor);
        }
        return found;
    }

    /**
     * An issue reported on a feature of an object (an element of it, when the index is not -1), or
     * at an offset of its resource's text.
     */
    public record Found(EObject object, EStructuralFeature feature, String message, int offset, int index)
    {
        public Found(EObject object, EStructuralFeature feature, String message)
        {
            this(object, feature, message, -1, -1);
        }

        /** @return the module the object is in */
        public EObject module()
        {
            return EcoreUtil2.getRootContainer(object);
        }
    }

    /**
     * Takes the issues of a check.
     */
    public interface ResultAcceptor
    {
        void addIssue(Issue issue);

        void addIssue(String message, EStructuralFeature feature);

        void addIssue(String message, EObject target, EStructuralFeature feature);

        void addIssue(String message, EStructuralFeature feature, int index);
    }

    /**
     * The configuration of a check: its title, description and kind, its extensions, its
     * parameters with their defaults, and the types of the objects of a module it checks.
     */
    public static class CheckConfigurer
    {
        private final Map<String, String> defaults = new LinkedHashMap<>();

        private final List<EClass> types = new ArrayList<>();

        private final List<ICheckExtension> extensions = new ArrayList<>();

        private String title;

        public CheckConfigurer title(String title)
        {
            this.title = title;
            return this;
        }

        public CheckConfigurer description(String description)
        {
            return this;
        }

        public CheckConfigurer complexity(CheckComplexity complexity)
        {
            return this;
        }

        public CheckConfigurer severity(IssueSeverity severity)
        {
            return this;
        }

        public CheckConfigurer issueType(IssueType issueType)
        {
            return this;
        }

        public CheckConfigurer extension(ICheckExtension extension)
        {
            extensions.add(extension);
            return this;
        }

        public CheckConfigurer parameter(String name, Class<?> type, String defaultValue, String parameterTitle)
        {
            defaults.put(name, defaultValue);
            return this;
        }

        /** @return the configuration of the check of a module's objects */
        public CheckConfigurer module()
        {
            return this;
        }

        public CheckConfigurer checkedObjectType(EClass... eClasses)
        {
            types.addAll(List.of(eClasses));
            return this;
        }

        public String getTitle()
        {
            return title;
        }

        /** @return whether the check runs unless a user turns it off */
        public boolean isEnabledByDefault()
        {
            return extensions.stream().allMatch(ICheckExtension::isEnabledByDefault);
        }
    }
}
