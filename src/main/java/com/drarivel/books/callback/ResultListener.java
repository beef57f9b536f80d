package com.drarivel.books.callback;

public interface ResultListener {

    void onResult(Object classz, String flag);

    void onMessage(String message);
}
