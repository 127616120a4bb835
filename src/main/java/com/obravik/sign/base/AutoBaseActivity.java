package com.obravik.sign.base;

import android.view.View;

/**
 * Base of the screens laid out against a design size (see AutoLayoutConifg).
 */
public class AutoBaseActivity extends BaseActivity {

    /**
     * Looks a view up in this screen's content; callers cast it to the type they expect.
     */
    public View findBaseViewById(int id) {
        return findViewById(id);
    }
}
