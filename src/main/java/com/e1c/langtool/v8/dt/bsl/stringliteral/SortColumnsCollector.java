/*
 * Collects column names from string literals typed "Sort-Columns", which list columns separated by
 * commas, each optionally followed by a sort direction. getKeys parses the list into column names.
 * isKeyComputed delegates to the parent without the sibling keys. createFeatureValue stores each
 * column under a "Column" segment with a "Key" suffix.
 */
package com.e1c.langtool.v8.dt.bsl.stringliteral;

import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.KeyTypeComputer;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.LiteralType;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.bsl.translator.ContextDefCache;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;

public class SortColumnsCollector extends KeysCollector
{

    public static final String FQN_COLUMN = "Column";
    public static final String ASC = "Asc";
    public static final String DESC = "Desc";
    public static final String ASC_RU = "Возр";
    public static final String DESC_RU = "Убыв";
    /**
     * Directions are stored lower-cased, and the token being checked is lower-cased too, so a
     * direction matches in any letter case.
     */
    public static final Set<String> DIRECTION_KEYS = ImmutableSet.<String> builder()
            .add(ASC.toLowerCase())
            .add(ASC_RU.toLowerCase())
            .add(DESC.toLowerCase())
            .add(DESC_RU.toLowerCase()).build();
            

    @Override
    public boolean isSupport(StringLiteral literal, Collection<LiteralType> stringLiteralTypes)
    {
        return typeComputer.containsAnyType(stringLiteralTypes, "Sort-Columns");
    }

    @Override
    protected List<String> getKeys(StringLiteral literal, boolean validKeysOnly)
    {
        // The lines are joined with no separator, so a list split across lines is parsed as one
        // string.
        List<String> lines = literal.lines(true);
        // For "Name, Date desc" the split gives "Name" and " Date desc", which yield the keys Name
        // and Date. String.split drops trailing empty strings, so "Name," gives one column.
        List<String> columns = Arrays.asList(String.join("", lines).split(","));
        List<String> keyList = new ArrayList<>();
        for (String col : columns)
        {
            // Columns are split on single spaces: "Date Desc" gives two tokens, but "Date  Desc"
            // with two spaces gives three and fails.
            String[] sort = col.trim().split(" ");
            String key = null;
            if (sort.length == 1)
            {
                key = sort[0].trim();
            }
            else if (sort.length == 2
                    && DIRECTION_KEYS.contains(sort[1].trim().toLowerCase()))
            {
                key = sort[0].trim();
            }
            else
            {
                // One malformed column, such as "Date Up" or three tokens, discards the whole
                // list, not just that column.
                return Collections.emptyList();
            }
            // With validKeysOnly, parsed names that KeyTypeComputer.isKey rejects are left out
            // while the rest are kept.
            if (!validKeysOnly || KeyTypeComputer.isKey(key))
            {
                keyList.add(key);
            }
        }
        return keyList;
    }

    @Override
    protected boolean isKeyComputed(StringLiteral literal, String key, List<String> keysList,
            ContextDefCache contextDefCache, Environments actualEnvs, boolean isTranslatedToRussian)
    {
        // The base check receives an empty key list instead of keysList, so the literal's other
        // columns take no part in it.
        return super.isKeyComputed(literal, key, Collections.emptyList(), contextDefCache, actualEnvs, isTranslatedToRussian);
    }

    @Override
    protected FeatureValue createFeatureValue(StringLiteral literal, FeatureKey literalFeatureKey, IFile file,
            String key, boolean isKeyComputed)
    {
        // Drops the literal's last key segment and appends "Column", the key and "Key": key Date
        // gives [..., Column, Date, Key].
        return new PersistableFeatureValue(file, literalFeatureKey.skipLast(1).append(FQN_COLUMN).append(key).append("Key"),
                BslFeatureSettings.Literals.STRING_LITERAL__KEY, key, isKeyComputed);
    }

}
