/*
 * Declares one callback that receives the Installation to delete.
 */
package com.garvovex.intellicenter2.presentation.connections;

import com.garvovex.intellicenter2.application.model.Installation;

public interface DeleteConnectionListener {

    void deleteConnection(Installation installation);
}
