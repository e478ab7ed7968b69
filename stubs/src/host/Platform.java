package host;

import com._1c.g5.v8.dt.mcore.ContextDef;
import com._1c.g5.v8.dt.mcore.Ctor;
import com._1c.g5.v8.dt.mcore.DuallyNamedElement;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.mcore.McorePackage;
import com._1c.g5.v8.dt.mcore.Method;
import com._1c.g5.v8.dt.mcore.ParamSet;
import com._1c.g5.v8.dt.mcore.Parameter;
import com._1c.g5.v8.dt.mcore.Property;
import com._1c.g5.v8.dt.mcore.Type;
import com._1c.g5.v8.dt.mcore.TypeContainerRef;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.TypeSet;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.platform.IEObjectProvider;
import com._1c.g5.v8.dt.platform.version.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Stand-in for the host IDE's platform context: the dually named (English, Russian) platform
 * types that typical code uses, each with a {@link ContextDef} of properties and methods (methods
 * with parameter sets), its constructors and events, and the global context of global properties
 * and methods; a small table, not the platform's. The objects live in one EMF resource
 * ({@value #CONTEXT_URI}, each type at fragment {@code /Name}, the global context at {@code /global}),
 * which resolves proxies in any resource set and without one. {@link IEObjectProvider} lists them.
 */
public final class Platform
{
    /** The environment of the server (and of the external connection). */
    public static final Environments SERVER = new Environments(1);

    /** The environments of the clients (thin, web, thick and mobile). */
    public static final Environments CLIENT = new Environments(2);

    /** The URI of the resource of the context. */
    public static final String CONTEXT_URI = "v8platform:/context"; //$NON-NLS-1$

    private static final String GLOBAL = "global"; //$NON-NLS-1$

    /**
     * The context, one line a member; names {@code English/Russian}, parameters in parentheses
     * without spaces, {@code ?} after an optional one, one parenthesis for each parameter set:
     * <ul>
     * <li>{@code type English Russian [iterable] [indexed] [extends=Type] [of=Type|Type]}: a type
     * ({@code of}: the types of its elements), {@code set English Russian Type,Type}: a type set,
     * {@code global}: the global context; their members follow:</li>
     * <li>{@code new (params)}: a constructor;</li>
     * <li>{@code prop Name [:Type|Type] [ro] [meta] [@server|@client]}: a property ({@code meta}:
     * it depends on the configuration's metadata);</li>
     * <li>{@code func|proc Name (params)... [:Type|Type] [deprecated] [@server|@client]}: a method with or
     * without a return value, of the types ({@code deprecated}: since the oldest version);</li>
     * <li>{@code event Name (params)...}: an event of the type.</li>
     * </ul>
     */
    private static final String[] CONTEXT = {
        "type String Строка", //$NON-NLS-1$
        "type Number Число", //$NON-NLS-1$
        "type Boolean Булево", //$NON-NLS-1$
        "type Date Дата", //$NON-NLS-1$
        "type Undefined Неопределено", //$NON-NLS-1$
        "type UUID УникальныйИдентификатор", //$NON-NLS-1$
        "  new (String/Строка?)", //$NON-NLS-1$
        "type COMObject COMОбъект", //$NON-NLS-1$

        "type Query Запрос", //$NON-NLS-1$
        "  new (Text/Текст?)", //$NON-NLS-1$
        "  prop Text/Текст :String", //$NON-NLS-1$
        "  prop Parameters/Параметры :Structure ro", //$NON-NLS-1$
        "  prop TempTablesManager/МенеджерВременныхТаблиц :TempTablesManager", //$NON-NLS-1$
        "  proc SetParameter/УстановитьПараметр (Name/Имя,Value/Значение) @server", //$NON-NLS-1$
        "  func Execute/Выполнить :QueryResult @server", //$NON-NLS-1$
        "  func ExecuteBatch/ВыполнитьПакет @server", //$NON-NLS-1$
        "  func FindParameters/НайтиПараметры @server", //$NON-NLS-1$
        "type QueryResult РезультатЗапроса", //$NON-NLS-1$
        "  prop Columns/Колонки ro", //$NON-NLS-1$
        "  func Select/Выбрать (IterationType/ТипОбхода?,Groupings/Группировки?,GroupingsForAll/ГруппировкиДляВсех?) :QueryResultSelection", //$NON-NLS-1$
        "  func Unload/Выгрузить (IterationType/ТипОбхода?)", //$NON-NLS-1$
        "  func IsEmpty/Пустой", //$NON-NLS-1$
        "type QueryResultSelection ВыборкаИзРезультатаЗапроса", //$NON-NLS-1$
        "  func Next/Следующий :Boolean", //$NON-NLS-1$
        "  func Count/Количество", //$NON-NLS-1$
        "  proc Reset/Сбросить", //$NON-NLS-1$
        "  func Owner/Владелец", //$NON-NLS-1$
        "type TempTablesManager МенеджерВременныхТаблиц", //$NON-NLS-1$
        "  prop Tables/Таблицы ro", //$NON-NLS-1$
        "  proc Close/Закрыть", //$NON-NLS-1$

        "type Structure Структура iterable of=KeyAndValue", //$NON-NLS-1$
        "  new (Keys/Ключи?,Values/Значения?)", //$NON-NLS-1$
        "  proc Insert/Вставить (Key/Ключ,Value/Значение?)", //$NON-NLS-1$
        "  func Property/Свойство (Key/Ключ,FoundValue/НайденноеЗначение?)", //$NON-NLS-1$
        "  func Count/Количество", //$NON-NLS-1$
        "  proc Delete/Удалить (Key/Ключ)", //$NON-NLS-1$
        "  proc Clear/Очистить", //$NON-NLS-1$
        "type FixedStructure ФиксированнаяСтруктура iterable of=KeyAndValue", //$NON-NLS-1$
        "  new (Keys/Ключи?,Values/Значения?)", //$NON-NLS-1$
        "  new (Structure/Структура)", //$NON-NLS-1$
        "  func Property/Свойство (Key/Ключ,FoundValue/НайденноеЗначение?)", //$NON-NLS-1$
        "  func Count/Количество", //$NON-NLS-1$
        "type Map Соответствие iterable indexed of=KeyAndValue", //$NON-NLS-1$
        "  proc Insert/Вставить (Key/Ключ,Value/Значение?)", //$NON-NLS-1$
        "  func Get/Получить (Key/Ключ)", //$NON-NLS-1$
        "  func Count/Количество", //$NON-NLS-1$
        "  proc Delete/Удалить (Key/Ключ)", //$NON-NLS-1$
        "  proc Clear/Очистить", //$NON-NLS-1$
        "type KeyAndValue КлючИЗначение", //$NON-NLS-1$
        "  prop Key/Ключ ro", //$NON-NLS-1$
        "  prop Value/Значение ro", //$NON-NLS-1$
        "type Array Массив iterable indexed", //$NON-NLS-1$
        "  new (Size/КоличествоЭлементов?)", //$NON-NLS-1$
        "  proc Add/Добавить (Value/Значение?)", //$NON-NLS-1$
        "  proc Insert/Вставить (Index/Индекс,Value/Значение?)", //$NON-NLS-1$
        "  func Count/Количество", //$NON-NLS-1$
        "  func Size/Количество deprecated", //$NON-NLS-1$
        "  func Find/Найти (Value/Значение)", //$NON-NLS-1$
        "  func Get/Получить (Index/Индекс)", //$NON-NLS-1$
        "  proc Set/Установить (Index/Индекс,Value/Значение)", //$NON-NLS-1$
        "  proc Delete/Удалить (Index/Индекс)", //$NON-NLS-1$
        "  proc Clear/Очистить", //$NON-NLS-1$
        "  func UBound/ВГраница", //$NON-NLS-1$

        "type ValueTable ТаблицаЗначений iterable indexed of=ValueTableRow", //$NON-NLS-1$
        "  prop Columns/Колонки :ValueTableColumnCollection ro", //$NON-NLS-1$
        "  prop Indexes/Индексы ro", //$NON-NLS-1$
        "  func Add/Добавить", //$NON-NLS-1$
        "  func Insert/Вставить (Index/Индекс)", //$NON-NLS-1$
        "  func Count/Количество", //$NON-NLS-1$
        "  func Find/Найти (Value/Значение,Columns/Колонки?)", //$NON-NLS-1$
        "  func FindRows/НайтиСтроки (FilterParameters/ПараметрыОтбора)", //$NON-NLS-1$
        "  proc Sort/Сортировать (Columns/Колонки,ComparisonObject/ОбъектСравнения?)", //$NON-NLS-1$
        "  proc GroupBy/Свернуть (GroupingColumns/КолонкиГруппировок,TotalingColumns/КолонкиСуммирования?)", //$NON-NLS-1$
        "  func UnloadColumn/ВыгрузитьКолонку (Column/Колонка)", //$NON-NLS-1$
        "  func Copy/Скопировать (Rows/Строки?,Columns/Колонки?) (FilterParameters/ПараметрыОтбора,Columns/Колонки?)", //$NON-NLS-1$
        "  func Total/Итог (Column/Колонка)", //$NON-NLS-1$
        "  proc Delete/Удалить (Row/Строка)", //$NON-NLS-1$
        "  proc Clear/Очистить", //$NON-NLS-1$
        "type ValueTableRow СтрокаТаблицыЗначений indexed", //$NON-NLS-1$
        "  func Owner/Владелец", //$NON-NLS-1$
        "type ValueTableColumnCollection КоллекцияКолонокТаблицыЗначений iterable indexed of=ValueTableColumn", //$NON-NLS-1$
        "  func Add/Добавить (Name/Имя?,Type/Тип?,Title/Заголовок?,Width/Ширина?)", //$NON-NLS-1$
        "  func Count/Количество", //$NON-NLS-1$
        "  func Find/Найти (Name/Имя)", //$NON-NLS-1$
        "  proc Delete/Удалить (Column/Колонка)", //$NON-NLS-1$
        "  proc Clear/Очистить", //$NON-NLS-1$
        "type ValueTableColumn КолонкаТаблицыЗначений", //$NON-NLS-1$
        "  prop Name/Имя :String", //$NON-NLS-1$
        "  prop Title/Заголовок :String", //$NON-NLS-1$
        "  prop ValueType/ТипЗначения :TypeDescription ro", //$NON-NLS-1$
        "  prop Width/Ширина :Number", //$NON-NLS-1$
        "type ValueList СписокЗначений iterable indexed of=ValueListItem", //$NON-NLS-1$
        "  func Add/Добавить (Value/Значение?,Presentation/Представление?,Check/Пометка?,Picture/Картинка?)", //$NON-NLS-1$
        "  func Count/Количество", //$NON-NLS-1$
        "  func FindByValue/НайтиПоЗначению (Value/Значение)", //$NON-NLS-1$
        "  func FindByID/НайтиПоИдентификатору (ID/Идентификатор)", //$NON-NLS-1$
        "  func UnloadValues/ВыгрузитьЗначения", //$NON-NLS-1$
        "  proc Clear/Очистить", //$NON-NLS-1$
        "type ValueListItem ЭлементСпискаЗначений", //$NON-NLS-1$
        "  prop Value/Значение", //$NON-NLS-1$
        "  prop Presentation/Представление :String", //$NON-NLS-1$
        "  prop Check/Пометка :Boolean", //$NON-NLS-1$
        "type TypeDescription ОписаниеТипов", //$NON-NLS-1$
        "  new (Types/Типы?,NumberQualifiers/КвалификаторыЧисла?,StringQualifiers/КвалификаторыСтроки?,DateQualifiers/КвалификаторыДаты?)", //$NON-NLS-1$
        "  prop NumberQualifiers/КвалификаторыЧисла ro", //$NON-NLS-1$
        "  prop StringQualifiers/КвалификаторыСтроки ro", //$NON-NLS-1$
        "  prop DateQualifiers/КвалификаторыДаты ro", //$NON-NLS-1$
        "  func Types/Типы", //$NON-NLS-1$
        "  func ContainsType/СодержитТип (Type/Тип)", //$NON-NLS-1$
        "  func AdjustValue/ПривестиЗначение (Value/Значение?)", //$NON-NLS-1$
        "type DataCompositionParameterValues ЗначенияПараметровКомпоновкиДанных iterable indexed of=DataCompositionParameterValue", //$NON-NLS-1$
        "  func Add/Добавить", //$NON-NLS-1$
        "  func Count/Количество", //$NON-NLS-1$
        "  func Find/Найти (Parameter/Параметр)", //$NON-NLS-1$
        "  proc Clear/Очистить", //$NON-NLS-1$
        "  proc SetParameterValue/УстановитьЗначениеПараметра (Parameter/Параметр,Value/Значение)", //$NON-NLS-1$
        "type DataCompositionSettings НастройкиКомпоновкиДанных", //$NON-NLS-1$
        "  new ()", //$NON-NLS-1$
        "  prop OutputParameters/ПараметрыВывода :DataCompositionParameterValues ro", //$NON-NLS-1$
        "type DataCompositionParameterValue ЗначениеПараметраКомпоновкиДанных", //$NON-NLS-1$
        "  prop Parameter/Параметр ro", //$NON-NLS-1$
        "  prop Value/Значение", //$NON-NLS-1$
        "  prop Use/Использование :Boolean", //$NON-NLS-1$

        "type MetadataObjectAttribute ОбъектМетаданныхРеквизит", //$NON-NLS-1$
        "  prop Type/Тип :TypeDescription ro", //$NON-NLS-1$
        "type NotifyDescription ОписаниеОповещения", //$NON-NLS-1$
        "  new (ProcedureName/ИмяПроцедуры,Module/Модуль,AdditionalParameters/ДополнительныеПараметры?)", //$NON-NLS-1$
        "type ConfigurationMetadataObject ОбъектМетаданныхКонфигурация", //$NON-NLS-1$
        "  prop Name/Имя :String ro", //$NON-NLS-1$
        "  prop Synonym/Синоним :String ro", //$NON-NLS-1$
        "  prop Catalogs/Справочники ro meta", //$NON-NLS-1$
        "  prop Documents/Документы ro meta", //$NON-NLS-1$
        "  func FindByFullName/НайтиПоПолномуИмени (FullName/ПолноеИмя)", //$NON-NLS-1$
        "type DocumentWriteMode РежимЗаписиДокумента", //$NON-NLS-1$
        "  prop Write/Запись :DocumentWriteMode ro", //$NON-NLS-1$
        "  prop Posting/Проведение :DocumentWriteMode ro", //$NON-NLS-1$
        "  prop UndoPosting/ОтменаПроведения :DocumentWriteMode ro", //$NON-NLS-1$
        "type DocumentPostingMode РежимПроведенияДокумента", //$NON-NLS-1$
        "  prop Regular/Неоперативный :DocumentPostingMode ro", //$NON-NLS-1$
        "  prop RealTime/Оперативный :DocumentPostingMode ro", //$NON-NLS-1$
        "type QueryResultIteration ОбходРезультатаЗапроса", //$NON-NLS-1$
        "  prop Linear/Прямой :QueryResultIteration ro", //$NON-NLS-1$
        "  prop ByGroups/ПоГруппировкам :QueryResultIteration ro", //$NON-NLS-1$
        "  prop ByGroupsWithHierarchy/ПоГруппировкамСИерархией :QueryResultIteration ro", //$NON-NLS-1$
        "type DataLockControlMode РежимУправленияБлокировкойДанных", //$NON-NLS-1$
        "  prop Automatic/Автоматический :DataLockControlMode ro", //$NON-NLS-1$
        "  prop Managed/Управляемый :DataLockControlMode ro", //$NON-NLS-1$
        "  prop AutomaticAndManaged/АвтоматическийИУправляемый :DataLockControlMode ro", //$NON-NLS-1$
        "type MetadataObjectEnumeratedProperties ПеречисляемыеСвойстваОбъектовМетаданных", //$NON-NLS-1$
        "  prop DataLockControlMode/РежимУправленияБлокировкойДанных :DataLockControlMode ro", //$NON-NLS-1$

        "type ClientApplicationForm ФормаКлиентскогоПриложения", //$NON-NLS-1$
        "  prop Items/Элементы ro", //$NON-NLS-1$
        "  prop Title/Заголовок :String", //$NON-NLS-1$
        "  prop Modified/Модифицированность :Boolean", //$NON-NLS-1$
        "  prop Parameters/Параметры ro", //$NON-NLS-1$
        "  proc Open/Открыть @client", //$NON-NLS-1$
        "  proc Close/Закрыть (ReturnValue/ЗначениеВозврата?) @client", //$NON-NLS-1$
        "  func FormAttributeToValue/РеквизитФормыВЗначение (AttributeName/ИмяРеквизита,Type/Тип?) @server", //$NON-NLS-1$
        "  proc ValueToFormAttribute/ЗначениеВРеквизитФормы (Value/Значение,AttributeName/ИмяРеквизита) @server", //$NON-NLS-1$
        "  event OnCreateAtServer/ПриСозданииНаСервере (Cancel/Отказ,StandardProcessing/СтандартнаяОбработка)", //$NON-NLS-1$
        "  event OnReadAtServer/ПриЧтенииНаСервере (CurrentObject/ТекущийОбъект)", //$NON-NLS-1$
        "  event OnOpen/ПриОткрытии (Cancel/Отказ)", //$NON-NLS-1$
        "  event BeforeClose/ПередЗакрытием (Cancel/Отказ,Exit/ЗавершениеРаботы,WarningText/ТекстПредупреждения,StandardProcessing/СтандартнаяОбработка)", //$NON-NLS-1$
        "  event OnClose/ПриЗакрытии (Exit/ЗавершениеРаботы?)", //$NON-NLS-1$
        "  event NotificationProcessing/ОбработкаОповещения (EventName/ИмяСобытия,Parameter/Параметр,Source/Источник)", //$NON-NLS-1$
        "  event BeforeWriteAtServer/ПередЗаписьюНаСервере (Cancel/Отказ,CurrentObject/ТекущийОбъект,WriteParameters/ПараметрыЗаписи)", //$NON-NLS-1$
        "  event FillCheckProcessingAtServer/ОбработкаПроверкиЗаполненияНаСервере (Cancel/Отказ,CheckedAttributes/ПроверяемыеРеквизиты)", //$NON-NLS-1$
        "type ManagedForm УправляемаяФорма extends=ClientApplicationForm", //$NON-NLS-1$
        "type FormField ПолеФормы", //$NON-NLS-1$
        "  prop Title/Заголовок :String", //$NON-NLS-1$
        "  prop Type/Вид ro", //$NON-NLS-1$
        "  prop Visible/Видимость :Boolean", //$NON-NLS-1$
        "  prop ReadOnly/ТолькоПросмотр :Boolean", //$NON-NLS-1$
        "  event OnChange/ПриИзменении (Item/Элемент)", //$NON-NLS-1$
        "  event StartChoice/НачалоВыбора (Item/Элемент,ChoiceData/ДанныеВыбора,StandardProcessing/СтандартнаяОбработка)", //$NON-NLS-1$
        "  event Clearing/Очистка (Item/Элемент,StandardProcessing/СтандартнаяОбработка)", //$NON-NLS-1$
        "type FormTable ТаблицаФормы", //$NON-NLS-1$
        "  prop CurrentData/ТекущиеДанные ro", //$NON-NLS-1$
        "  prop CurrentRow/ТекущаяСтрока", //$NON-NLS-1$
        "  event Selection/Выбор (Item/Элемент,RowSelected/ВыбраннаяСтрока,Field/Поле,StandardProcessing/СтандартнаяОбработка)", //$NON-NLS-1$
        "  event OnActivateRow/ПриАктивизацииСтроки (Item/Элемент)", //$NON-NLS-1$
        "  event BeforeAddRow/ПередНачаломДобавления (Item/Элемент,Cancel/Отказ,Clone/Копирование,Parent/Родитель,Folder/Группа,Parameter/Параметр?)", //$NON-NLS-1$
        "  event OnChange/ПриИзменении (Item/Элемент)", //$NON-NLS-1$
        "type FormGroup ГруппаФормы", //$NON-NLS-1$
        "  prop Title/Заголовок :String", //$NON-NLS-1$
        "  event OnCurrentPageChange/ПриСменеСтраницы (Item/Элемент,CurrentPage/ТекущаяСтраница)", //$NON-NLS-1$
        "type FormDecoration ДекорацияФормы", //$NON-NLS-1$
        "  prop Title/Заголовок :String", //$NON-NLS-1$
        "  event Click/Нажатие (Item/Элемент)", //$NON-NLS-1$

        "type CatalogObject СправочникОбъект", //$NON-NLS-1$
        "  prop Ref/Ссылка :CatalogRef ro", //$NON-NLS-1$
        "  prop Code/Код", //$NON-NLS-1$
        "  prop Description/Наименование :String", //$NON-NLS-1$
        "  prop DeletionMark/ПометкаУдаления :Boolean ro", //$NON-NLS-1$
        "  prop DataExchange/ОбменДанными ro", //$NON-NLS-1$
        "  proc Write/Записать @server", //$NON-NLS-1$
        "  func IsNew/ЭтоНовый", //$NON-NLS-1$
        "  proc Fill/Заполнить (FillingData/ДанныеЗаполнения) @server", //$NON-NLS-1$
        "  func CheckFilling/ПроверитьЗаполнение @server", //$NON-NLS-1$
        "  event BeforeWrite/ПередЗаписью (Cancel/Отказ)", //$NON-NLS-1$
        "  event OnWrite/ПриЗаписи (Cancel/Отказ)", //$NON-NLS-1$
        "  event FillCheckProcessing/ОбработкаПроверкиЗаполнения (Cancel/Отказ,CheckedAttributes/ПроверяемыеРеквизиты)", //$NON-NLS-1$
        "  event Filling/ОбработкаЗаполнения (FillingData/ДанныеЗаполнения,FillingText/ТекстЗаполнения,StandardProcessing/СтандартнаяОбработка)", //$NON-NLS-1$
        "  event BeforeDelete/ПередУдалением (Cancel/Отказ)", //$NON-NLS-1$
        "  event OnCopy/ПриКопировании (CopiedObject/ОбъектКопирования)", //$NON-NLS-1$
        "type DocumentObject ДокументОбъект", //$NON-NLS-1$
        "  prop Ref/Ссылка :DocumentRef ro", //$NON-NLS-1$
        "  prop Date/Дата :Date", //$NON-NLS-1$
        "  prop Number/Номер :String", //$NON-NLS-1$
        "  prop Posted/Проведен :Boolean ro", //$NON-NLS-1$
        "  prop DeletionMark/ПометкаУдаления :Boolean ro", //$NON-NLS-1$
        "  prop RegisterRecords/Движения ro", //$NON-NLS-1$
        "  proc Write/Записать (WriteMode/РежимЗаписи?,PostingMode/РежимПроведения?) @server", //$NON-NLS-1$
        "  func IsNew/ЭтоНовый", //$NON-NLS-1$
        "  func CheckFilling/ПроверитьЗаполнение @server", //$NON-NLS-1$
        "  event BeforeWrite/ПередЗаписью (Cancel/Отказ,WriteMode/РежимЗаписи,PostingMode/РежимПроведения)", //$NON-NLS-1$
        "  event OnWrite/ПриЗаписи (Cancel/Отказ)", //$NON-NLS-1$
        "  event Posting/ОбработкаПроведения (Cancel/Отказ,PostingMode/РежимПроведения)", //$NON-NLS-1$
        "  event UndoPosting/ОбработкаУдаленияПроведения (Cancel/Отказ)", //$NON-NLS-1$
        "  event FillCheckProcessing/ОбработкаПроверкиЗаполнения (Cancel/Отказ,CheckedAttributes/ПроверяемыеРеквизиты)", //$NON-NLS-1$
        "  event Filling/ОбработкаЗаполнения (FillingData/ДанныеЗаполнения,StandardProcessing/СтандартнаяОбработка)", //$NON-NLS-1$
        "type CatalogRef СправочникСсылка", //$NON-NLS-1$
        "  prop Code/Код ro", //$NON-NLS-1$
        "  prop Description/Наименование :String ro", //$NON-NLS-1$
        "  prop DeletionMark/ПометкаУдаления :Boolean ro", //$NON-NLS-1$
        "  func GetObject/ПолучитьОбъект @server", //$NON-NLS-1$
        "  func IsEmpty/Пустая", //$NON-NLS-1$
        "type DocumentRef ДокументСсылка", //$NON-NLS-1$
        "  prop Date/Дата :Date ro", //$NON-NLS-1$
        "  prop Number/Номер :String ro", //$NON-NLS-1$
        "  prop Posted/Проведен :Boolean ro", //$NON-NLS-1$
        "  func GetObject/ПолучитьОбъект @server", //$NON-NLS-1$
        "  func IsEmpty/Пустая", //$NON-NLS-1$
        "set AnyRef ЛюбаяСсылка CatalogRef,DocumentRef", //$NON-NLS-1$
        "type XDTOFactory ФабрикаXDTO", //$NON-NLS-1$
        "  func Type/Тип (URI/URI,Name/Имя)", //$NON-NLS-1$
        "type StandardSettingsStorageManager СтандартноеХранилищеНастроекМенеджер", //$NON-NLS-1$
        "  proc Save/Сохранить (ObjectKey/КлючОбъекта,SettingsKey/КлючНастроек?,Settings/Настройки,SettingsDescription/ОписаниеНастроек?,User/ИмяПользователя?)", //$NON-NLS-1$
        "  func Load/Загрузить (ObjectKey/КлючОбъекта,SettingsKey/КлючНастроек?,SettingsDescription/ОписаниеНастроек?,User/ИмяПользователя?)", //$NON-NLS-1$

        "global", //$NON-NLS-1$
        "  prop Metadata/Метаданные :ConfigurationMetadataObject ro", //$NON-NLS-1$
        "  prop XDTOFactory/ФабрикаXDTO :XDTOFactory ro", //$NON-NLS-1$
        "  prop CommonSettingsStorage/ХранилищеОбщихНастроек :StandardSettingsStorageManager ro", //$NON-NLS-1$
        "  proc FillPropertyValues/ЗаполнитьЗначенияСвойств (Destination/Приемник,Source/Источник,ListOfProperties/СписокСвойств?,ExcludeProperties/ИсключаяСвойства?)", //$NON-NLS-1$
        "  prop DocumentWriteMode/РежимЗаписиДокумента :DocumentWriteMode ro", //$NON-NLS-1$
        "  prop DocumentPostingMode/РежимПроведенияДокумента :DocumentPostingMode ro", //$NON-NLS-1$
        "  prop QueryResultIteration/ОбходРезультатаЗапроса :QueryResultIteration ro", //$NON-NLS-1$
        "  prop DataLockControlMode/РежимУправленияБлокировкойДанных :DataLockControlMode ro", //$NON-NLS-1$
        "  proc Message/Сообщить (MessageText/ТекстСообщения,Status/Статус?)", //$NON-NLS-1$
        "  func GetForm/ПолучитьФорму (FormName/ИмяФормы,Parameters/Параметры?,Owner/Владелец?,Uniqueness/Уникальность?,Window/Окно?,URL/НавигационнаяСсылка?)", //$NON-NLS-1$
        "  func OpenForm/ОткрытьФорму (FormName/ИмяФормы,Parameters/Параметры?,Owner/Владелец?,Uniqueness/Уникальность?,Window/Окно?,URL/НавигационнаяСсылка?,OnCloseNotifyDescription/ОписаниеОповещенияОЗакрытии?,WindowOpeningMode/РежимОткрытияОкна?) @client", //$NON-NLS-1$
        "  func GetTemplate/ПолучитьМакет (Template/Макет)", //$NON-NLS-1$
        "  func GetCommonTemplate/ПолучитьОбщийМакет (Template/Макет)", //$NON-NLS-1$
        "  func PredefinedValue/ПредопределенноеЗначение (FullName/ПолноеИмяПредопределенного)", //$NON-NLS-1$
        "  proc ShowMessageBox/ПоказатьПредупреждение (NotifyDescriptionOnCompletion/ОписаниеОповещенияОЗавершении,MessageText/ТекстСообщения,Timeout/Таймаут?,Title/Заголовок?) @client", //$NON-NLS-1$
        "  proc Notify/Оповестить (EventName/ИмяСобытия?,Parameter/Параметр?,Source/Источник?) @client", //$NON-NLS-1$
        "  func CurrentSessionDate/ТекущаяДатаСеанса", //$NON-NLS-1$
        "  func AccessRight/ПравоДоступа (Right/Право,MetadataObject/ОбъектМетаданных,Role/Роль?)" }; //$NON-NLS-1$

    private static final Resource RESOURCE = new ContextResource(URI.createURI(CONTEXT_URI));

    /** The types and type sets by their English and Russian names, in lower case. */
    private static final Map<String, TypeItem> BY_NAME = new HashMap<>();

    /** The types and type sets, then the global properties and methods, in the table's order. */
    private static final List<EObject> TOP = new ArrayList<>();

    private static final Map<EClass, IEObjectProvider> PROVIDERS = new ConcurrentHashMap<>();

    private static final ContextDef GLOBAL_CONTEXT;

    static
    {
        GLOBAL_CONTEXT = new Reader().read();
        EPackage.Registry.INSTANCE.put(CONTEXT_URI, new ContextPackage());
    }

    private Platform()
    {
    }

    /** @return a new element of the context model's class with the English and the Russian name */
    static <T extends DuallyNamedElement> T create(String eClass, String name, String nameRu)
    {
        T element = Model.create(McorePackage.eINSTANCE, eClass);
        element.setName(name);
        element.setNameRu(nameRu);
        return element;
    }

    /** @return the platform type of the English or Russian name, or null */
    public static Type type(String name)
    {
        TypeItem type = BY_NAME.get(name.toLowerCase(Locale.ROOT));
        return type instanceof Type ? (Type)type : null;
    }

    /** @return the global context: the global properties and methods */
    public static ContextDef globalContext()
    {
        return GLOBAL_CONTEXT;
    }

    /**
     * The host's {@link IEObjectProvider.Registry}: every version has the same context.
     *
     * @return the provider of the types and type sets ({@code TypeItem}), of the global methods
     *     ({@code Method}) or properties ({@code Property}): the top objects of the class
     */
    public static IEObjectProvider provider(EClass eClass, Version version)
    {
        return PROVIDERS.computeIfAbsent(eClass, Provider::new);
    }

    /**
     * The objects of one class: their descriptions are named by the English name and keep the
     * Russian one as the user data {@code nameRu}.
     */
    private static final class Provider
        implements IEObjectProvider
    {
        private final List<IEObjectDescription> descriptions = new ArrayList<>();

        Provider(EClass eClass)
        {
            for (EObject object : TOP)
                if (eClass.isSuperTypeOf(object.eClass()))
                {
                    DuallyNamedElement element = (DuallyNamedElement)object;
                    descriptions.add(EObjectDescription.create(QualifiedName.create(element.getName()), element,
                        Map.of("nameRu", element.getNameRu()))); //$NON-NLS-1$
                }
        }

        @Override
        public Iterable<IEObjectDescription> getEObjectDescriptions(Predicate<IEObjectDescription> filter)
        {
            if (filter == null)
                return Collections.unmodifiableList(descriptions);
            List<IEObjectDescription> result = new ArrayList<>();
            for (IEObjectDescription description : descriptions)
                if (filter.test(description))
                    result.add(description);
            return result;
        }

        @Override
        public IEObjectDescription getEObjectDescription(String name)
        {
            for (IEObjectDescription description : descriptions)
                if (name.equalsIgnoreCase(description.getName().toString())
                    || name.equalsIgnoreCase(description.getUserData("nameRu"))) //$NON-NLS-1$
                    return description;
            return null;
        }

        @Override
        public EObject getProxy(String name)
        {
            IEObjectDescription description = getEObjectDescription(name);
            if (description == null)
                return null;
            EObject proxy = EcoreUtil.create(description.getEClass());
            ((InternalEObject)proxy).eSetProxyURI(description.getEObjectURI());
            return proxy;
        }
    }

    /**
     * The resource of the context: a root type's URI fragment segment is its English name, the
     * global context's is {@value Platform#GLOBAL}.
     */
    private static final class ContextResource
        extends ResourceImpl
    {
        ContextResource(URI uri)
        {
            super(uri);
        }

        @Override
        protected String getURIFragmentRootSegment(EObject eObject)
        {
            return eObject instanceof TypeItem ? ((TypeItem)eObject).getName() : GLOBAL;
        }

        @Override
        protected EObject getEObjectForURIFragmentRootSegment(String uriFragmentRootSegment)
        {
            if (GLOBAL.equals(uriFragmentRootSegment))
                return GLOBAL_CONTEXT;
            return BY_NAME.get(uriFragmentRootSegment.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * The package registered under the context's URI: EMF looks up a resource that no resource
     * set holds by the package of its URI, so proxies of the context resolve anywhere.
     */
    private static final class ContextPackage
        extends EPackageImpl
    {
        ContextPackage()
        {
            setName("context"); //$NON-NLS-1$
            setNsPrefix("context"); //$NON-NLS-1$
            setNsURI(CONTEXT_URI);
        }

        @Override
        public Resource eResource()
        {
            return RESOURCE;
        }
    }

    /**
     * Reads {@link Platform#CONTEXT} into the resource; references to types are set once every
     * type is read.
     */
    private static final class Reader
    {
        private final List<Runnable> references = new ArrayList<>();

        private Type type;

        private ContextDef context;

        ContextDef read()
        {
            ContextDef global = null;
            for (String line : CONTEXT)
            {
                String[] words = line.trim().split(" "); //$NON-NLS-1$
                switch (words[0])
                {
                case "type": //$NON-NLS-1$
                    type = create("Type", words[1], words[2]); //$NON-NLS-1$
                    context = null;
                    readType(words);
                    break;
                case "set": //$NON-NLS-1$
                    TypeSet set = create("TypeSet", words[1], words[2]); //$NON-NLS-1$
                    top(set);
                    references.add(() -> {
                        for (String name : words[3].split(",")) //$NON-NLS-1$
                            set.getTypes().add(known(name));
                    });
                    type = null;
                    break;
                case GLOBAL:
                    type = null;
                    context = Model.create(McorePackage.eINSTANCE, "ContextDef"); //$NON-NLS-1$
                    RESOURCE.getContents().add(context);
                    global = context;
                    break;
                case "new": //$NON-NLS-1$
                    Ctor ctor = Model.create(McorePackage.eINSTANCE, "Ctor"); //$NON-NLS-1$
                    readParams(words[1], ctor.getParams());
                    type.getCtors().add(ctor);
                    break;
                case "prop": //$NON-NLS-1$
                    readProperty(words);
                    break;
                case "func": //$NON-NLS-1$
                case "proc": //$NON-NLS-1$
                    readMethod(words);
                    break;
                case "event": //$NON-NLS-1$
                    Event event = named("Event", words[1]); //$NON-NLS-1$
                    readParamSets(words, event.getParamSet());
                    type.getEvents().add(event);
                    break;
                default:
                    throw new IllegalStateException("Not a line of the context: " + line); //$NON-NLS-1$
                }
            }
            references.forEach(Runnable::run);
            TOP.addAll(global.getProperties());
            TOP.addAll(global.getMethods());
            return global;
        }

        private void readType(String[] words)
        {
            top(type);
            for (int i = 3; i < words.length; i++)
            {
                String[] option = words[i].split("="); //$NON-NLS-1$
                Type current = type;
                switch (option[0])
                {
                case "iterable": //$NON-NLS-1$
                    Model.set(current, "iterable", true); //$NON-NLS-1$
                    break;
                case "indexed": //$NON-NLS-1$
                    Model.set(current, "indexAccessible", true); //$NON-NLS-1$
                    break;
                case "extends": //$NON-NLS-1$
                    context();
                    references.add(() -> current.setParentType(known(option[1])));
                    break;
                case "of": //$NON-NLS-1$
                    TypeContainerRef elements = Model.create(McorePackage.eINSTANCE, "TypeContainerRef"); //$NON-NLS-1$
                    Model.set(current, "collectionElementTypes", elements); //$NON-NLS-1$
                    references.add(() -> addTypes(elements, option[1]));
                    break;
                default:
                    throw new IllegalStateException("Not an option of a type: " + words[i]); //$NON-NLS-1$
                }
            }
        }

        private void readProperty(String[] words)
        {
            Property property = named("Property", words[1]); //$NON-NLS-1$
            Model.set(property, "readable", true); //$NON-NLS-1$
            Model.set(property, "writable", true); //$NON-NLS-1$
            for (int i = 2; i < words.length; i++)
            {
                if (words[i].startsWith(":")) //$NON-NLS-1$
                {
                    TypeContainerRef types = Model.create(McorePackage.eINSTANCE, "TypeContainerRef"); //$NON-NLS-1$
                    property.setTypeContainer(types);
                    String names = words[i].substring(1);
                    references.add(() -> addTypes(types, names));
                }
                else if (words[i].equals("ro")) //$NON-NLS-1$
                    property.setWritable(false);
                else if (words[i].equals("meta")) //$NON-NLS-1$
                    Model.set(property, "dependsOnMetadata", true); //$NON-NLS-1$
                else
                    Model.set(property, "environments", environments(words[i])); //$NON-NLS-1$
            }
            context().getProperties().add(property);
        }

        private void readMethod(String[] words)
        {
            Method method = named("Method", words[1]); //$NON-NLS-1$
            Model.set(method, "retVal", words[0].equals("func")); //$NON-NLS-1$ //$NON-NLS-2$
            for (String word : words)
            {
                if (word.startsWith(":")) //$NON-NLS-1$
                    references.add(() -> {
                        for (String name : word.substring(1).split("\\|")) //$NON-NLS-1$
                            Model.list(method, "retValTypes").add(known(name)); //$NON-NLS-1$
                    });
                else if (word.equals("deprecated")) //$NON-NLS-1$
                    Model.set(method, "deprecatedSince", Version.V8_3_18); //$NON-NLS-1$
            }
            readParamSets(words, method.getParamSet());
            if (words[words.length - 1].startsWith("@")) //$NON-NLS-1$
                Model.set(method, "environments", environments(words[words.length - 1])); //$NON-NLS-1$
            context().getMethods().add(method);
        }

        private void readParamSets(String[] words, List<ParamSet> sets)
        {
            for (int i = 2; i < words.length; i++)
                if (words[i].startsWith("(")) //$NON-NLS-1$
                {
                    ParamSet set = Model.create(McorePackage.eINSTANCE, "ParamSet"); //$NON-NLS-1$
                    Model.set(set, "minParams", readParams(words[i], set.getParams())); //$NON-NLS-1$
                    sets.add(set);
                }
        }

        /** @return the number of the required parameters */
        private int readParams(String list, List<Parameter> params)
        {
            int required = 0;
            String inner = list.substring(1, list.length() - 1);
            if (inner.isEmpty())
                return 0;
            for (String param : inner.split(",")) //$NON-NLS-1$
            {
                boolean optional = param.endsWith("?"); //$NON-NLS-1$
                params.add(named("Parameter", optional ? param.substring(0, param.length() - 1) : param)); //$NON-NLS-1$
                if (!optional)
                    required = params.size();
            }
            return required;
        }

        private ContextDef context()
        {
            if (context == null)
            {
                context = Model.create(McorePackage.eINSTANCE, "ContextDef"); //$NON-NLS-1$
                Model.set(type, "contextDef", context); //$NON-NLS-1$
            }
            return context;
        }

        private void top(TypeItem item)
        {
            RESOURCE.getContents().add(item);
            TOP.add(item);
            BY_NAME.put(item.getName().toLowerCase(Locale.ROOT), item);
            BY_NAME.put(item.getNameRu().toLowerCase(Locale.ROOT), item);
        }

        private static void addTypes(TypeContainerRef container, String names)
        {
            for (String name : names.split("\\|")) //$NON-NLS-1$
                container.getTypes().add(known(name));
        }

        private static Type known(String name)
        {
            Type type = type(name);
            if (type == null)
                throw new IllegalStateException("Not a type of the context: " + name); //$NON-NLS-1$
            return type;
        }

        private static Environments environments(String word)
        {
            switch (word)
            {
            case "@server": //$NON-NLS-1$
                return SERVER;
            case "@client": //$NON-NLS-1$
                return CLIENT;
            default:
                throw new IllegalStateException("Not an environment: " + word); //$NON-NLS-1$
            }
        }

        /** @return a new element named {@code English/Russian} */
        private static <T extends DuallyNamedElement> T named(String eClass, String names)
        {
            String[] both = names.split("/"); //$NON-NLS-1$
            return create(eClass, both[0], both[1]);
        }
    }
}
