/*
 * Contract for the collectors that TypedStringLiteralRegistry loads and filters by isSupport;
 * collect gathers values from a matching literal into the given collecting context.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com.e1c.langtool.v8.dt.collector.CollectingContext;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface TypedStringLiteralFeatureValueCollector
{
    boolean isSupport(StringLiteral literal, Collection<LiteralType> types);

    void collect(StringLiteral sl, CollectingContext context, IProgressMonitor monitor);

}
