/*
 * Walks the tree of a parsed documentation comment depth-first, handing each recognised node to
 * the abstract doProcess before its children. The walk starts at rootObject with a null parent;
 * each node with children wraps itself in a new Parent linked to the enclosing one, so doProcess
 * receives the node's chain of ancestors, the shape DocCommentKeyComputer.getFeatureKey takes.
 * process starts the walk and keeps the monitor, so cancellation, checked before each node and
 * each collection element, can stop it early.
 */
package com.e1c.langtool.v8.dt.bsl.comment;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.Description;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.ParametersSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.ReturnSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.Section;
import com._1c.g5.v8.dt.bsl.documentation.comment.IDescriptionPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.LinkPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TagPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TextPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.FieldDefinition;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.LinkContainsTypeDefinition;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.TypeDefinition;
import com.e1c.langtool.IBasicProcessor;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Обработчик комментариев модуля.
 */
public abstract class DocCommentProcessor implements IBasicProcessor
{
	/**
	 * Starting node; dispatched by runtime type, so null or an object of no handled type produces
	 * no doProcess calls.
	 */
	protected final Object rootObject;
	
	/**
	 * Set by each call to process and read by isCanceled during the walk; null until process runs.
	 */
	protected IProgressMonitor monitor;
	
	public DocCommentProcessor(Object rootObject)
	{
		this.rootObject = rootObject;
	}
	
	/**
	 * Without a monitor the walk can never be canceled.
	 */
	public boolean isCanceled()
	{
		return monitor == null ? false : monitor.isCanceled();
	}
	
	/**
	 * One unit of work, marked done after the walk, also when cancellation cut it short.
	 */
	@Override
	public void process(IProgressMonitor monitor)
	{
		this.monitor = monitor;
		SubMonitor m = SubMonitor.convert(monitor, 1);
		
		// Корневой элемент (без родителя).
		doProcessInternal(null, rootObject);		

		m.done();
	}	
	
	/**
	 * Called for each visited node before its children. classOf is not always the runtime class: a
	 * TypeSection is reported as Section and a LinkContainsTypeDefinition as TypeDefinition.
	 */
	protected abstract <T> void doProcess(Parent parent, T object, Class<T> classOf);
	
	// === INTERNAL ===
	
	private void doProcessInternal(Parent parent, Object object)
	{
		// Once canceled, this node and everything below it are skipped, not deferred.
		if(isCanceled())
			return;
		
		// The first matching check wins, so LinkContainsTypeDefinition precedes TypeDefinition,
		// and the specific section and part types precede Section and IDescriptionPart; objects
		// matching no check are ignored.
		if(object instanceof BslDocumentationComment)
			doProcessInternal(parent, (BslDocumentationComment)object);
		else if(object instanceof Description)
			doProcessInternal(parent, (Description)object);
		else if(object instanceof LinkPart)
			doProcessInternal(parent, (LinkPart)object);
		else if(object instanceof TextPart)
			doProcessInternal(parent, (TextPart)object);
		else if(object instanceof TagPart)
			doProcessInternal(parent, (TagPart)object);
		else if(object instanceof TypeSection)
			doProcessInternal(parent, (TypeSection)object);
		else if(object instanceof FieldDefinition)
			doProcessInternal(parent, (FieldDefinition)object);
		else if(object instanceof LinkContainsTypeDefinition)
			doProcessInternal(parent, (LinkContainsTypeDefinition)object);
		else if(object instanceof TypeDefinition)
			doProcessInternal(parent, (TypeDefinition)object);
		else if(object instanceof ParametersSection)
			doProcessInternal(parent, (ParametersSection)object);
		else if(object instanceof ReturnSection)
			doProcessInternal(parent, (ReturnSection)object);
		else if(object instanceof Section)
			doProcessInternal(parent, (Section)object);
		else if(object instanceof IDescriptionPart)
			doProcessInternal(parent, (IDescriptionPart)object);
	}
	
	/**
	 * Elements are visited in iteration order under the same parent; null elements fall through
	 * the type dispatch unhandled.
	 */
	private void doProcessInternal(Parent parent, Collection<? extends Object> objects)
	{
		for(Object obj : objects)
		{
			if(isCanceled())
				return;
			
			doProcessInternal(parent, obj);
		}
	}		
	
	private void doProcessInternal(Parent parent, BslDocumentationComment obj)
	{		
		if(obj == null)
			return;
		
		// Reported before any child; a missing section below is skipped by its overload's own null
		// check.
		doProcess(parent, obj, BslDocumentationComment.class);
		
		// Children get this link, so getParent() on it returns the caller's chain and keys can be
		// rebuilt out to the root.
		Parent curParent = new Parent(parent, obj);
		
		// Сначала описание
		doProcessInternal(curParent, obj.getDescription());
		// Далее варианты вызова
		doProcessInternal(curParent, obj.getCallOptionsSection());
		// Далее пример кода
		doProcessInternal(curParent, obj.getExampleSection());
		// Далее параметры процедуры
		doProcessInternal(curParent, obj.getParametersSection());
		// Далее возвращаемые значения
		doProcessInternal(curParent, obj.getReturnSection());
	}

	private void doProcessInternal(Parent parent, Description obj)
	{
		if(obj == null)
			return;
		
		doProcess(parent, obj, Description.class);		
		
		Parent curParent = new Parent(parent, obj);
		
		// Each description part is visited as a child of the Description node.
		doProcessInternal(curParent, obj.getParts());
	}

	private void doProcessInternal(Parent parent, LinkPart obj)
	{
		if(obj == null)
			return;
		
		doProcess(parent, obj, LinkPart.class);		
	}
	
	private void doProcessInternal(Parent parent, TextPart obj)
	{
		if(obj == null)
			return;
		
		doProcess(parent, obj, TextPart.class);		
	}
	
	private void doProcessInternal(Parent parent, TagPart obj)
	{
		if(obj == null)
			return;
		
		doProcess(parent, obj, TagPart.class);		
	}
	
	private void doProcessInternal(Parent parent, Section obj)
	{
		if(obj == null)
			return;
		
		doProcess(parent, obj, Section.class);
		
		Parent curParent = new Parent(parent, obj);
		
		doProcessInternal(curParent, obj.getDescription());
	}	
	
	private void doProcessInternal(Parent parent, ParametersSection obj)
	{
		if (obj == null)
			return;
		
		doProcess(parent, obj, ParametersSection.class);		
		
		Parent curParent = new Parent(parent, obj);		
		doProcessInternal(curParent, obj.getDescription());
		// Parameter definitions come after the section's description, both under this section.
		doProcessInternal(curParent, obj.getParameterDefinitions());
	}
	
	private void doProcessInternal(Parent parent, ReturnSection obj)
	{
		if (obj == null)
			return;
		
		doProcess(parent, obj, ReturnSection.class);
		
		Parent curParent = new Parent(parent, obj);		
		doProcessInternal(curParent, obj.getDescription());
		doProcessInternal(curParent, obj.getReturnTypes());
	} 

	private void doProcessInternal(Parent parent, TypeSection obj)
	{
		if (obj == null)
			return;
		
		// Reported as Section.class, so a doProcess branching on classOf treats it as a generic
		// section; its Parent link below still holds the TypeSection object.
		doProcess(parent, obj, Section.class);
		
		Parent curParent = new Parent(parent, obj);		
		doProcessInternal(curParent, obj.getDescription());
		doProcessInternal(curParent, obj.getTypeDefinitions());
	}
	
	private void doProcessInternal(Parent parent, FieldDefinition obj)
	{
		if (obj == null)
			return;
		
		doProcess(parent, obj, FieldDefinition.class);		
		
		Parent curParent = new Parent(parent, obj);
		doProcessInternal(curParent, obj.getDescription());
		// The type sections' type definitions are visited in turn, so recursion depth follows the
		// comment's nesting.
		doProcessInternal(curParent, obj.getTypeSections());
	}
	
	private void doProcessInternal(Parent parent, TypeDefinition obj)
	{
		if(obj == null)
			return;
		
		doProcess(parent, obj, TypeDefinition.class);		
		
		Parent curParent = new Parent(parent, obj);
		doProcessInternal(curParent, obj.getContainTypes());
		// Contained types are visited before the field-definition extension.
		doProcessInternal(curParent, obj.getFieldDefinitionExtension());				
	}
	
	private void doProcessInternal(Parent parent, LinkContainsTypeDefinition obj)
	{
		if(obj == null)
			return;
		
		// Reported with TypeDefinition.class; unlike a plain TypeDefinition, only its link is
		// visited as a child.
		doProcess(parent, obj, TypeDefinition.class);		
		
		Parent curParent = new Parent(parent, obj);
		doProcessInternal(curParent, obj.getLink());		
	}
	
	private void doProcessInternal(Parent parent, IDescriptionPart obj)
	{
		if(obj == null)
			return;
		
		doProcess(parent, obj, IDescriptionPart.class);		
	}
	
	// === TYPES ===
	
	public static class Parent
	{
		/**
		 * Enclosing link, null at the outermost level.
		 */
		private final Parent parent;
		/**
		 * Node owning the children that receive this link: doProcess gets the Parent of a node's
		 * owner, not of the node itself.
		 */
		private final Object current;
		
		public Parent(Parent parent, Object current) 
		{
			this.parent = parent;
			this.current = current;
		}		

		public Parent getParent()
		{
			return parent;
		}
		
		public Object getCurrent()
		{
			return current;
		}
	}
}
