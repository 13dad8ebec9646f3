/*
 * Screens call detachView from onDestroy, before their own teardown.
 */
package cn.ixtatia.base.ui.base;

/**
 * A presenter lets go of its view when the screen closes.
 */
public interface BasePresenter {

    void detachView();
}
