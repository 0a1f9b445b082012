/*
 * Reports a click on a view inside a list row, together with that row's position.
 */
package com.meltavex.sdk.callback;

import android.view.View;

public interface ButtonClickListener {
    void onButtonClick(View view, int position);
}
