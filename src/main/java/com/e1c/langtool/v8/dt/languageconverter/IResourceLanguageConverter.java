package com.e1c.langtool.v8.dt.languageconverter;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;

/**
 * Converts the resources of a model when a project's languages are converted: the texts of the
 * other languages move out of a resource into the translation storage.
 */
public interface IResourceLanguageConverter
{
    /** @return whether it converts the resources of the package's objects */
    boolean isSupported(EPackage ePackage);

    /** @return whether it needs a model transaction */
    boolean isNeedTransaction();

    /**
     * Converts the resource of the object: the texts of the languages other than the base one move
     * into the storage.
     */
    void process(IBmTransaction transaction, URI objectURI, String baseLangCode, Set<TranslateLanguage> languages,
        ITranslationStorageProvider.Storage storage, IProgressMonitor monitor);
}
