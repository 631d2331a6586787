/*
 * Base for one row of a form-like list. Each instance inflates a shared base layout holding a
 * divider and a content area, inflates its own layout into that area, and caches the result in
 * mView. Chainable setters look up fixed child ids such as title, description, button, count and
 * image, and do nothing when the layout lacks that id. An item can become expandable: its view is
 * wrapped in a header and drawer layout, and clicks then toggle the drawer instead of reaching the
 * caller's listener. Data can be loaded on a background thread with callbacks on the main thread,
 * and validate walks the view tree checking editable fields.
 */
package com.jalralor.snacks.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.skel.app.App;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.utils.ViewUtils;
import com.jalralor.snacks.view.CheckEditView;
import com.jalralor.snacks.view.CountView;

/**
 * The constructor inflates at once, so a subclass override of getView or inflateView runs before
 * the subclass's constructor body and field initializers.
 */
public abstract class ListItem {
    public static interface OnClickListener {
        void onClick(View view);
    }

    /**
     * doLoadData runs on a background thread. Afterwards exactly one callback runs on the main
     * thread, and anything thrown goes to onLoadFailed.
     */
    public static interface AsyncDataLoader {
        Object doLoadData() throws Throwable;
        void onLoadFailed(ListItem listItem, Throwable throwable);
        void onLoadSucceed(ListItem listItem, Object object);
    }

    /**
     * Called only on the first open that finds the drawer empty, and passed mCustomData.
     */
    public static interface ExpandViewLoader {
        View loadView(Object data);
    }

    /**
     * Outermost row view; setExpandable replaces it with a wrapper, so a reference taken earlier
     * still points at the inner base layout.
     */
    View mView = null;
    /**
     * Holds the expand content; null until the item becomes expandable.
     */
    LinearLayout mExpandViewDrawer = null;
    /**
     * Last requested height in pixels, WRAP_CONTENT (-2) until a setHeight variant runs;
     * SelectListItem reads it to size itself.
     */
    int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    int mLayoutResId;
    boolean mIsExpandable = false;
    boolean mIsExpanded = false;
    Object mCustomData = null;
    OnClickListener mOnClickListener = null;
    ExpandViewLoader mExpandViewLoader = null;
    /**
     * Application context, used by the resource-id overloads to look up strings.
     */
    Context mContext = App.get();
    /**
     * When null, inflation falls back to the application's inflater service.
     */
    Activity mActivity = null;
    View mDivider = null;
    /**
     * Content area that receives the item's layout; height and side margins apply here, not to the
     * divider.
     */
    RelativeLayout mItemLayout = null;

    /**
     * Setters that use findViewById work right after construction because inflation happens here.
     */
    public ListItem(Activity activity, int resId) {
        mActivity = activity;
        mLayoutResId = resId;
        getView(); // Inflate view.
    }

    public ListItem(int resId) {
        this(null, resId);
    }

    /**
     * Stores the value for getHeight and applies it to the content area only.
     */
    public void setHeight(int height) {
        mHeight = height;
        ViewUtils.setHeight(mItemLayout, height);
    }

    public void setHeightDip(int heightDip) {
        setHeight(dp2pixel(heightDip));
    }

    public void setHeightDimen(int resId) {
        setHeight(Res.get().getDimensionPixelSize(resId));
    }

    public int getHeight() {
        return mHeight;
    }

    public void setLeftMargin(int margin) {
        ViewUtils.setLeftMargin(mItemLayout, margin);
    }

    public void setRightMargin(int margin) {
        ViewUtils.setRightMargin(mItemLayout, margin);
    }

    public void setDividerLeftMargin(int margin) {
        ViewUtils.setLeftMargin(mDivider, margin);
    }

    public void hideDivider() {
        if (mDivider != null) {
            mDivider.setVisibility(View.GONE);
        }
    }

    public void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Multiplies dp by the display density and rounds: 70 dp at density 1.5 gives 105 px, at 2.0
     * gives 140 px.
     */
    public int dp2pixel(float dp) {
        float scale = App.get().getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * Builds the row in two steps: the shared base layout, then the item's layout added as
     * children of item_layout. Groups hide this divider because they draw their own header
     * divider. The base is tagged under R.id.list_item with this item, so code holding only the
     * view can get back to it.
     */
    protected View inflateView() {
        LayoutInflater inflater;
        if (mActivity != null) {
            inflater = mActivity.getLayoutInflater();
        } else {
            inflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        LinearLayout baseLayout = (LinearLayout) inflater.inflate(R.layout.widget_base_list_item, null);

        // divider
        mDivider = baseLayout.findViewById(R.id.divider);
        if (this instanceof GroupListItem) {
            hideDivider();
        }

        // content item
        mItemLayout = (RelativeLayout) baseLayout.findViewById(R.id.item_layout);
        // Passing mItemLayout as root attaches the inflated layout to it rather than returning it
        // detached.
        inflater.inflate(mLayoutResId, mItemLayout);
        baseLayout.setTag(R.id.list_item, this);
        return baseLayout;
    }

    /**
     * Inflates only once; after setExpandable it returns the expandable wrapper.
     */
    public View getView() {
        if (mView == null) {
            mView = inflateView();
        }
        return mView;
    }

    public View getViewById(int id) {
        return findViewById(id);
    }

    /**
     * Returns null before inflation; once expandable, it searches the header and drawer too.
     */
    protected View findViewById(int id) {
        return mView != null ? mView.findViewById(id) : null;
    }

    public ListItem setTitleColor(int color) {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setTextColor(color);

        return this;
    }

    /**
     * Resolves the string and defers to the CharSequence overload, which GroupListItem overrides.
     */
    public ListItem setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    /**
     * The title view is made visible on every call, even for empty text.
     */
    public ListItem setTitle(CharSequence title) {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ListItem setDescription(int resId) {
        return setDescription(mContext.getString(resId));
    }

    public ListItem setDescription(CharSequence description) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            tvDescription.setText(description);
            tvDescription.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Enabled and focusable follow the flag together, and a CheckEditView is also told to show its
     * indicator.
     */
    public ListItem setDescriptionEditable(boolean editable) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            tvDescription.setEnabled(editable);
            tvDescription.setFocusable(editable);
            if (tvDescription instanceof CheckEditView) {
                ((CheckEditView) tvDescription).setShouldShowIndicator(true);
            }
        }
        return this;
    }

    public ListItem setDescriptionInputType(int inputType) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            tvDescription.setInputType(inputType);
        }
        return this;
    }

    /**
     * Multi-line is set as the inverse of single-line on the description view.
     */
    public ListItem setDescriptionMultiLine(boolean multiLine) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            tvDescription.setSingleLine(!multiLine);
        }
        return this;
    }

    public ListItem setDescriptionHint(int resId) {
        return setDescriptionHint(mContext.getString(resId));
    }

    public ListItem setDescriptionHint(CharSequence hint) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            tvDescription.setHint(hint);
        }
        return this;
    }

    /**
     * Only a CheckEditView description takes the validator; on a plain TextView nothing happens.
     */
    public ListItem setDescriptionValidator(CheckEditView.Validator validator) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null && tvDescription instanceof CheckEditView) {
            ((CheckEditView) tvDescription).addDataValidator(validator);
        }
        return this;
    }

    public ListItem setDescriptionOnClickListener(View.OnClickListener listener) {
        View view = findViewById(R.id.description);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public CharSequence getDescription() {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        return tvDescription != null ? tvDescription.getText() : null;
    }

    public ListItem setButton(int resId) {
        return setButton(mContext.getString(resId));
    }

    /**
     * A null or empty title hides the button rather than showing a blank one.
     */
    public ListItem setButton(CharSequence buttonTitle) {
        Button button = (Button) findViewById(R.id.button);
        if (button != null) {
            if (TextUtils.isEmpty(buttonTitle)) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(buttonTitle);
                button.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    public ListItem setButtonEnabled(boolean enabled) {
        Button button = (Button) findViewById(R.id.button);
        if (button != null) {
            button.setEnabled(enabled);
        }
        return this;
    }

    public ListItem setButtonOnClickListener(View.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.button);
        if (button != null) {
            button.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Setting a count makes the count view visible, as does attaching a count listener below.
     */
    public ListItem setCount(int count) {
        CountView countView = (CountView) findViewById(R.id.count);
        if (countView != null) {
            countView.setCount(count);
            countView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ListItem setCountEditable(boolean editable) {
        CountView countView = (CountView) findViewById(R.id.count);
        if (countView != null) {
            countView.setEditable(editable);
        }
        return this;
    }

    public ListItem setIncreaseDisabled() {
        CountView countView = (CountView) findViewById(R.id.count);
        if (countView != null) {
            countView.setIncreaseDisabled();
        }
        return this;
    }

    public ListItem setOnCountChangedListener(CountView.CountChangedListener listener) {
        CountView countView = (CountView) findViewById(R.id.count);
        if (countView != null) {
            countView.setOnCountChangedListener(listener);
            countView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ListItem setImage(int resId) {
        ImageView imageView = (ImageView) findViewById(R.id.image);
        if (imageView != null) {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Shared click handler. While the item is expandable, it toggles mIsExpanded and opens or
     * closes the drawer, and the caller's listener is not called. Otherwise it forwards to that
     * listener when one is set. Subclasses attach it to inner views so every click takes this
     * path.
     */
    View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsExpandable) {
                // toggle expand status
                mIsExpanded = !mIsExpanded;
                onExpandStatusChanged(mIsExpanded);
            } else if (mOnClickListener != null) {
                mOnClickListener.onClick(view);
            }
        }
    };

    /**
     * Attaching the internal handler makes the row clickable, and updateArrowIcon reads that to
     * show the arrow. This happens even when listener is null.
     */
    public ListItem setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        if (mView != null) {
            mView.setOnClickListener(mViewOnClickListener);
        }
        updateArrowIcon();

        return this;
    }

    /**
     * Starts loading at once on each call, and results go only to the loader's callbacks. It must
     * run on the main thread, as AsyncTask.execute requires, and a null loader throws
     * IllegalArgumentException.
     */
    public ListItem setAsyncDataLoader(final AsyncDataLoader loader) {
        if (loader == null) {
            throw new IllegalArgumentException("loader should not be null");
        }

        new AsyncTask<Void, Void, Object>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
            // background work ends.
            Throwable throwable = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... params) {
                Object result = null;
                try {
                    result = loader.doLoadData();
                } catch (Throwable throwable) {
                    // Catching Throwable sends errors as well as exceptions to onLoadFailed, and
                    // result stays null.
                    this.throwable = throwable;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Failure means something was thrown, so a null result with nothing thrown still
                // counts as success.
                if (throwable != null) {
                    loader.onLoadFailed(ListItem.this, throwable);
                } else {
                    loader.onLoadSucceed(ListItem.this, result);
                }
            }
        }.execute();

        return this;
    }

    /**
     * This class reads the value only to pass it to the ExpandViewLoader on first expansion.
     */
    public ListItem setCustomData(Object object) {
        mCustomData = object;

        return this;
    }

    /**
     * Makes the item expandable now; the loader waits until the first expansion finds the drawer
     * empty.
     */
    public ListItem setExpandViewLoader(ExpandViewLoader loader) {
        setExpandable();
        mExpandViewLoader = loader;

        return this;
    }

    /**
     * A null view still makes the item expandable but leaves the drawer unchanged; otherwise
     * earlier drawer content is replaced.
     */
    public ListItem setExpandView(View view) {
        setExpandable();
        if (view != null && mExpandViewDrawer != null) {
            mExpandViewDrawer.removeAllViews();
            mExpandViewDrawer.addView(view);
        }

        return this;
    }

    /**
     * Runs once: it moves the current row view under the header of a new expandable layout, which
     * becomes mView. ViewGroup.addView throws for a child that already has a parent, so this must
     * happen before the row view is attached elsewhere. The inflater comes from the application,
     * not mActivity.
     */
    private void setExpandable() {
        if (!mIsExpandable) {
            mIsExpandable = true;
            LayoutInflater inflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View baseView = inflater.inflate(R.layout.widget_expandable_list_item, null);
            LinearLayout header = (LinearLayout) baseView.findViewById(R.id.header);
            header.addView(mView);
            mExpandViewDrawer = (LinearLayout) baseView.findViewById(R.id.drawer);
            mView = baseView;

            // take over the click event
            mView.setOnClickListener(mViewOnClickListener);
            updateArrowIcon();
        }
    }

    public View getExpandView() {
        return mExpandViewDrawer;
    }

    /**
     * A row that is not expandable hides the arrow unless its view is clickable; layouts without
     * R.id.arrow are untouched.
     */
    public void updateArrowIcon() {
        ImageView tvTitle = (ImageView) findViewById(R.id.arrow);
        if (tvTitle != null) {
            boolean hide = false;

            if (mIsExpandable) {
                // expandable items always show the arrow
            } else if (mView == null || !mView.isClickable()) {
                hide = true;
            }

            if (hide) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called after each toggle. Content loads only on an open that finds the drawer empty, so
     * later opens reuse it; closing just hides the drawer.
     */
    protected void onExpandStatusChanged(boolean isExpanded) {
        if (mExpandViewDrawer != null) {
            if (isExpanded) {
                if (mExpandViewDrawer.getChildCount() == 0 && mExpandViewLoader != null) {
                    // if expandView is null, load it accordingly
                    setExpandView(mExpandViewLoader.loadView(mCustomData));
                }
                mExpandViewDrawer.setVisibility(View.VISIBLE);
            } else {
                mExpandViewDrawer.setVisibility(View.GONE);
            }
        }
        updateArrowIcon();
    }

    /**
     * Only groups start hidden, so this shows a group before any child is added and does nothing
     * for other items.
     */
    public ListItem visibleEvenIfEmpty() {
        if (this instanceof GroupListItem && mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Sets the plain view tag, which is separate from the keyed R.id.list_item tag; once
     * expandable, it lands on the wrapper.
     */
    public ListItem setTag(Object tag) {
        if (mView != null) {
            mView.setTag(tag);
        }
        return this;
    }

    /**
     * True unless a CheckEditView reached in the walk reports false.
     */
    public boolean validate() {
        View view = getView();
        return view == null ? true : rValidate(getView());
    }

    /**
     * Depth-first walk that stops at the first failing CheckEditView and does not look inside
     * CheckEditViews. Any exception during the walk makes the result true.
     */
    private boolean rValidate(View view) {
        try {
            if (view instanceof CheckEditView) {
                if (!((CheckEditView) view).validate()) {
                    return false;
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View childView = ((ViewGroup) view).getChildAt(i);
                    if (!rValidate(childView)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {}
        return true;
    }
}
