/*
 * Pairs a game definition with a challenge parsed from the same JSON object, and also keeps a list
 * of results that starts empty and grows through addEntry.
 */
package com.wiyun.game.model.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResultBundle
{
    public static ResultBundle fromJson(JSONObject j)
    {
        ResultBundle rb = null;
        // The challenge is parsed only when a definition was found. fromJson returns null unless
        // both parsers return non-null.
        GameDefinition gd = GameDefinition.parseDefinitionLegacy(j);
        if (gd != null)
        {
            Challenge c = Challenge.parseFull(j);
            if (c != null)
            {
                rb = new ResultBundle();
                rb.setSummary(gd);
                rb.setDetails(c);
            }
        }
        return rb;
    }

    private GameDefinition summary;
    private Challenge details;

    private List entries = new ArrayList();

    public void setSummary(GameDefinition d)
    {
        this.summary = d;
    }

    public void setDetails(Challenge c)
    {
        this.details = c;
    }

    public void addEntry(ChallengeResult e)
    {
        entries.add(e);
    }
}
