package com.tencent.qgame;

/**
 * Js Engine Interface
 */
public interface IJavaScriptEngine
{
    void queue(Runnable task);
    /**
     * NetworkChangeTask passes a guarded script here and ignores the returned int.
     */
    int excuteScript(String script);
}
