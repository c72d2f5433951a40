/*
 * Callback for platform actions: carries a request id, and reports completion with a data map, an
 * error, or a cancellation.
 */
package meltavex.utils.sdk;

import java.util.HashMap;

import meltavex.utils.sdk.platform.Platform;

public interface ISDKResponseListener {
    void setRequestId(int requestId);
    void onComplete(Platform platform, int action, HashMap<String, Object> data);
    void onError(Platform platform, int action, Throwable throwable);
    void onCancel(Platform platform, int action);
}
