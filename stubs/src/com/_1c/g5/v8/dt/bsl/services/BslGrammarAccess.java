package com._1c.g5.v8.dt.bsl.services;

import com.google.inject.Singleton;

import org.eclipse.xtext.Alternatives;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.XtextFactory;

/**
 * Stand-in for the host IDE: the BSL grammar's rules that list its keywords and its built-in
 * functions, each as alternatives of keywords, an English keyword followed by its Russian one
 * (a keyword spelled alike in both languages stands once).
 */
@Singleton
public class BslGrammarAccess
{
    private static final String[] KEYWORDS = ("If Если Then Тогда ElsIf ИначеЕсли Else Иначе EndIf КонецЕсли For Для Each Каждого In Из To " //$NON-NLS-1$
        + "По While Пока Do Цикл EndDo КонецЦикла Procedure Процедура EndProcedure КонецПроцедуры " //$NON-NLS-1$
        + "Function Функция EndFunction КонецФункции Var Перем Val Знач Export Экспорт Return Возврат " //$NON-NLS-1$
        + "Continue Продолжить Break Прервать And И Or Или Not Не Try Попытка Except Исключение EndTry " //$NON-NLS-1$
        + "КонецПопытки Raise ВызватьИсключение New Новый Execute Выполнить Goto Перейти True Истина " //$NON-NLS-1$
        + "False Ложь Undefined Неопределено Null AddHandler ДобавитьОбработчик RemoveHandler " //$NON-NLS-1$
        + "УдалитьОбработчик Async Асинх Await Ждать Region Область EndRegion КонецОбласти").split(" "); //$NON-NLS-1$

    private static final String[] BUILTIN = ("StrLen СтрДлина TrimL СокрЛ TrimR СокрП TrimAll СокрЛП Left Лев Right Прав Mid Сред StrFind " //$NON-NLS-1$
        + "СтрНайти Upper ВРег Lower НРег Title ТРег Char Символ CharCode КодСимвола IsBlankString " //$NON-NLS-1$
        + "ПустаяСтрока StrReplace СтрЗаменить StrLineCount СтрЧислоСтрок StrGetLine СтрПолучитьСтроку " //$NON-NLS-1$
        + "StrOccurrenceCount СтрЧислоВхождений StrSplit СтрРазделить StrConcat СтрСоединить " //$NON-NLS-1$
        + "StrTemplate СтрШаблон Int Цел Round Окр Number Число String Строка Date Дата Boolean Булево " //$NON-NLS-1$
        + "Year Год Month Месяц Day День CurrentDate ТекущаяДата Format Формат NStr НСтр Type Тип " //$NON-NLS-1$
        + "TypeOf ТипЗнч ValueIsFilled ЗначениеЗаполнено Eval Вычислить ErrorInfo ИнформацияОбОшибке " //$NON-NLS-1$
        + "ErrorDescription ОписаниеОшибки Max Макс Min Мин ACos ASin ATan Cos Exp Log Log10 Pow Sin " //$NON-NLS-1$
        + "Sqrt Tan").split(" "); //$NON-NLS-1$

    private final ParserRule extName = rule("ExtName", KEYWORDS); //$NON-NLS-1$

    private final ParserRule builtin = rule("BUILTIN", BUILTIN); //$NON-NLS-1$

    public ParserRule getExtNameRule()
    {
        return extName;
    }

    public ParserRule getBUILTINRule()
    {
        return builtin;
    }

    /**
     * The stub builds each rule alone from the fixed word lists, so it belongs to no Grammar. The
     * generated Xtext grammar access, in contrast, returns rules of the grammar it loads, whose
     * container is that Grammar.
     */
    private static ParserRule rule(String name, String[] keywords)
    {
        ParserRule rule = XtextFactory.eINSTANCE.createParserRule();
        rule.setName(name);
        Alternatives alternatives = XtextFactory.eINSTANCE.createAlternatives();
        for (String value : keywords)
        {
            Keyword keyword = XtextFactory.eINSTANCE.createKeyword();
            keyword.setValue(value);
            alternatives.getElements().add(keyword);
        }
        rule.setAlternatives(alternatives);
        return rule;
    }
}
