package com.evsara.snsutils;

/**
 * A plugin reached by name through SNSConfigManager.getPlugin / callPluginMethod.
 */
public interface SNSPluginInterface
{
    Object callObjectMethod(String methodName, Object... params);
}
