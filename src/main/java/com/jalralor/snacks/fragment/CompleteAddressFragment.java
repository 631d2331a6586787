/*
 * Completes a partial address. It shows the address from the arguments above an input that must
 * not be empty. On save it appends the input to that address and broadcasts the result.
 */
package com.jalralor.snacks.fragment;

import android.os.Bundle;
import android.view.MenuItem;

import com.jalralor.libs.view.checkedit.NotEmptyValidator;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.event.CompleteAdressEvent;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.InputWidget;
import com.jalralor.widget.TextWidget;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class CompleteAddressFragment extends BaseWidgetFragment {

    @FragmentArg
    public String address;
    private InputWidget inputWidget;

    @AfterViews
    void init() {
        setTitle("完善地址");
        addMenuItem("保存", new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (validate()) {
                    Bundle bundle = getArguments();
                    // Writes into the fragment's own arguments bundle and joins the texts without
                    // a separator: "Main St" and "No. 5" give "Main StNo. 5". The same bundle then
                    // rides on the event.
                    bundle.putString("address", getArguments().getString("address") + inputWidget.getText());
                    CompleteAdressEvent event = new CompleteAdressEvent();
                    event.bd = bundle;
                    EventBusUtils.post(event);
                    // Result code 1 is set before finish, so it reaches the hosting activity's
                    // caller.
                    setActivityResult(1);
                    finish();
                }
                return false;
            }
        });
        addWidget(new GroupWidget(App.get())
                .addWidget(new TextWidget(App.get())
                        .title(getArguments()
                                .getString("address")))
                .addWidget(inputWidget = new InputWidget(App.get())
                        .hint("输入小区名、楼号、及门牌号")
                        .validator(new NotEmptyValidator("不能为空"))
                )
        );
    }
}
