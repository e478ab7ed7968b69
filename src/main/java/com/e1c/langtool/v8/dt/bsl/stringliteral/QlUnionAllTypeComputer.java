/*
 * Recognises and validates literals of the "QL-Union-all" type, whose content holds only UNION ALL
 * keywords in English or Russian. Type detection and validation share the same check, so a literal
 * accepted as this type also passes validation. Any other statement line makes validate return an
 * error status with a localized message.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContentTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.TypeValidator;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.xtext.util.CancelIndicator;

public class QlUnionAllTypeComputer implements ContentTypeComputer, TypeValidator {

    @Override
    public int order()
    {
        return 8000;
    }
    
    @Override
    public IStatus validate(StringLiteral literal, List<String> content, CancelIndicator monitor) {
        if (!containsOnlyUnion(content))
            return new Status(IStatus.ERROR, "com.e1c.langtool.v8.dt.bsl", //$NON-NLS-1$
                Messages.QlUnionAllTypeComputer_Literal_contains_not_only_UNION_ALL_keyword);

        return Status.OK_STATUS;
    }

	@Override
	public String getSupportedType() {
		return "QL-Union-all"; //$NON-NLS-1$
	}

	@Override
	public boolean computeIsValidForSupportedType(@NonNull StringLiteral literal, @NonNull List<String> content,
			Collection<LiteralType> contextTypes) {
        return containsOnlyUnion(content);
	}

    private boolean containsOnlyUnion(List<String> content)
    {
        // Comment lines, blank lines and lone ";" lines are ignored. Every other trimmed line must
        // start with UNION ALL or ОБЪЕДИНИТЬ ВСЕ, and at least one such line must exist. For
        // example, "" then "UNION ALL" gives true. Only blank lines gives false, and "UNION" alone
        // gives false because it lacks ALL.
        boolean found = false;
        for (String line : content)
        {
            line = line.trim();
            if (line.startsWith("//") || line.isBlank() || line.equals(";")) //$NON-NLS-1$
            {
                continue;
            }
            if (line.startsWith("UNION ALL") || line.startsWith("ОБЪЕДИНИТЬ ВСЕ")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                found = true;
                continue;
            }
            return false;
        }
        return found;
    }

}
