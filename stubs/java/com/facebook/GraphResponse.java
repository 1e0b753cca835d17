// Stand-in for the Facebook SDK 4.x GraphResponse (the served SDK reaches only graph.facebook.com):
// the JSON body of a stand-in Graph answer, or null for an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + jsonObject + "}";
    }
}
