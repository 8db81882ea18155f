/*
 * Callback that reports a clicked item view and its position.
 */
package com.garrimex.meitian.magnifierlib.callback;

import android.view.View;

public interface MaMTItemCallback {
    void onItemClick(View view, int position);
}
