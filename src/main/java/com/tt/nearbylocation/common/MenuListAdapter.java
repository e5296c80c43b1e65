package com.tt.nearbylocation.common;

import android.content.Context;

import com.tt.nearbylocation.home.ITypeClickListener;
import com.tt.nearbylocation.home.TypeGridAdapter;

/**
 * The left drawer's list: the same categories, icons and taps as the home grid.
 */
public class MenuListAdapter extends TypeGridAdapter {

    public MenuListAdapter(Context context, ITypeClickListener listener) {
        super(context, listener);
    }
}
