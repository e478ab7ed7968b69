/*
 * Moves translatable text out of the NStr string literals of a BSL module into translation storage
 * and writes the rewritten module text back to its workspace file. The converter accepts only the
 * BSL model package, resolves the module from its platform URI, and walks its parse tree with a
 * cleanup visitor. The visitor queues text edits in one MultiTextEdit and fills a per-language map
 * of translations. The translations are stored first; the edits are then applied to a copy of the
 * module text, which is saved in the file's charset.
 */
package com.e1c.langtool.v8.dt.bsl.converter;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.v8.dt.bsl.cleaner.BslNStrCleanupVisitor;
import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;
import com.e1c.langtool.v8.dt.languageconverter.IResourceLanguageConverter;
import com.e1c.langtool.v8.dt.sync.EmfObjectProvider;
import com.e1c.langtool.v8.dt.xtext.XtextUtils;
import com.google.inject.Inject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.StringInputStream;

/**
 * Convert language for BSL modules
 * 
 */
public class BslLanguageConverter
	implements IResourceLanguageConverter
{

	@Inject
	private IResourceLookup	resourceLookup;

	@Inject
	private ITranslationFeatureKeyProvider translationKeyProvider;

	@Inject
	protected EmfObjectProvider emfObjectProvider;

	@Inject
	private IStringLiteralTypeComputer typeComputer;

	// -- Construction --

	public BslLanguageConverter()
	{
	}

	/**
	 * Only the BSL model package itself matches; equality is checked against its singleton
	 * instance.
	 */
	@Override
	public boolean isSupported(EPackage ePackage)
	{
		return BslPackage.eINSTANCE.equals(ePackage);
	}

	/**
	 * False because process reads and writes the file through the workspace and never uses the
	 * transaction it is passed.
	 */
	@Override
	public boolean isNeedTransaction()
	{
		return false;
	}

	/**
	 * Stores the translations the visitor moves out of the NStr literals, then writes the module
	 * back to its file after the visitor's edits, in the file's own charset.
	 * Returns without writing for non-platform URIs, for a file that cannot be resolved, and when
	 * the file's root object is not a Module.
	 */
	@Override
	public void process(IBmTransaction transaction, URI objectURI, String baseLangCode, Set<TranslateLanguage> languages,
		ITranslationStorageProvider.Storage storage, IProgressMonitor monitor)
	{		
		if( !objectURI.isPlatformResource()) 
			return;
		
		IFile currentFile = resourceLookup.getPlatformResource(objectURI);
		if (currentFile == null)
			return;
				
		monitor.subTask("Writing file " + currentFile.getProjectRelativePath()); //$NON-NLS-1$
		
		EObject object = emfObjectProvider.getObjectByFile(currentFile);
		Module module = (object instanceof Module) ? (Module)object : null;
		if( module == null)
			return;		

		// The document must start from exactly the parsed text, because the edits the visitor
		// queues refer to offsets in this node model.
		ICompositeNode rootNode =  NodeModelUtils.getNode(module);
		IDocument document = new Document(rootNode.getText());
		MultiTextEdit editor = new MultiTextEdit();
		// The visitor fills this map as it walks the tree, keyed first by language and then by
		// context key.
		Map<TranslateLanguage, Map<ContextTranslationKey, String>> translations = new HashMap<TranslateLanguage, Map<ContextTranslationKey,String>>();
		BslNStrCleanupVisitor visitor = new BslNStrCleanupVisitor(editor, currentFile, baseLangCode, languages, translations, translationKeyProvider, typeComputer);
		XtextUtils.walkParseTree(rootNode, visitor);
		// Translations are put into storage before the edits are applied, so they are stored even
		// if applying the edits or writing the file fails.
		translations.forEach((language, values) -> values
			.forEach((key, value) -> storage.putTranslation(key, language, value)));
	
		try
		{
			// Applies all queued edits in one pass against the original offsets; a failure is only
			// logged, and the document is still written below.
			editor.apply(document);
		} 
		catch (MalformedTreeException | BadLocationException e)
		{
			BslPlugin.logError(e);
		}
		
		try {
			
			// Encodes with the file's own charset so that non-ASCII module text survives the
			// rewrite.
			InputStream contents = new StringInputStream(document.get(), currentFile.getCharset());
			
			// Overwrites an existing file, or creates it if it is missing; both calls pass force
			// as true.
			if (currentFile.exists())
			{
				currentFile.setContents(contents, true, true, monitor);
			}
			else
			{
				currentFile.create(contents, true, monitor);
			}
			
		} catch (UnsupportedEncodingException | CoreException e)
		{
			BslPlugin.logError(e);
		}
	}
}
