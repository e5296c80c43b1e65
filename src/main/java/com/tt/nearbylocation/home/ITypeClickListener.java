/*
 * Receives the label of a tapped category; HomeActivity opens nearby listings.
 */
package com.tt.nearbylocation.home;

public interface ITypeClickListener {
    void onTypeClicked(String type);
}
