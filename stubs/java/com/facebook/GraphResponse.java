/* Stand-in for the Facebook SDK's GraphResponse: the answer to one Graph API request. */
package com.facebook;

import org.json.JSONObject;

/**
 * Paging requests are passed in; the Facebook SDK builds them from paging links.
 */
public class GraphResponse {
    public enum PagingDirection {
        NEXT,
        PREVIOUS
    }

    private final JSONObject jsonObject;
    private final GraphRequest nextRequest;
    private final GraphRequest previousRequest;

    GraphResponse(JSONObject jsonObject, GraphRequest nextRequest, GraphRequest previousRequest) {
        this.jsonObject = jsonObject;
        this.nextRequest = nextRequest;
        this.previousRequest = previousRequest;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        if (direction == PagingDirection.NEXT) {
            return nextRequest;
        }
        return previousRequest;
    }
}
