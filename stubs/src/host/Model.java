package host;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Stand-in for the host IDE's EMF models: each package is built in code from a compact spec, one
 * class a line: {@code Name : Super, pkg.Super | feature Type; many* Type; ref -> Type; refs* -> Type}.
 * A feature of a class type is a containment unless it is written with {@code ->}; other types are
 * String, int, boolean, URI, Object or an enum of the package ({@code enum Name LITERAL...}).
 * An EClass whose Java interface exists in the package gets it as its instance class; its
 * objects are instances of the interface's nested class {@code Impl}, else of the nearest super
 * class's.
 */
public final class Model
{
    /** The packages by the prefix that specs write before their classes. */
    private static final java.util.Map<String, String> PACKAGES = java.util.Map.of(
        "mcore", "com._1c.g5.v8.dt.mcore.McorePackage", //$NON-NLS-1$ //$NON-NLS-2$
        "bsl", "com._1c.g5.v8.dt.bsl.model.BslPackage", //$NON-NLS-1$ //$NON-NLS-2$
        "md", "com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage"); //$NON-NLS-1$ //$NON-NLS-2$

    private Model()
    {
    }

    /** @return the value of the named feature of the object */
    @SuppressWarnings("unchecked")
    public static <T> T get(EObject object, String feature)
    {
        return (T)object.eGet(feature(object.eClass(), feature));
    }

    public static void set(EObject object, String feature, Object value)
    {
        object.eSet(feature(object.eClass(), feature), value);
    }

    /** @return the list of the named many-valued feature, to add to */
    @SuppressWarnings("unchecked")
    public static List<Object> list(EObject object, String feature)
    {
        return (List<Object>)object.eGet(feature(object.eClass(), feature));
    }

    private static EStructuralFeature feature(EClass eClass, String name)
    {
        EStructuralFeature feature = eClass.getEStructuralFeature(name);
        if (feature == null)
            throw new IllegalArgumentException(eClass.getName() + " has no feature " + name); //$NON-NLS-1$
        return feature;
    }

    /** @return the class or the feature {@code Class.feature} of the package, as the literal's type */
    @SuppressWarnings("unchecked")
    public static <T> T literal(EPackage ePackage, String path)
    {
        String[] parts = path.split("\\."); //$NON-NLS-1$
        EClass eClass = (EClass)ePackage.getEClassifier(parts[0]);
        return (T)(parts.length == 1 ? eClass : eClass.getEStructuralFeature(parts[1]));
    }

    /** @return a new object of the named class of the package */
    @SuppressWarnings("unchecked")
    public static <T extends EObject> T create(EPackage ePackage, String eClass)
    {
        return (T)ePackage.getEFactoryInstance().create((EClass)ePackage.getEClassifier(eClass));
    }

    /**
     * A literal of an enum of the host's models, with the Java enum's name and ordinal.
     */
    public interface Literal
        extends Enumerator
    {
        @Override
        default int getValue()
        {
            return ((Enum<?>)this).ordinal();
        }

        @Override
        default String getName()
        {
            return ((Enum<?>)this).name();
        }

        @Override
        default String getLiteral()
        {
            return getName();
        }
    }

    /**
     * The objects of the host's models: features are kept by the dynamic EMF implementation, so
     * {@code eGet}, {@code eContainer} and the node model adapters work as for generated code.
     */
    public static class Obj
        extends DynamicEObjectImpl
    {
        @Override
        public String toString()
        {
            EStructuralFeature name = eClass().getEStructuralFeature("name"); //$NON-NLS-1$
            return eClass().getName() + (name == null ? "" : " " + eGet(name)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * A package built from its spec.
     */
    public static class Pkg
        extends EPackageImpl
    {
        private final String javaPackage;

        /**
         * @param name the package's name, also the prefix other packages write before its classes
         * @param javaPackage the Java package of the interfaces
         * @param spec the classes, see {@link Model}
         */
        protected Pkg(String name, String javaPackage, String... spec)
        {
            this.javaPackage = javaPackage;
            setName(name);
            setNsPrefix(name);
            setNsURI("http://host/" + name); //$NON-NLS-1$
            setEFactoryInstance(new Factory());
            EPackage.Registry.INSTANCE.put(getNsURI(), this);
            List<String[]> classes = new ArrayList<>();
            for (String line : spec)
            {
                String[] words = line.trim().split("\\s+"); //$NON-NLS-1$
                if (words[0].equals("enum")) //$NON-NLS-1$
                    addEnum(words);
                else
                {
                    EClass eClass = EcoreFactory.eINSTANCE.createEClass();
                    eClass.setName(words[0]);
                    Class<?> type = load(javaPackage + "." + words[0]); //$NON-NLS-1$
                    if (type != null)
                        eClass.setInstanceClass(type);
                    getEClassifiers().add(eClass);
                    classes.add(line.split("\\|", 2)); //$NON-NLS-1$
                }
            }
            for (String[] line : classes)
            {
                String[] head = line[0].split(":"); //$NON-NLS-1$
                EClass eClass = (EClass)getEClassifier(head[0].trim());
                if (head.length > 1)
                    for (String superType : head[1].split(",")) //$NON-NLS-1$
                        eClass.getESuperTypes().add((EClass)classifier(superType.trim()));
                if (line.length > 1)
                    for (String feature : line[1].split(";")) //$NON-NLS-1$
                        addFeature(eClass, feature.trim());
            }
        }

        private void addEnum(String[] words)
        {
            EEnum eEnum = EcoreFactory.eINSTANCE.createEEnum();
            eEnum.setName(words[1]);
            Class<?> type = load(javaPackage + "." + words[1]); //$NON-NLS-1$
            eEnum.setInstanceClass(type);
            for (int i = 2; i < words.length; i++)
            {
                EEnumLiteral literal = EcoreFactory.eINSTANCE.createEEnumLiteral();
                literal.setName(words[i]);
                literal.setValue(i - 2);
                if (type != null)
                    literal.setInstance((Enumerator)type.getEnumConstants()[i - 2]);
                eEnum.getELiterals().add(literal);
            }
            getEClassifiers().add(eEnum);
        }

        private void addFeature(EClass eClass, String spec)
        {
            boolean reference = spec.contains("->"); //$NON-NLS-1$
            String[] words = spec.replace("->", " ").trim().split("\\s+"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            boolean many = words[0].endsWith("*"); //$NON-NLS-1$
            String name = many ? words[0].substring(0, words[0].length() - 1) : words[0];
            EClassifier type = classifier(words[1]);
            EStructuralFeature feature;
            if (type instanceof EClass)
            {
                EReference eReference = EcoreFactory.eINSTANCE.createEReference();
                eReference.setContainment(!reference);
                eReference.setResolveProxies(reference);
                feature = eReference;
            }
            else
                feature = EcoreFactory.eINSTANCE.createEAttribute();
            feature.setName(name);
            feature.setEType(type);
            feature.setUpperBound(many ? -1 : 1);
            eClass.getEStructuralFeatures().add(feature);
        }

        private EClassifier classifier(String name)
        {
            switch (name)
            {
            case "String": //$NON-NLS-1$
                return EcorePackage.Literals.ESTRING;
            case "int": //$NON-NLS-1$
                return EcorePackage.Literals.EINT;
            case "boolean": //$NON-NLS-1$
                return EcorePackage.Literals.EBOOLEAN;
            case "Object": //$NON-NLS-1$
                return EcorePackage.Literals.EJAVA_OBJECT;
            case "EObject": //$NON-NLS-1$
                return EcorePackage.Literals.EOBJECT;
            case "URI": //$NON-NLS-1$
                return EcorePackage.Literals.EJAVA_OBJECT;
            default:
                int dot = name.indexOf('.');
                EPackage ePackage = dot < 0 ? this : other(name.substring(0, dot));
                EClassifier classifier = ePackage.getEClassifier(name.substring(dot + 1));
                if (classifier == null)
                    throw new IllegalArgumentException("unknown type " + name); //$NON-NLS-1$
                return classifier;
            }
        }

        /** @return the package of the prefix, initialized first */
        private static EPackage other(String prefix)
        {
            try
            {
                return (EPackage)Class.forName(PACKAGES.get(prefix)).getField("eINSTANCE").get(null); //$NON-NLS-1$
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        }

        private static Class<?> load(String name)
        {
            try
            {
                return Class.forName(name, false, Model.class.getClassLoader());
            }
            catch (ClassNotFoundException e)
            {
                return null;
            }
        }

        private static class Factory
            extends EFactoryImpl
        {
            @Override
            public EObject create(EClass eClass)
            {
                for (EClass type = eClass; type != null; type = type.getESuperTypes().isEmpty() ? null
                    : type.getESuperTypes().get(0))
                {
                    Class<?> impl = type.getInstanceClass() == null ? null
                        : load(type.getInstanceClass().getName() + "$Impl"); //$NON-NLS-1$
                    if (impl != null)
                    {
                        try
                        {
                            Obj object = (Obj)impl.getDeclaredConstructor().newInstance();
                            object.eSetClass(eClass);
                            return object;
                        }
                        catch (ReflectiveOperationException e)
                        {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                Obj object = new Obj();
                object.eSetClass(eClass);
                return object;
            }
        }
    }
}
