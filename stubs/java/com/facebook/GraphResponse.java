/*
 * Stand-in for the Facebook SDK's GraphResponse (com.facebook.GraphResponse): the answer of a Graph request, here
 * its JSON object. The Facebook SDK can't be had here.
 */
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
}
