/*
 * Base class for pages built from Widget objects stacked in one WidgetView from the
 * frag_base_widget layout. Subclasses add widgets after view creation, and each added widget gets
 * the page's horizontal padding and no background. A touch listener on the root hides the soft
 * keyboard when a touch ends where input should be hidden.
 */
package com.jalralor.snacks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.snacks.R;
import com.jalralor.widget.Widget;
import com.jalralor.widget.WidgetView;

import org.androidannotations.annotations.EFragment;

@EFragment
public class BaseWidgetFragment extends PinBaseFragment  {
    WidgetView mWidgetView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Inflated against the container without attaching, so the root keeps its layout
        // parameters.
        return inflater.inflate(R.layout.frag_base_widget, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWidgetView = (WidgetView) view.findViewById(R.id.root);

        mWidgetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View view = getActivity().getCurrentFocus();
                    // When the inherited isShouldHideInput says so, the keyboard is hidden and
                    // returning true consumes the ACTION_UP.
                    if (isShouldHideInput(view, event)) {
                        //隐藏键盘
                        hideSoftInput(view.getWindowToken());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void addView(View view) {
        // A plain view spans the full width, so the root's padding is cleared first.
        mWidgetView.setPadding(0, 0, 0, 0);
        mWidgetView.addSubView(view);
    }

    public void addWidget(Widget card) {

        card.paddingHorizontal(Res.getDimensionPixelSize(R.dimen.page_padding_horizontal));
        card.setBackgroundDrawable(null);
        mWidgetView.addWidget(card);
        mWidgetView.invalidate();
    }

    public void addWidgetIf(boolean condition, Widget card) {
        if (condition) {
            addWidget(card);
        }
    }

    public void addWidgetIfNotEmpty(CharSequence text, Widget card) {
        // The widget is added only when StringUtils.isNotEmpty accepts the text.
        addWidgetIf(StringUtils.isNotEmpty(text), card);
    }

    public void removeAllWidgets() {
        mWidgetView.removeAllViews();
    }

    public Widget findByTag(Object tag) {
        return mWidgetView.findByTag(tag);
    }

}
