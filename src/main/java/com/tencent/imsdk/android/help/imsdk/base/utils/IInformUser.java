package com.tencent.imsdk.android.help.imsdk.base.utils;

/**
 * Answer of a help-centre send: the bean the manager built on success, or null on failure.
 */
public interface IInformUser {
    void informUser(Object bean);
}
