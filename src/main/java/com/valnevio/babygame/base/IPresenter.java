/*
 * Declares the lifecycle hooks a presenter implements: resume, pause and destroy.
 */
package com.valnevio.babygame.base;

public interface IPresenter {
    void onResume();

    void onPause();

    void destroy();
}
