/*
 * Lists the user's saved addresses as rows in one group widget, either to manage them or, when
 * isSelectAddress is set, to pick one. View setup sets the title and an add-address menu item.
 * getAddressList then fetches the list from AddressManager on a background thread and passes it to
 * showAddressInfo on the UI thread, which rebuilds the rows. An AddressAddEvent starts this
 * fetch-and-rebuild path again.
 */
package com.jalralor.snacks.fragment;

import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.snacks.event.AddressAddEvent;
import com.jalralor.snacks.event.BaseEvent;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.AddressView;
import com.jalralor.widget.GroupWidget;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

@EFragment
public class AddressListFragment extends BaseWidgetFragment {

    @Bean
    AddressManager mAddressManager;

    @FragmentArg
    boolean isSelectAddress;

    GroupWidget groupWidget;

    @AfterViews
    void init() {
        // The two modes differ only in this title and in the row tap handler added in
        // showAddressInfo.
        if (isSelectAddress) {
            setTitle("地址选择");
        } else {
            setTitle("地址管理");
        }
        addMenuItem("添加新地址", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                NewAddressFragment_.builder().build().showAsActivity();
                return false;
            }
        });
        createView();
    }


    void createView() {
        getAddressList();
    }

    @Background
    protected void getAddressList() {
        try {
            // The dialog is dismissed in finally, so it closes on success or failure; on failure
            // ExceptionUtils handles the error and no rows are rebuilt.
            showLoadingDialog();
            List<AddressInfo> list = mAddressManager.getmAddressList();
            showAddressInfo(list);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }

    @UiThread
    protected void showAddressInfo(List<AddressInfo> mAddressInfo) {
        // A null result is treated like an empty one, so both open the new-address page and leave
        // the group empty.
        if (mAddressInfo==null)
            mAddressInfo = new ArrayList<>();
        if (mAddressInfo.size() == 0) {
            // No address yet: open the new-address page after a short delay
            Handler handler = new Handler();
            // The Handler is created on the UI thread here, so the runnable delayed by 500 ms also
            // runs there.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewAddressFragment_.builder().build().showAsActivity(AddressListFragment.this);
                }
            },500);
        }
        // Each rebuild empties the previous group's rows before a new group is created and
        // appended, so a reload does not show rows twice.
        if (groupWidget != null)
            groupWidget.removeAllViews();
        groupWidget = new GroupWidget(App.get());
        addWidget(groupWidget);
        for (int i = 0; i < mAddressInfo.size(); i++) {
            final AddressView view = AddressView.build(App.get())
                    .hasEdit(true)
                    .putData(mAddressInfo.get(i));
            view.setmLisner(new AddressView.OnEditClick() {
                @Override
                public void onEditClicked() {
                    EditAddressFragment_.builder()
                            .addressinfo(view.getInfo())
                            .build().showAsActivity(AddressListFragment.this);
                }

            });
            // In select mode a row tap saves that address as the default and closes the page; in
            // manage mode rows react only to their edit action.
            if (isSelectAddress) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AddressInfo info = view.getInfo();
                        mAddressManager.saveDefaultAddress(info);
                        finish();
                    }
                });
            }
            groupWidget.addWidget(view);
        }
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof AddressAddEvent) {
            // The manager's list is cleared before it is fetched again.
            mAddressManager.clearAddressList();
            getAddressList();
        }
    }

}
