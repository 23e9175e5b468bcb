// Stand-in for Vungle's InitCallback: the outcome of starting the SDK.
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
