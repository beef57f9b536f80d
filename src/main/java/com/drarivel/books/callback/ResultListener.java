/*
 * Callback contract that reports either a tagged result object or a tagged failure.
 */
package com.drarivel.books.callback;

public interface ResultListener {

    void onResult(Object result, String tag);

    void onFailure(String tag);
}
