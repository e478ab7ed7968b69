package com._1c.g5.v8.dt.rights.model.util;

/**
 * Stand-in for the host IDE: the names of the platform's access rights, in English and Russian.
 */
public enum RightName
{
    READ("Read", "Чтение"), //$NON-NLS-1$ //$NON-NLS-2$
    INSERT("Insert", "Добавление"), //$NON-NLS-1$ //$NON-NLS-2$
    UPDATE("Update", "Изменение"), //$NON-NLS-1$ //$NON-NLS-2$
    DELETE("Delete", "Удаление"), //$NON-NLS-1$ //$NON-NLS-2$
    POSTING("Posting", "Проведение"), //$NON-NLS-1$ //$NON-NLS-2$
    UNDO_POSTING("UndoPosting", "ОтменаПроведения"), //$NON-NLS-1$ //$NON-NLS-2$
    VIEW("View", "Просмотр"), //$NON-NLS-1$ //$NON-NLS-2$
    EDIT("Edit", "Редактирование"), //$NON-NLS-1$ //$NON-NLS-2$
    INTERACTIVE_INSERT("InteractiveInsert", "ИнтерактивноеДобавление"), //$NON-NLS-1$ //$NON-NLS-2$
    INTERACTIVE_DELETE("InteractiveDelete", "ИнтерактивноеУдаление"), //$NON-NLS-1$ //$NON-NLS-2$
    INPUT_BY_STRING("InputByString", "ВводПоСтроке"), //$NON-NLS-1$ //$NON-NLS-2$
    USE("Use", "Использование"), //$NON-NLS-1$ //$NON-NLS-2$
    ADMINISTRATION("Administration", "Администрирование"), //$NON-NLS-1$ //$NON-NLS-2$
    DATA_ADMINISTRATION("DataAdministration", "АдминистрированиеДанных"); //$NON-NLS-1$ //$NON-NLS-2$

    private final String name;

    private final String nameRu;

    RightName(String name, String nameRu)
    {
        this.name = name;
        this.nameRu = nameRu;
    }

    public String getName()
    {
        return name;
    }

    public String getNameRu()
    {
        return nameRu;
    }
}
