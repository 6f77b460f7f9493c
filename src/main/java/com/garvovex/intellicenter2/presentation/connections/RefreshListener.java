/*
 * Lets a caller ask its host to reload its data.
 */
package com.garvovex.intellicenter2.presentation.connections;

public interface RefreshListener {
    void refreshData();
}
