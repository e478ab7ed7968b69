package com._1c.g5.v8.dt.bsl.model;

import host.Model;
import org.eclipse.emf.common.util.EList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE: StringLiteral of the BSL language model.
 */
public interface StringLiteral
    extends Literal
{
    default EList<String> getLines()
    {
        return Model.get(this, "lines"); //$NON-NLS-1$
    }

    /**
     * @param raw whether inner quotes stay doubled, as they are written
     * @return the lines of the literal's content: without the quotes, the leading {@code |} of a
     *     continuation line and, unless raw, the doubling of inner quotes
     */
    default List<String> lines(boolean raw)
    {
        List<String> lines = new ArrayList<>();
        for (String line : getLines())
        {
            StringBuilder content = new StringBuilder();
            String text = line.strip();
            for (int i = 1; i < text.length(); i++)
            {
                if (text.charAt(i) == '"')
                {
                    if (i + 1 >= text.length() || text.charAt(i + 1) != '"')
                        break;
                    if (!raw)
                        i++;
                    else
                        content.append(text.charAt(i++));
                }
                content.append(text.charAt(i));
            }
            lines.add(content.toString());
        }
        return lines;
    }

    /** The host's implementation. */
    class Impl
        extends Model.Obj
        implements StringLiteral
    {
    }
}
