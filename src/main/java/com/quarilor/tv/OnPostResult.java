package com.quarilor.tv;

/**
 * Receives the reply of a JsonPost on the main thread.
 */
public interface OnPostResult {
    void onPostResult(String output, JsonPostParams jPostParams);
}
