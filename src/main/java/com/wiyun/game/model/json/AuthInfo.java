/*
 * Holds a type, a name and an auth method, copied from a JSON object by fromJson.
 */
package com.wiyun.game.model.json;

import org.json.JSONObject;

public class AuthInfo
{
    /**
     * Never rejects input: a missing key becomes an empty string, because optString defaults to ""
     * rather than null.
     */
    public static AuthInfo fromJson(JSONObject j)
    {
        AuthInfo ai = new AuthInfo();
        ai.setType(j.optString("type"));
        ai.setName(j.optString("name"));
        ai.setAuthMethod(j.optString("auth_method"));
        return ai;
    }

    private String type;
    private String name;
    private String authMethod;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setAuthMethod(String authMethod)
    {
        this.authMethod = authMethod;
    }
}
