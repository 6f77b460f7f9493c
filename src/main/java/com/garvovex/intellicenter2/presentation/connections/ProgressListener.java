/*
 * Lets a caller ask its host to show or hide progress.
 */
package com.garvovex.intellicenter2.presentation.connections;

public interface ProgressListener {

    void hideProgressBar();

    void showProgressBar();
}
