/*
 * Holds one project's settings for collecting code context around NStr strings. read fills the
 * three fields from a preferences node and the getters return them. Each setter updates its field,
 * then writes that one value to the project-scope node "collectorProperties" and flushes it. Until
 * read is called, the fields keep Java defaults (false, 0, 0), so read should run first.
 */
package com.e1c.langtool.v8.dt.bsl;

import com.e1c.langtool.v8.dt.internal.bsl.BslPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Converter preferences per project.
 *
 */
public class CollectorProperties
{
	public static final String COLLECT_NSTR_CODE_CONTEXT = "collectNstrCodeContext";
	public static final String COLLECT_NSTR_CODE_CONTEXT_LINES_BEFORE = "collectNstrCodeContextLinesBefore";
	public static final String COLLECT_NSTR_CODE_CONTEXT_LINES_AFTER = "collectNstrCodeContextLinesAfter";

	private final IProject project;

	private boolean collectNstrCodeContext;
	private int collectNstrCodeContextLinesBefore;
	private int collectNstrCodeContextLinesAfter;

	/**
	 * Instantiates a new converter preferences per project.
	 * @param project Related project.
	 */
	public CollectorProperties(IProject project)
	{
		this.project = project;
	}

	public boolean collectNstrCodeContext()
	{
		return collectNstrCodeContext;
	}

	public int collectNstrCodeContextLinesBefore()
	{
		return collectNstrCodeContextLinesBefore;
	}

	public int collectNstrCodeContextLinesAfter()
	{
		return collectNstrCodeContextLinesAfter;
	}

	public void setCollectNstrCodeContext(boolean value)
	{
		// An equal value returns at once and nothing is written. Before read runs, setting false
		// or 0 therefore stores nothing.
		if (collectNstrCodeContext == value)
		{
			return;
		}

		// The field is set before the store is reached, so the early returns below still leave the
		// new value in this object.
		collectNstrCodeContext = value;

		ProjectScope scope = new ProjectScope(project);
		IEclipsePreferences rootNode = scope.getNode("com.e1c.langtool.v8.dt.bsl");
		if (rootNode == null)
		{
			return;
		}

		// Preferences.node creates the child node if it is absent. The values are written into it
		// under the key constants above.
		Preferences prefTranslate = rootNode.node("collectorProperties");
		if (prefTranslate == null)
		{
			return;
		}
		prefTranslate.putBoolean(COLLECT_NSTR_CODE_CONTEXT, value);
		try
		{
			// A failed flush is logged; the value then stays set in this object only.
			prefTranslate.flush();
		}
		catch (BackingStoreException e)
		{
			BslPlugin.log(BslPlugin.createErrorStatus("Error while saving collector properties.", e));
		}
	}

	public void setCollectNstrCodeContextLinesBefore(int value)
	{
		if (collectNstrCodeContextLinesBefore == value)
		{
			return;
		}

		collectNstrCodeContextLinesBefore = value;

		ProjectScope scope = new ProjectScope(project);
		IEclipsePreferences rootNode = scope.getNode("com.e1c.langtool.v8.dt.bsl");
		if (rootNode == null)
		{
			return;
		}

		Preferences prefTranslate = rootNode.node("collectorProperties");
		if (prefTranslate == null)
		{
			return;
		}
		prefTranslate.putInt(COLLECT_NSTR_CODE_CONTEXT_LINES_BEFORE, value);
		try
		{
			// The flush is handled the same way as in setCollectNstrCodeContext.
			// setCollectNstrCodeContextLinesAfter follows the same pattern with its own key.
			prefTranslate.flush();
		}
		catch (BackingStoreException e)
		{
			BslPlugin.log(BslPlugin.createErrorStatus("Error while saving collector properties.", e));
		}
	}

	public void setCollectNstrCodeContextLinesAfter(int value)
	{
		if (collectNstrCodeContextLinesAfter == value)
		{
			return;
		}

		collectNstrCodeContextLinesAfter = value;

		ProjectScope scope = new ProjectScope(project);
		IEclipsePreferences rootNode = scope.getNode("com.e1c.langtool.v8.dt.bsl");
		if (rootNode == null)
		{
			return;
		}

		Preferences prefTranslate = rootNode.node("collectorProperties");
		if (prefTranslate == null)
		{
			return;
		}
		prefTranslate.putInt(COLLECT_NSTR_CODE_CONTEXT_LINES_AFTER, value);
		try
		{
			prefTranslate.flush();
		}
		catch (BackingStoreException e)
		{
			BslPlugin.log(BslPlugin.createErrorStatus("Error while saving collector properties.", e));
		}
	}

	/**
	 * Reads the keys that the setters write. Missing keys fall back to these defaults: context
	 * collection off, 2 lines before and 1 line after.
	 */
	public void read(Preferences preferences)
	{
		collectNstrCodeContext = preferences.getBoolean(COLLECT_NSTR_CODE_CONTEXT, false);
		collectNstrCodeContextLinesBefore = preferences.getInt(COLLECT_NSTR_CODE_CONTEXT_LINES_BEFORE, 2);
		collectNstrCodeContextLinesAfter = preferences.getInt(COLLECT_NSTR_CODE_CONTEXT_LINES_AFTER, 1);
	}
}
