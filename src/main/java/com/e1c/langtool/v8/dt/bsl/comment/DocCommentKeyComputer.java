/*
 * Builds a hierarchical key for a node of a parsed documentation comment by walking up the chain
 * of DocCommentProcessor.Parent links passed with it. getFeatureKey picks an overload by the
 * node's runtime type. Each overload first recurses with the parent's current object and
 * grandparent link to get the owner's key, then appends its own segments, so keys grow outward
 * from the root. The root BslDocumentationComment yields SegmentFeatureKey.EMPTY, and a null
 * result means the node gets no key.
 */
package com.e1c.langtool.v8.dt.bsl.comment;

import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.Description;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.ParametersSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.ReturnSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.BslDocumentationComment.Section;
import com._1c.g5.v8.dt.bsl.documentation.comment.IDescriptionPart;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.FieldDefinition;
import com._1c.g5.v8.dt.bsl.documentation.comment.TypeSection.TypeDefinition;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.SegmentFeatureKey;
import com.e1c.langtool.common.StringUtils;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Вычисление уникального ключа по данным комментариев модуля.
 */
@Singleton
public class DocCommentKeyComputer 
{
	/**
	 * Only its first character is used, as the separator in split.
	 */
	private static final String delimiter = ".";
	
	/**
	 * True for objects of the six listed types or their subtypes; null or any other object gives
	 * false.
	 */
	public boolean isSupported(Object object)
	{
		if(object instanceof IDescriptionPart || 
		   object instanceof Description || 
		   object instanceof Section ||
		   object instanceof BslDocumentationComment ||
		   object instanceof FieldDefinition ||
		   object instanceof TypeDefinition)
		   return true;
		
		return false;
	}
	
	public FeatureKey getFeatureKey(DocCommentProcessor.Parent parent, Object obj)
	{
		// Checks run in order and an object matching several takes the first branch, so
		// ParametersSection, ReturnSection and TypeSection are tested before the generic Section;
		// an unmatched object gives null.
		if (obj instanceof BslDocumentationComment)
			return SegmentFeatureKey.EMPTY;
		else if (obj instanceof Description)
			return _computeFqn(parent, (Description)obj);
		else if (obj instanceof ParametersSection)
			return _computeFqn(parent, (ParametersSection)obj);
		else if (obj instanceof ReturnSection)
			return _computeFqn(parent, (ReturnSection)obj);
		else if (obj instanceof TypeSection)
			return _computeFqn(parent, (TypeSection)obj);
		else if (obj instanceof Section)
			return _computeFqn(parent, (Section)obj);
		else if (obj instanceof FieldDefinition)
			return _computeFqn(parent, (FieldDefinition)obj);
		else if (obj instanceof TypeDefinition)
			return _computeFqn(parent, (TypeDefinition)obj);
		else if (obj instanceof IDescriptionPart)
			return _computeFqn(parent, (IDescriptionPart)obj);		
		
		return null;
	}
	
	/**
	 * A description adds no segment: it shares its owner's key, or gets null without an owner.
	 */
	protected FeatureKey _computeFqn(DocCommentProcessor.Parent parent, Description obj)
	{
		if (parent == null || parent.getCurrent() == null)
			return null;
		else
			return getFeatureKey(parent.getParent(), parent.getCurrent());
	}
	
	/**
	 * Appends one "Param" segment to the owner's key.
	 */
	protected FeatureKey _computeFqn(DocCommentProcessor.Parent parent, ParametersSection obj)
	{
		if (parent == null || parent.getCurrent() == null)
			return null;
		else
			// TODO: Вместо literal параметры могут должны быть получены из Messages-контекста языка.
			return getFeatureKey(parent.getParent(), parent.getCurrent()).append(toFeatureKey("Param"));
	}
	
	/**
	 * Like the parameters case with a "Return" segment, but a null owner key stays null instead of
	 * being extended.
	 */
	protected FeatureKey _computeFqn(DocCommentProcessor.Parent parent, ReturnSection obj)
	{
		if (parent == null || parent.getCurrent() == null)
			return null;
		else
		{
			FeatureKey fqn = getFeatureKey(parent.getParent(), parent.getCurrent());
			if (fqn != null)
				// TODO: Вместо literal параметры могут должны быть получены из Messages-контекста языка.
				fqn = fqn.append(toFeatureKey("Return"));
			return fqn;
		}
	}

	/**
	 * A type section takes its owner's key unchanged unless it belongs to a field with two or more
	 * type sections.
	 */
	protected FeatureKey _computeFqn(DocCommentProcessor.Parent parent, TypeSection obj)
	{
		if (parent == null || parent.getCurrent() == null)
			return null;
		else
		{
			FeatureKey fqn = getFeatureKey(parent.getParent(), parent.getCurrent());
			if (fqn != null && parent.getCurrent() instanceof FieldDefinition)
			{
				FieldDefinition fieldDefinition = (FieldDefinition)parent.getCurrent();
				if (fieldDefinition.getTypeSections().size() > 1)
				{
					// Index by equals, e.g. the second of three type sections appends the segments
					// Type and 1, so sibling sections get distinct keys.
					int idx = fieldDefinition.getTypeSections().indexOf(obj);
					// TODO: Вместо literal параметры могут должны быть получены из Messages-контекста языка.
					fqn = fqn.append(toFeatureKey("Type")).append(toFeatureKey(String.valueOf(idx)));
				}
			}
			
			return fqn;
		}
	}
	
	/**
	 * A segment is added only directly under the comment root: "Example" or "CallOptions" when the
	 * section equals that root's section; any other section keeps its owner's key.
	 */
	protected FeatureKey _computeFqn(DocCommentProcessor.Parent parent, Section obj)
	{
		if (parent == null || parent.getCurrent() == null)
			return null;
		else
		{
			FeatureKey fqn = getFeatureKey(parent.getParent(), parent.getCurrent());
			if (fqn != null && parent.getCurrent() instanceof BslDocumentationComment)
			{
				BslDocumentationComment docComment = (BslDocumentationComment)parent.getCurrent();
				if (obj.equals(docComment.getExampleSection()))
					fqn = fqn.append(toFeatureKey("Example"));
				else if (obj.equals(docComment.getCallOptionsSection()))
					// TODO: Вместо literal параметры могут должны быть получены из Messages-контекста языка.
					fqn = fqn.append(toFeatureKey("CallOptions"));
			}
			
			return fqn;
		}
	}
	
	protected FeatureKey _computeFqn(DocCommentProcessor.Parent parent, IDescriptionPart obj)
	{
		// Для отдельных частей описания ключ не формируется.
		return null;
	}

	/**
	 * A null or blank name gives no key at all, not the owner's key.
	 */
	protected FeatureKey _computeFqn(DocCommentProcessor.Parent parent, FieldDefinition obj)
	{
		if (parent == null || parent.getCurrent() == null || StringUtils.isBlank(obj.getName()))
			return null;
		else
		{
			FeatureKey fqn = getFeatureKey(parent.getParent(), parent.getCurrent());
			if (fqn != null)
			{
				String value = obj.getName();
				// Surrounding quotes are stripped, e.g. "\"Sum\"" becomes Sum; the length check
				// keeps a lone quote character from counting as both ends.
				if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
					value = value.substring(1, value.length() - 1);
				// A name of just two quotes becomes empty, and the field then shares its owner's
				// key; a name with a dot becomes several segments.
				if (!StringUtils.isNullOrEmpty(value))
					fqn = fqn.append(toFeatureKey(value));
			}
			
			return fqn;
		}
	}
	
	protected FeatureKey _computeFqn(DocCommentProcessor.Parent parent, TypeSection.TypeDefinition obj)
	{
		if (parent == null || parent.getCurrent() == null)
			return null;
		else
			return getFeatureKey(parent.getParent(), parent.getCurrent());
	}
	
	/**
	 * When StringUtils.isNullOrEmpty accepts the path, null is returned instead of a key.
	 */
	protected FeatureKey toFeatureKey(String path)
	{
		FeatureKey fqn = null;
		if(!StringUtils.isNullOrEmpty(path))
		{
			List<String> segs = split(path);
			fqn = SegmentFeatureKey.create(segs);
		}
		
		return fqn;
	}
	
	/**
	 * Empty segments are counted in pendingEmpty and written only when a non-empty segment
	 * follows, so leading and inner empties survive and trailing ones vanish. Traces: "a..b" gives
	 * [a, "", b]; ".a" gives ["", a]; "a.." gives [a]; "" gives an empty list.
	 */
	protected static List<String> split(String path)
	{
        char splitter = delimiter.charAt(0);
        List<String> result = new ArrayList<>();
        int last = 0;
        int pendingEmpty = 0;
        for(int current = path.indexOf(splitter, last); current != -1; current = path.indexOf(splitter, last))
        {
            String substr = path.substring(last, current);
            if (substr.length() != 0)
            {
                // Пустые сегменты сохраняются, только если за ними следует непустой.
                for(; pendingEmpty > 0; pendingEmpty--)
                    result.add("");
                result.add(substr);
            }
            else
                pendingEmpty++;
            last = current + 1;
        }

        // Text after the last delimiter is added only when non-empty, preceded by any pending
        // empties.
        if (last != path.length())
        {
            for(; pendingEmpty > 0; pendingEmpty--)
                result.add("");
            result.add(path.substring(last));
        }
        
        return result;
    }		
	

}
