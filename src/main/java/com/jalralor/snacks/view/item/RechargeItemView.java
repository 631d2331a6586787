/*
 * Shows one recharge product: its name, a trimmed description and a background drawable taken from
 * the Recharge, plus an icon label that callers can reveal.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.Recharge;
import com.jalralor.snacks.view.AutoAjustTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_recharge)
public class RechargeItemView extends LinearLayout implements ViewBinder<Recharge> {

    @ViewById(R.id.recharge_info)
    LinearLayout recharge_info;

    @ViewById
    AutoAjustTextView name;

    @ViewById
    TextView desp;

    @ViewById
    ImageView image;

    @ViewById
    TextView iconTextView;

    public RechargeItemView(Context context) {
        super(context);
    }

    public RechargeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RechargeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindData(Recharge data) {
        name.setText(data.productName);

        // A null description clears the text rather than leaving the previous row's text in a
        // recycled view; a non-null one loses its leading and trailing whitespace.
        if (data.productDesc != null) {
            desp.setText(data.productDesc.trim());
        } else {
            desp.setText("");
        }

        // The info area's background is whatever drawable the entity supplies for this product.
        ShapeDrawable shapeDrawable = data.getShapeDrawable();
        ViewUtils.setBackground(recharge_info, shapeDrawable);
    }

    /**
     * Returns this for chaining; bindData never hides the icon, so once shown it stays shown
     * through later binds.
     */
    public RechargeItemView showIcon() {
        ViewUtils.visible(iconTextView);
        return this;
    }
}
