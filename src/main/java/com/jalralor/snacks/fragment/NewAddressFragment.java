package com.jalralor.snacks.fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * Adds a new address: the edit form started without an address, so it begins empty, offers no
 * delete, and saves through /user/address_add without an addressId.
 */
@EFragment
public class NewAddressFragment extends EditAddressFragment {

    /**
     * Runs after the inherited init, so this title replaces "编辑地址".
     */
    @AfterViews
    void initTitle() {
        setTitle("添加新地址");
    }
}
