/*
 * Callback that receives a clicked entity and its list position.
 */
package com.garvovex.intellicenter2.presentation.view;

import com.garvovex.intellicenter2.data.model.Entity;

public interface OnPumpItemClickListener {
    void onItemClicked(Entity entity, int position);
}
