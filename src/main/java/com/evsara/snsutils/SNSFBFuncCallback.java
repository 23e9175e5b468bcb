package com.evsara.snsutils;

/**
 * Completion of an asynchronous plugin call: a result and the data that goes with it.
 */
public interface SNSFBFuncCallback
{
    void onFuncCompleted(Object result, Object data);
}
