/*
 * Registers the Non-NLS literal type with order 80 as a context type computer and validator.
 * validate returns OK for any content. computeIsValidForSupportedType returns false for any
 * literal, content and environments.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.ContextTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.TypeValidator;
import com._1c.g5.v8.dt.mcore.util.Environments;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.xtext.util.CancelIndicator;

public class ConstTypeComputer implements ContextTypeComputer, TypeValidator {

    public int order() {
        return 80;
    }

    public IStatus validate(StringLiteral literal, List<String> content, CancelIndicator monitor) {
        return Status.OK_STATUS;
    }

    public String getSupportedType() {
        return "Non-NLS";
    }

    @Override
    public boolean computeIsValidForSupportedType(@NonNull StringLiteral literal, @NonNull List<String> content,
            Environments envs) {
        return false;
    }

}
