/*
 * An EditText that runs a chain of validators over its text and, when enabled, shows a right-hand
 * drawable that either clears the text or reports a validation error. Text edits drive the
 * indicator through afterTextChanged, which picks the clear icon for non-empty text and no icon
 * for empty text. validate() walks the validators in the order they were added; on the first
 * failure it focuses the field, switches to the error icon and pops up that validator's message
 * below the field. mIndicatorType is shared by the drawing and touch paths, so a tap near the
 * right edge acts on whichever indicator was last set.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带验证功能的输入框
 */
public class CheckEditView extends EditText {

    /**
     * Indicator kinds kept in mIndicatorType; showIndicator maps CLEAR and VALIDATE_ERROR to
     * drawables and NONE to no drawable, and onIndicatorClicked maps them to actions.
     */
    private static final int INDICATOR_NONE = 0;
    private static final int INDICATOR_CLEAR = 1;
    private static final int INDICATOR_VALIDATE_ERROR = 2;

    /**
     * Last indicator applied by showIndicator; the touch listener only intercepts right-edge taps
     * while this is not INDICATOR_NONE.
     */
    private int mIndicatorType = INDICATOR_NONE;


    /**
     * 是否显示校检失败/清空内容指示器
     */
    private boolean mShouldShowIndicator = false;


    /**
     * 输入框校验调用链
     */
    private List<Validator> mValidatorChain = null;

    public CheckEditView(Context context) {
        super(context);
        init();
    }

    public CheckEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called from both constructors so that instances built in code and instances built from XML
     * get the same touch and text listeners.
     */
    private void init() {

        // While an indicator shows, a touch-down within the rightmost 50 pixels of the view is
        // taken as a tap on it and consumed, so the cursor does not move there. Any other touch
        // returns false and falls through to normal EditText handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    // This is the view's width minus 50 px. For example, a 600 px wide field gives
                    // xBound 550, so only touches with x above 550 count as indicator taps.
                    int xBound = v.getRight() - v.getLeft()
                            - 50;
                    if (x > xBound && mIndicatorType != INDICATOR_NONE) {
                        onIndicatorClicked();
                        return true;
                    }
                }
                return false;
            }
        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") from the clear indicator, which
                // lands in the else branch and removes the icon. It also replaces a shown error
                // icon with the clear icon as soon as the text changes.
                if (s.length() > 0) {
                    showIndicator(INDICATOR_CLEAR);
                } else {
                    showIndicator(INDICATOR_NONE);
                }

            }
        });
    }


    /**
     * 添加一种数据检验器，对输入框的内容执行检验操作
     *
     * @param validator 数据检验器
     */
    public void addDataValidator(Validator validator) {
        // Validators run in the order they are added, so the earliest one that fails decides which
        // message is shown; adding the same instance twice runs it twice.
        if (null == mValidatorChain) {
            mValidatorChain = new ArrayList<>();
        }
        mValidatorChain.add(validator);
    }

    /**
     * 执行数据校验操作
     *
     * @return 校验成功返回true, 校验失败返回false
     */
    public boolean validate() {
        // 当没有添加任和Validator时不做任何处理直接返回验证成功
        if (null != mValidatorChain) {
            for (Validator v : mValidatorChain) {
                // Stops at the first failing validator, so later validators are not run and their
                // messages never show. getMessage is read right after validate because
                // IntegerValidator and CharLengthValidator set their message inside validate.
                if (!v.validate(getText())) {
                    showValidateFailedPrompt(v.getMessage());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only affects later showIndicator calls; the drawable already on screen is not refreshed
     * until the next text change or validation failure.
     */
    public void setShouldShowIndicator(boolean shouldShowIndicator) {
        this.mShouldShowIndicator = shouldShowIndicator;
    }

    /**
     * 显示当前输入框的指示器
     *
     * @param indicatorType 指示器的类型
     */
    private void showIndicator(int indicatorType) {
        // When indicators are disabled, mIndicatorType is also left unchanged, so it stays
        // INDICATOR_NONE and right-edge taps reach the field like any other.
        if (mShouldShowIndicator) {
            // Type and drawable are updated together so the touch listener's notion of the current
            // indicator matches what is drawn.
            mIndicatorType = indicatorType;
            int indicatorId = 0;
            switch (indicatorType) {
                case INDICATOR_CLEAR:
                    indicatorId = R.drawable.ic_input_clear;
                    break;
                case INDICATOR_VALIDATE_ERROR:
                    indicatorId = R.drawable.ic_input_validate_error;
                    break;
                default:
                    break;
            }
            // A resource id of 0 means no drawable, so INDICATOR_NONE removes the right-hand
            // compound drawable; the left, top and bottom slots are always set to none.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, indicatorId, 0);
        }
    }


    /**
     * Handles a right-edge tap. Clear empties the text, and afterTextChanged then hides the icon.
     * Error re-runs validate, which shows the popup again if a validator still fails; on success
     * the error icon stays until the next edit.
     */
    private void onIndicatorClicked() {
        switch (mIndicatorType) {
            case INDICATOR_CLEAR:
                setText("");
                break;
            case INDICATOR_VALIDATE_ERROR:
                validate();
                break;
            case INDICATOR_NONE:
            default:
                break;
        }

    }

    /**
     * 显示校验错误的提示
     *
     * @param validateFailedMessage 错误内容
     */
    private void showValidateFailedPrompt(CharSequence validateFailedMessage) {
        // Focus is requested first so the user lands on the failing field; the error icon itself
        // appears only if indicators are enabled.
        requestFocus();
        showIndicator(INDICATOR_VALIDATE_ERROR);
        final View view = inflate(getContext(), R.layout.view_check_edit_popup, null);
        TextView t = (TextView) view.findViewById(R.id.text);
        t.setText(validateFailedMessage);
        // A new PopupWindow sized to wrap its content is created on each failure.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 弹框外部可点击
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The content view is not attached to anything yet, so it is measured with unspecified
        // specs to get its natural width for the offset below.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The x offset puts the popup's right edge 10 px past the field's right edge. For a 600 px
        // field and a 200 px popup, 600 - 200 + 10 = 410, so the popup spans 410 to 610 measured
        // from the field's left edge.
        popupWindow.showAsDropDown(this, getWidth() - view.getMeasuredWidth() + 10, 0);
    }

    /**
     * 公共数据验证器的父类
     */
    public static abstract class Validator {
        /**
         * 当数据检验失败时需要显示的提示
         */
        CharSequence mValidateFailedMessage;


        /**
         * 构造函数
         *
         * @param failedMessage 数据检验失败时提示内容
         */
        public Validator(CharSequence failedMessage) {
            // Stores the failure message as given; subclasses whose message depends on the input
            // pass an empty string here and override getMessage instead.
            try {
                this.mValidateFailedMessage = failedMessage;
            } catch (Resources.NotFoundException ignored) {
                mValidateFailedMessage = "";
            }
        }

        /**
         * 数据验证函数
         *
         * @param data 需要验证的数据
         * @return 验证成功返回true, 验失败返回false
         */
        public abstract boolean validate(CharSequence data);


        /**
         * 获取验证数据时需要显示的提示
         *
         * @return 提示内容
         */
        public CharSequence getMessage() {
            // Returns the fixed message from construction; subclasses that compute their message
            // inside validate override this.
            return mValidateFailedMessage;
        }
    }


    /**
     * 非空字串验证
     */
    public static class NotEmptyValidator extends Validator {

        /**
         * 构造函数
         *
         * @param validateFailedMessageResId 数据检验失败时提示内容
         */
        public NotEmptyValidator(int validateFailedMessageResId) {
            // Resolves the resource id through Res.getString before delegating, so the string is
            // looked up once, at construction.
            this(Res.getString(validateFailedMessageResId));
        }

        /**
         * 构造函数
         *
         * @param validateFailedMessage 数据检验失败时提示内容
         */
        public NotEmptyValidator(CharSequence validateFailedMessage) {
            super(validateFailedMessage);
        }

        /**
         * 构造函数
         */
        public NotEmptyValidator() {
            // The no-argument form falls back to the built-in not-empty message resource.
            this(R.string.check_edit_view_not_empty_validator_message);
        }

        @Override
        public boolean validate(CharSequence data) {
            // Fails only for null or zero-length text; whitespace-only text has a length above
            // zero and passes.
            return !TextUtils.isEmpty(data);
        }
    }


    /**
     * 电话号码验证
     */
    public static class PhoneNumberValidator extends Validator {

        /**
         * 构造函数
         */
        public PhoneNumberValidator() {
            super(Res.getString(R.string.check_edit_view_phone_validator_message));
        }

        /**
         * 构造函数
         *
         * @param validateFailedResId 数据检验失败时提示内容的资源ID
         */
        public PhoneNumberValidator(int validateFailedResId) {
            super(Res.getString(validateFailedResId));
        }


        @Override
        public boolean validate(CharSequence data) {
            // Needs exactly 11 characters, all of them digits. "12345678901" passes, while 10
            // digits or an 11-character string containing a dash fails; empty text fails on the
            // length check.
            return TextUtils.isDigitsOnly(data) && data.length() == 11;
        }
    }


    /**
     * 整型数据验证
     */
    public static class IntegerValidator extends Validator {

        /**
         * Message set by the most recent failing validate call; it stays null until some value
         * fails. The empty string passed to super is not shown because getMessage is overridden.
         */
        private String mMessage;
        /**
         * When true, empty text skips the checks and passes; otherwise empty text reaches parseInt
         * and fails as not a number.
         */
        protected boolean mNullable = false;

        /**
         * Inclusive bounds, so both limit values themselves pass; the constructor replaces these
         * defaults.
         */
        private int mMinValue = 0;
        private int mMaxValue = 100;

        /**
         * 构造函数
         *
         * @param minValue 最小值
         * @param maxValue 最大值
         */
        public IntegerValidator(int minValue, int maxValue) {
            super("");
            mMinValue = minValue;
            mMaxValue = maxValue;
        }

        @Override
        public boolean validate(CharSequence data) {
            boolean res = true;
            if (!mNullable || !TextUtils.isEmpty(data)) {
                // 当数据不可为空或数据不为空时验证数据正确性
                try {
                    // Any parse failure lands in the catch and reports not-a-number, including
                    // empty text, a decimal such as "1.5" or a value beyond int range such as
                    // "3000000000". With bounds 0..100, "150" fails with the max message formatted
                    // with 100, and "-1" fails with the min message formatted with 0.
                    int v = Integer.parseInt(data.toString());
                    if (v > mMaxValue) {
                        mMessage = Res.getString(R.string.integer_validator_max_limit_exceeded,
                                mMaxValue);
                        res = false;
                    } else if (v < mMinValue) {
                        mMessage = Res.getString(R.string.integer_validator_min_limit_exceeded,
                                mMinValue);
                        res = false;
                    }
                } catch (Throwable t) {
                    mMessage = Res.getString(R.string.integer_validator_not_a_number);
                    res = false;
                }
            }
            return res;
        }

        @Override
        public CharSequence getMessage() {
            return mMessage;
        }
    }


    /**
     * 字符长度验证器
     */
    public static class CharLengthValidator extends Validator {
        /**
         * Inclusive length bounds counted in chars; the defaults allow any length, but the
         * constructor sets both.
         */
        private int mMinLength = 0;
        private int mMaxLength = Integer.MAX_VALUE;
        private String mMessage;

        /**
         * 构造函数
         *
         * @param minLength 字符串最小长度
         * @param maxLength 字符串最大长度
         */
        public CharLengthValidator(int minLength, int maxLength) {
            super("");
            this.mMinLength = minLength;
            this.mMaxLength = maxLength;
        }

        @Override
        public boolean validate(CharSequence data) {
            boolean res;
            int l = 0;
            // Empty text counts as length 0, so a minimum of 1 makes the field required.
            if (!TextUtils.isEmpty(data)) {
                l = data.length();
            }
            // With bounds 2..5, "a" fails with the min message for 2, "abcdef" (length 6) fails
            // with the max message for 5, and "abc" passes. The min check runs first, so when min
            // exceeds max every input fails one of the two checks.
            if (l < mMinLength) {
                mMessage = Res.getString(R.string.char_length_validator_min_limit_exceeded,
                        mMinLength);
                res = false;
            } else if (l > mMaxLength) {
                mMessage = Res.getString(R.string.char_length_validator_max_limit_exceeded,
                        mMaxLength);
                res = false;
            } else {
                res = true;
            }
            return res;
        }

        @Override
        public CharSequence getMessage() {
            return mMessage;
        }
    }
}
