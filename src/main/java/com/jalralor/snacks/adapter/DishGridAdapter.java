/*
 * Binds dish cells for a grid. Each getView call reuses or inflates a cell, caches its child views
 * in a ViewHolder, then fills the cell from the DishInfo at that position: name, image, price, tag
 * badges, stock state and a sale countdown. A Handler started in the constructor calls
 * notifyDataSetChanged once a second and advances passedTime, so each rebound cell recomputes its
 * remaining time from one shared clock. Ticks continue only while isObserved() is true, and
 * onObservedChanged restarts or stops them as observers come and go. Taps on the image and on the
 * add and minus buttons go to one ListItemClickHelper along with the tapped view's id.
 */
package com.jalralor.snacks.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.utils.Utils;
import com.jalralor.snacks.view.CountDownTextView;
import com.jalralor.utils.ImageLoaderUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class DishGridAdapter extends PinBaseAdapter<DishInfo> {

    /**
     * Receives image and button taps from every cell; it may stay null, and then image and add
     * taps are dropped.
     */
    private ListItemClickHelper mCallBack;

    /**
     * Message 1 is the tick: redraw, set passedTime, then schedule the next tick, so it repeats
     * while a grid observes the adapter.
     */
    private final long mStartTime = SystemClock.elapsedRealtime();
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the adapter, and notifyDataSetChanged is called on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    passedTime = SystemClock.elapsedRealtime() - mStartTime;
                    // Rescheduling stops once nothing observes the adapter; onObservedChanged
                    // starts the chain again.
                    if (isObserved()) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * Milliseconds elapsed since construction, updated each tick; each cell subtracts it from the
     * dish's countdown.
     */
    public long passedTime;

    public DishGridAdapter(Context context) {
        super(R.layout.item_dish_info_grid);
        // The first tick is queued whether or not an observer is attached; if none is attached
        // when it fires, it redraws once and does not reschedule.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    public void setListItemClickHelp(ListItemClickHelper callBack) {
        this.mCallBack = callBack;
    }

    @Override
    protected void onObservedChanged(boolean observed) {
        // Clearing pending ticks first keeps at most one tick queued, so repeated observe events
        // do not make the countdown redraw several times a second.
        handler.removeMessages(1);
        if (observed) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @RootContext
    Context mContext;

    @Override
    public long getItemId(int position) {
        DishInfo item = getItem(position);
        // Row ids are dish ids, so an AdapterView reports the dish id rather than a position with
        // each click.
        return item.dishId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is inflated only when no recycled view is offered; its child views are looked
        // up once and kept in the tag, so later binds skip findViewById.
        if (convertView == null) {
            final View view = mLayoutInflater.inflate(R.layout.item_dish_info_grid, null);
            holder = new ViewHolder();
            holder.itemDishHotImageView = (ImageView) view.findViewById(R.id.item_dish_hot);
            holder.itemDishNewImageView = (ImageView) view.findViewById(R.id.item_dish_new);
            holder.itemDishFreeImageView = (ImageView) view.findViewById(R.id.item_dish_free);
            holder.itemDishSaleImageView = (ImageView) view.findViewById(R.id.item_dish_sale);
            holder.itemDishImageView = (ImageView) view.findViewById(R.id.item_dish_ImageView);
            holder.itemDishNameTextView = (TextView) view.findViewById(R.id.item_dish_name_TextView);
            holder.itemDishPriceTextView = (TextView) view.findViewById(R.id.item_dish_price_TextView);
            holder.itemDishDisCountPriceTextView = (TextView) view.findViewById(R.id.item_dish_discount_price_TextView);
            holder.itemDishCountTextView = (TextView) view.findViewById(R.id.item_dish_count_TextView);
            holder.itemDishAddButton = (ImageButton) view.findViewById(R.id.item_dish_add_Button);
            holder.itemDishMinusButton = (ImageButton) view.findViewById(R.id.item_dish_minus_Button);
            holder.item_dish_operating_LinearLayout = view.findViewById(R.id.item_dish_operating_LinearLayout);
            holder.soldOutTextView = (TextView) view.findViewById(R.id.soldOutTextView);
            holder.comingSoonTextView = (TextView) view.findViewById(R.id.comingSoonTextView);
            holder.countDownTextView = (CountDownTextView) view.findViewById(R.id.countDownTextView);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DishInfo dish = getItem(position);
        ImageLoaderUtils.displayImage(dish.smallImage, holder.itemDishImageView, R.drawable.dish_list_small_default);

        holder.itemDishNameTextView.setText(dish.dishName);

        holder.itemDishPriceTextView.setText(Res.getString(R.string.yang,
                Utils.subZeroAndDot(String.valueOf(dish.price))));
        // The holder needs a final copy for the anonymous listeners below; the listeners are
        // replaced on every bind so a recycled cell reports its current position and dish.
        final ViewHolder itemHolder = holder;
        holder.itemDishImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    // The tapped view's resource id is passed so the helper can tell image, add
                    // and minus taps apart.
                    mCallBack.onClick(position, dish, itemHolder.itemDishImageView.getId());
                }
            }
        });

        holder.itemDishAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    mCallBack.onClick(position, dish, itemHolder.itemDishAddButton.getId());
                }
            }
        });
        holder.itemDishMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallBack.onClick(position, dish, itemHolder.itemDishMinusButton.getId());
            }
        });
        // Each badge sets both VISIBLE and GONE because a recycled cell keeps the visibility it
        // had for the dish it showed last.
        if (dish.isHot > 0) {
            holder.itemDishHotImageView.setVisibility(View.VISIBLE);
        } else {
            holder.itemDishHotImageView.setVisibility(View.GONE);
        }

        if (dish.isNew > 0) {
            holder.itemDishNewImageView.setVisibility(View.VISIBLE);
        } else {
            holder.itemDishNewImageView.setVisibility(View.GONE);
        }

        if (dish.isFree > 0) {
            holder.itemDishFreeImageView.setVisibility(View.VISIBLE);
        } else {
            holder.itemDishFreeImageView.setVisibility(View.GONE);
        }

        if (dish.isDiscount > 0) {
            holder.itemDishSaleImageView.setVisibility(View.VISIBLE);
        } else {
            holder.itemDishSaleImageView.setVisibility(View.GONE);
        }
        // Coming soon takes precedence over stock: a coming-soon dish with remainder 5 still hides
        // the add/minus controls. Otherwise a remainder above 0 shows the controls, and 0 or less
        // shows the sold-out label.
        if (dish.isComingSoon > 0) {
            holder.item_dish_operating_LinearLayout.setVisibility(View.GONE);
            holder.comingSoonTextView.setVisibility(View.VISIBLE);
            holder.soldOutTextView.setVisibility(View.GONE);
        } else if (dish.remainder > 0) {
            holder.item_dish_operating_LinearLayout.setVisibility(View.VISIBLE);
            holder.soldOutTextView.setVisibility(View.GONE);
            holder.comingSoonTextView.setVisibility(View.GONE);
        } else {
            holder.soldOutTextView.setVisibility(View.VISIBLE);
            holder.comingSoonTextView.setVisibility(View.GONE);
            holder.item_dish_operating_LinearLayout.setVisibility(View.GONE);
        }

        // With the free flag or a discount price, the main price view shows discountPrice and the
        // second view shows the regular price struck through; price 12 and discountPrice 9 put 9
        // in the main view and a struck 12 beside it.
        if (dish.isFree > 0 || dish.discountPrice > 0) {
            holder.itemDishDisCountPriceTextView.setVisibility(View.VISIBLE);
            holder.itemDishDisCountPriceTextView.setText(Res.getString(R.string.yang, Utils.subZeroAndDot(String.valueOf(dish.price))));
            holder.itemDishPriceTextView.setText(Res.getString(R.string.yang,
                    Utils.subZeroAndDot(String.valueOf(dish.discountPrice))));
            // setFlags replaces all paint flags, so anti-aliasing has to be listed alongside
            // strike-through.
            holder.itemDishDisCountPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            holder.itemDishDisCountPriceTextView.setVisibility(View.GONE);
            holder.itemDishDisCountPriceTextView.setText(null);
            holder.itemDishPriceTextView.setText(Res.getString(R.string.yang,
                    Utils.subZeroAndDot(String.valueOf(dish.price))));
            // Resetting to 0 removes the strike-through a recycled cell may carry from a
            // discounted dish.
            holder.itemDishDisCountPriceTextView.getPaint().setFlags(0);
        }
        holder.itemDishPriceTextView.getPaint().setAntiAlias(true);

        // discountCountdown takes priority; limitRule.countdown is used only when
        // discountCountdown is 0 and a rule exists.
        long countdown = dish.discountCountdown;
        if (countdown == 0 && dish.limitRule != null) {
            countdown = dish.limitRule.countdown;
        }

        // The countdown is multiplied by 1000 to match passedTime in milliseconds: countdown 90
        // with passedTime 30000 leaves 60000 ms. On the first bind passedTime is 0, so a dish with
        // no countdown gets 0 and its timer is hidden.
        long time = countdown * 1000 - passedTime;
        holder.countDownTextView.setFinishTime(time);
        if (time > 0) {
            holder.countDownTextView.setVisibility(View.VISIBLE);
            holder.countDownTextView.updateTime();
        } else {
            // INVISIBLE, unlike GONE, keeps the timer's space in the cell's layout after the time
            // runs out.
            holder.countDownTextView.setVisibility(View.INVISIBLE);
        }

        FontUtils.applyTo(convertView);
        return convertView;
    }

    /**
     * Holds the child views of one cell, looked up once at inflation and stored as the cell's tag.
     */
    public static class ViewHolder {
        ImageView itemDishHotImageView;

        ImageView itemDishNewImageView;

        ImageView itemDishFreeImageView;

        ImageView itemDishSaleImageView;

        ImageView itemDishImageView;

        TextView itemDishNameTextView;

        TextView itemDishPriceTextView;

        TextView itemDishDisCountPriceTextView;

        TextView itemDishCountTextView;

        ImageButton itemDishAddButton;

        ImageButton itemDishMinusButton;

        TextView soldOutTextView;

        TextView comingSoonTextView;

        View item_dish_operating_LinearLayout;

        CountDownTextView countDownTextView;
    }
}
