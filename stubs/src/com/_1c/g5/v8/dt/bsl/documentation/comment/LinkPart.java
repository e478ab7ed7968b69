package com._1c.g5.v8.dt.bsl.documentation.comment;

import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.lcore.util.CaseInsensitiveString;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;

import host.V8Projects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

/**
 * Stand-in for the host IDE: a link of a documentation comment, a keyword ({@code See} or
 * {@code См.}) and the link text, a dotted name such as {@code Catalog.Items} or
 * {@code CommonModule.Method} or a web address, written alone or in parentheses:
 * {@code (See Catalog.Items)}. The first segment of a dotted name may name a class of metadata
 * objects ({@code Catalog}) or their manager ({@code Catalogs}).
 */
public class LinkPart
    implements IDescriptionPart
{
    /**
     * The classes of metadata objects: English name, Russian name, feature of the configuration,
     * English and Russian name of the manager (empty when there is none).
     */
    private static final String[][] CLASSES = { //
        { "Catalog", "Справочник", "catalogs", "Catalogs", "Справочники" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "Document", "Документ", "documents", "Documents", "Документы" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "DocumentJournal", "ЖурналДокументов", "documentJournals", "DocumentJournals", "ЖурналыДокументов" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "Enum", "Перечисление", "enums", "Enums", "Перечисления" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "Constant", "Константа", "constants", "Constants", "Константы" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "InformationRegister", "РегистрСведений", "informationRegisters", "InformationRegisters", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "РегистрыСведений" }, //$NON-NLS-1$
        { "AccumulationRegister", "РегистрНакопления", "accumulationRegisters", "AccumulationRegisters", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "РегистрыНакопления" }, //$NON-NLS-1$
        { "AccountingRegister", "РегистрБухгалтерии", "accountingRegisters", "AccountingRegisters", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "РегистрыБухгалтерии" }, //$NON-NLS-1$
        { "CalculationRegister", "РегистрРасчета", "calculationRegisters", "CalculationRegisters", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "РегистрыРасчета" }, //$NON-NLS-1$
        { "Report", "Отчет", "reports", "Reports", "Отчеты" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "DataProcessor", "Обработка", "dataProcessors", "DataProcessors", "Обработки" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "ChartOfCharacteristicTypes", "ПланВидовХарактеристик", "chartsOfCharacteristicTypes", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "ChartsOfCharacteristicTypes", "ПланыВидовХарактеристик" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ChartOfAccounts", "ПланСчетов", "chartsOfAccounts", "ChartsOfAccounts", "ПланыСчетов" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "ChartOfCalculationTypes", "ПланВидовРасчета", "chartsOfCalculationTypes", "ChartsOfCalculationTypes", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "ПланыВидовРасчета" }, //$NON-NLS-1$
        { "BusinessProcess", "БизнесПроцесс", "businessProcesses", "BusinessProcesses", "БизнесПроцессы" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "Task", "Задача", "tasks", "Tasks", "Задачи" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "ExchangePlan", "ПланОбмена", "exchangePlans", "ExchangePlans", "ПланыОбмена" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "FilterCriterion", "КритерийОтбора", "filterCriteria", "FilterCriteria", "КритерииОтбора" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "SettingsStorage", "ХранилищеНастроек", "settingsStorages", "SettingsStorages", "ХранилищаНастроек" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "Sequence", "Последовательность", "sequences", "Sequences", "Последовательности" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "SessionParameter", "ПараметрСеанса", "sessionParameters", "SessionParameters", "ПараметрыСеанса" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "ScheduledJob", "РегламентноеЗадание", "scheduledJobs", "ScheduledJobs", "РегламентныеЗадания" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "CommonModule", "ОбщийМодуль", "commonModules", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "CommonForm", "ОбщаяФорма", "commonForms", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "CommonTemplate", "ОбщийМакет", "commonTemplates", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "CommonCommand", "ОбщаяКоманда", "commonCommands", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "CommonPicture", "ОбщаяКартинка", "commonPictures", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "Subsystem", "Подсистема", "subsystems", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "Role", "Роль", "roles", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "DefinedType", "ОпределяемыйТип", "definedTypes", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "FunctionalOption", "ФункциональнаяОпция", "functionalOptions", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "EventSubscription", "ПодпискаНаСобытие", "eventSubscriptions", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "WebService", "WebСервис", "webServices", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        { "HTTPService", "HTTPСервис", "httpServices", "", "" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    };

    private final IDescriptionPart parent;

    private final int lineNumber;

    private final int offset;

    private final String initialContent;

    private final String linkText;

    private final List<Pair<String, Integer>> partsWithOffset;

    /**
     * A link on the first comment line.
     *
     * @param parent the description or type definition the link belongs to, may be {@code null}
     * @param offset the position of the link in its comment line, the leading {@code //} counted
     * @param initialContent the link as it is written, e.g. {@code See Catalog.Items}
     */
    public LinkPart(IDescriptionPart parent, int offset, String initialContent)
    {
        this(parent, 0, offset, initialContent);
    }

    /**
     * @param parent the description or type definition the link belongs to, may be {@code null}
     * @param lineNumber the index of the comment line
     * @param offset the position of the link in its comment line, the leading {@code //} counted
     * @param initialContent the link as it is written, e.g. {@code (См. Справочник.Номенклатура)}
     */
    public LinkPart(IDescriptionPart parent, int lineNumber, int offset, String initialContent)
    {
        this.parent = parent;
        this.lineNumber = lineNumber;
        this.offset = offset;
        this.initialContent = initialContent;
        // The link text ends the content once one leading "(" and one trailing ")" are taken off,
        // and follows the keyword.
        String content = initialContent;
        int start = 0;
        int end = content.length();
        while (start < end && Character.isWhitespace(content.charAt(start)))
            start++;
        while (end > start && Character.isWhitespace(content.charAt(end - 1)))
            end--;
        if (start < end && content.charAt(start) == '(')
            start++;
        if (end > start && content.charAt(end - 1) == ')')
            end--;
        String keyword = keywordAt(content, start);
        if (keyword != null)
            start += keyword.length();
        while (start < end && Character.isWhitespace(content.charAt(start)))
            start++;
        linkText = content.substring(start, end);
        List<Pair<String, Integer>> parts = new ArrayList<>();
        int segmentStart = 0;
        for (int i = 0; i <= linkText.length(); i++)
        {
            if (i == linkText.length() || linkText.charAt(i) == '.')
            {
                parts.add(Tuples.create(linkText.substring(segmentStart, i), offset + start + segmentStart));
                segmentStart = i + 1;
            }
        }
        partsWithOffset = Collections.unmodifiableList(parts);
    }

    /**
     * @param text a text
     * @param index a position in the text
     * @return the link keyword ({@code See} or {@code См.} in any case) written at the position
     *     and followed by white space or the end, or {@code null}
     */
    static String keywordAt(String text, int index)
    {
        for (String keyword : new String[] { "See", "См." }) //$NON-NLS-1$ //$NON-NLS-2$
        {
            if (text.regionMatches(true, index, keyword, 0, keyword.length())
                && (index + keyword.length() == text.length()
                    || Character.isWhitespace(text.charAt(index + keyword.length()))))
                return text.substring(index, index + keyword.length());
        }
        return null;
    }

    /** @return the description or type definition the link belongs to, may be {@code null} */
    public IDescriptionPart getParent()
    {
        return parent;
    }

    @Override
    public int getLineNumber()
    {
        return lineNumber;
    }

    @Override
    public int getOffset()
    {
        return offset;
    }

    /** @return the link as it is written: keyword, link text and parentheses if any */
    public String getInitialContent()
    {
        return initialContent;
    }

    /** @return the link text, e.g. {@code Catalog.Items}, without the keyword */
    public String getLinkText()
    {
        return linkText;
    }

    /**
     * @return the segments of the link text between the dots, each with its position in the
     *     comment line (the leading {@code //} counted); a segment may be empty
     */
    public List<Pair<String, Integer>> getPartsWithOffset()
    {
        return partsWithOffset;
    }

    /**
     * @param russian whether to give the Russian names
     * @return the collections of the configuration by the name of their class of objects, e.g.
     *     {@code Catalog} or {@code Справочник}
     */
    public Map<CaseInsensitiveString, EReference> getMdObjectFirstSegment(boolean russian)
    {
        return segments(russian ? 1 : 0);
    }

    /**
     * @param russian whether to give the Russian names
     * @return the collections of the configuration by the name of the manager of their objects,
     *     e.g. {@code Catalogs} or {@code Справочники}
     */
    public Map<CaseInsensitiveString, EReference> getMdObjectManagers(boolean russian)
    {
        return segments(russian ? 4 : 3);
    }

    /**
     * Finds the object a segment of the link text names, reading the link from its start:
     * {@code Class.Name} (e.g. {@code Catalog.Items} or {@code Справочники.Номенклатура}) names
     * the metadata object {@code Name} of the configuration (the class itself names no object), and
     * {@code Class.Name.Form.FormName} ({@code Форма} too) the form {@code FormName} of that object;
     * {@code Name} alone or first names a common module of the configuration, else a method of the
     * module the context is in. Segments after these name nothing that is known here.
     *
     * @param index the index of the segment, in {@link #getPartsWithOffset()}
     * @param scopeProvider the scopes of the module, not used by this stand-in
     * @param context an object of the module the comment is in, may be {@code null}
     * @param projectManager gives the configuration of the context's project
     * @param operationContext the model operation, not used by this stand-in
     * @return the object, or {@code null} when the segment names none that is known
     */
    public EObject getActualObjectForPart(int index, IScopeProvider scopeProvider, EObject context,
        IV8ProjectManager projectManager, BmOperationContext operationContext)
    {
        if (index < 0 || index >= partsWithOffset.size() || linkText.startsWith("http")) //$NON-NLS-1$
            return null;
        String first = partsWithOffset.get(0).getFirst();
        CaseInsensitiveString firstName = new CaseInsensitiveString(first);
        EReference collection = getMdObjectFirstSegment(false).get(firstName);
        for (int column : new int[] { 1, 3, 4 })
        {
            if (collection == null)
                collection = segments(column).get(firstName);
        }
        Configuration configuration = configuration(context, projectManager);
        if (collection != null)
        {
            if ((index != 1 && index != 3) || configuration == null)
                return null;
            EObject object = named(configuration.eGet(collection), partsWithOffset.get(1).getFirst());
            return index == 1 ? object : partsWithOffset.size() < 4 ? null
                : V8Projects.form(object, partsWithOffset.get(2).getFirst(), partsWithOffset.get(3).getFirst());
        }
        if (index != 0)
            return null;
        EStructuralFeature commonModules = configuration == null ? null
            : configuration.eClass().getEStructuralFeature("commonModules"); //$NON-NLS-1$
        EObject commonModule = commonModules == null ? null : named(configuration.eGet(commonModules), first);
        if (commonModule != null)
            return commonModule;
        Module module = context == null ? null : EcoreUtil2.getContainerOfType(context, Module.class);
        return module == null ? null : named(module.allMethods(), first);
    }

    private static Configuration configuration(EObject context, IV8ProjectManager projectManager)
    {
        if (context == null || projectManager == null)
            return null;
        if (projectManager instanceof IConfigurationProvider)
            return ((IConfigurationProvider)projectManager).getConfiguration(context);
        // The languages of a configuration are its own objects.
        IV8Project project = projectManager.getProject(context);
        return project == null || project.getDefaultLanguage() == null ? null
            : EcoreUtil2.getContainerOfType(project.getDefaultLanguage(), Configuration.class);
    }

    /** @return the object of the collection whose name is the name, in any case, or {@code null} */
    private static EObject named(Object collection, String name)
    {
        if (!(collection instanceof Iterable) || name.isEmpty())
            return null;
        for (Object object : (Iterable<?>)collection)
        {
            if ((object instanceof NamedElement && name.equalsIgnoreCase(((NamedElement)object).getName()))
                || (object instanceof Method && name.equalsIgnoreCase(((Method)object).getName())))
                return (EObject)object;
        }
        return null;
    }

    private static Map<CaseInsensitiveString, EReference> segments(int column)
    {
        EClass configuration = (EClass)MdClassPackage.eINSTANCE.getEClassifier("Configuration"); //$NON-NLS-1$
        Map<CaseInsensitiveString, EReference> segments = new LinkedHashMap<>();
        for (String[] names : CLASSES)
        {
            // Classes the configuration model has no collection of are left out.
            EStructuralFeature feature = configuration == null ? null : configuration.getEStructuralFeature(names[2]);
            if (feature instanceof EReference && !names[column].isEmpty())
                segments.put(new CaseInsensitiveString(names[column]), (EReference)feature);
        }
        return segments;
    }

    @Override
    public String toString()
    {
        return "Link[" + lineNumber + ":" + offset + "] \"" + initialContent + "\" -> " + partsWithOffset; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
