/*
 * Form for creating or editing a delivery address from three inputs: an address with its map
 * point, a name, and a verified mobile number. The address comes back from MapFragment as a
 * CompleteAdressEvent, and the mobile comes back from ValidatePhoneFragment as a
 * BindAddressMobileChangeEvent. Saving validates the form, builds a fresh AddressInfo from the
 * widgets, the current city and the point, and sends it with addAddressRemote on a background
 * thread. Deleting asks for confirmation, clears the stored default if this address is it, and
 * then deletes remotely. AddressAddEvent is posted after a save attempt and after a successful
 * delete.
 */
package com.jalralor.snacks.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.amap.api.services.core.LatLonPoint;
import com.jalralor.libs.view.checkedit.NotEmptyValidator;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.snacks.entity.ValidateInfo;
import com.jalralor.snacks.event.AddressAddEvent;
import com.jalralor.snacks.event.BaseEvent;
import com.jalralor.snacks.event.BindAddressMobileChangeEvent;
import com.jalralor.snacks.event.CompleteAdressEvent;
import com.jalralor.snacks.manager.AddressManager;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.widget.ButtonWidget;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.InputWidget;
import com.jalralor.widget.TitleTextWidget;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

@EFragment
public class EditAddressFragment extends BaseWidgetFragment {
    private TitleTextWidget mInputWidget;// 一段文字
    private InputWidget nameWidget;
    private TitleTextWidget mobibleWidget;
    private ButtonWidget mDeleteWidget;// 删除widget
    @FragmentArg
    AddressInfo addressinfo;
    @Bean
    AddressManager mAddressManager;
    @Bean
    CityManager mCityManager;
    @Bean
    UserManager mUserManager;
    @AfterViews
    void init() {
        setTitle("编辑地址");
        addMenuItem("保存", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                checkAddress();
                return false;
            }
        });
        createView();
    }
    /**
     * Map point of the address. It is null for a new address until a place is picked, and saving
     * is refused while it is null.
     */
    LatLonPoint point;

    void createView() {
        // Re-read from the arguments under the key "addressinfo", which overrides the injected
        // value.
        addressinfo = (AddressInfo)getArguments().getSerializable("addressinfo");
        // A new address (NewAddressFragment) comes without one: the form starts empty, with no
        // point and no addressId, and has no delete button.
        boolean isNew = addressinfo == null;
        if (isNew)
            addressinfo = new AddressInfo();
        // Built as (geoLat, geoLng), the same order checkAddress reads back with getLatitude and
        // getLongitude.
        point = isNew ? null : new LatLonPoint(addressinfo.geoLat, addressinfo.geoLng);
        addWidget(new GroupWidget(App.get()).addWidget(mInputWidget = new TitleTextWidget(App.get()).title("送餐地址")
                .text(addressinfo.address).textRightMark(R.drawable.arrow_right)
                .clickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the map picker. The picked address and point return through
                        // onEventMainThread(BaseEvent).
                        MapFragment_.builder().build().showAsActivity();
                    }
                })).addWidget(nameWidget = new InputWidget(App.get()).title("   姓名").hint("订餐人姓名").text(addressinfo.name)
                .validator(new NotEmptyValidator(App.get()))).addWidget(mobibleWidget = new TitleTextWidget(App.get()).title("手机号码").text(
                addressinfo.mobile)
                .textRightMark(R.drawable.arrow_right).clickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The verified number returns through
                        // onEventMainThread(BindAddressMobileChangeEvent).
                        ValidatePhoneFragment_.builder()
                                .info(new ValidateInfo(1))
                                .build().showAsActivity();
                    }
                })));

        // The delete widget and its click listener are created in every case, but the widget is
        // only added to the form when editing an existing address.
        addWidgetIf(!isNew, mDeleteWidget = new ButtonWidget(App.get()).text("删除地址").marginTopResId(R.dimen.view_margin_vertical));
        mDeleteWidget.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddress();
            }
        });
    }

    @Background
    public void deleteAddressRemote() {
        try {
            showLoadingDialog();
            mAddressManager.deleteAddressRemote(addressinfo);
            // Posted only when the remote delete succeeds, just before the screen closes.
            EventBusUtils.post(new AddressAddEvent());
            saveSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        } finally {
            dismissLoadingDialog();
        }
    }

    @UiThread
    protected void deleteAddress() {
        new AlertDialogFragment.Builder().setMessage("确定要删除地址吗?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // TextUtils.equals compares the ids with null handled, so a default
                        // address with no id matches only an address that also has none.
                        if (mAddressManager.getDefaultAddressInfo() != null
                                && TextUtils.equals(mAddressManager.getDefaultAddressInfo().addressId,
                                addressinfo.addressId)) {
                            Log.d("result", "here delete default address");
                            mAddressManager.clearDeafaultAddress();
                        }
                        deleteAddressRemote();
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    /**
     * Performs the save. AddressAddEvent is posted and the loading dialog dismissed whether or not
     * the remote call succeeds, but the screen only closes on success.
     */
    @Background
    protected void validateAddress(AddressInfo addressinfo) {
        try {
            mAddressManager.addAddressRemote(addressinfo);
            saveSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        } finally {
            EventBusUtils.post(new AddressAddEvent());
            dismissLoadingDialog();
        }
    }

    @UiThread
    protected void checkAddress() {
        // validate() runs the widgets' validators, including the not-empty check on the name.
        if (validate()) {
            if (point == null) {
                ToastUtils.showTestToast("请选择地址");
                return;
            }
            if (mobibleWidget.getText().equals("")) {
                ToastUtils.showTestToast("请验证手机号");
                return;
            }
            showLoadingDialog();
            // A new object is filled so that the edited address is not modified before the save
            // succeeds. Its addressId is copied from the edited address and is empty for a new
            // one.
            AddressInfo addressinfo = new AddressInfo();

            addressinfo.addressId = this.addressinfo.addressId;
            addressinfo.address = mInputWidget.getText().toString();
            addressinfo.mobile = mobibleWidget.getText().toString();
            addressinfo.name = nameWidget.getText().toString();
            // The city id comes from the current city rather than from the edited address, and is
            // stored as a string.
            addressinfo.cityId = String.valueOf(mCityManager.getCurrentCityId());
            addressinfo.geoLat = point.getLatitude();
            addressinfo.geoLng = point.getLongitude();
            validateAddress(addressinfo);
        }
    }

    @UiThread
    protected void saveSuccess() {
        finish();
    }

    /**
     * The event's bundle carries the picked text under "address" and the point under "location".
     * An event with no bundle leaves both unchanged.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof CompleteAdressEvent) {
            CompleteAdressEvent e = (CompleteAdressEvent)event;
            if (e.bd != null) {
                mInputWidget.text(e.bd.getString("address"));
                point = e.bd.getParcelable("location");
            }
        }
    }

    /**
     * Shows the newly verified mobile number, which checkAddress then requires to be non-empty.
     */
    public void onEventMainThread(BindAddressMobileChangeEvent event) {
        mobibleWidget.text(event.getMobile());
    }
}
