/*
 * Callback for an asynchronous result: one success value or an error message.
 */
package com.calbenia.grumble.service;

public interface IResult<T> {
    void onSuccess(T result);
    void onError(String error);
}
