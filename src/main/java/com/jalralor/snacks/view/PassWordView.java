/*
 * Six-character password entry: a text field holds the input while six image boxes show how many
 * characters have been typed. A TextWatcher redraws the boxes after each change. At six characters
 * it hides the keyboard and calls the listener's onComplete; otherwise it calls onInputing. The
 * light or dark drawable set follows isLightTheme, read from the view's styled attributes.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.password_view)
public class PassWordView extends LinearLayout {

    /**
     * Built without attributes, isLightTheme keeps its default of false.
     */
    public PassWordView(Context context) {
        super(context);
    }
    public PassWordView(Context context, AttributeSet attrs) {
        // Delegates so that the theme attribute is read.
        this(context,attrs,0);
    }

    public PassWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.PassWordView,defStyle, 0);
        // Index 0 of the PassWordView styleable; light is the default when it is not set.
        isLightTheme=a.getBoolean(0, true);
        a.recycle();
    }

    @ViewById FrameLayout rootview;
    @ViewById ImageView image1;
    @ViewById ImageView image2;
    @ViewById ImageView image3;
    @ViewById ImageView image4;
    @ViewById ImageView image5;
    @ViewById ImageView image6;
    @ViewById public EditText editpassView;
    ImageView[] imageViews;
    PassWordChange mLisner;
    /**
     * In each theme, index 0 is the empty box and index 1 the filled box.
     */
    int[] resouseLight=new int[]{R.drawable.pass_edit_bg_light,R.drawable.pass_inputed_bg_light};
    int[] resouseDark=new int[]{R.drawable.pass_edit_bg,R.drawable.pass_inputed_bg};
    boolean isLightTheme;


    public void clearText() {
        // Setting null text fires the watcher, which empties all boxes and calls onInputing before
        // the keyboard is shown again.
        editpassView.setText(null);
        showsoftInput();
    }

    @AfterViews
    void init(){
        // Boxes are ordered so that position i stands for the i-th character.
        imageViews=new ImageView[6];
        imageViews[0]=image1;
        imageViews[1]=image2;
        imageViews[2]=image3;
        imageViews[3]=image4;
        imageViews[4]=image5;
        imageViews[5]=image6;
        editpassView.addTextChangedListener(tw);
        for(int i=0;i<imageViews.length;i++){
            // Tapping any box brings up the keyboard for the text field.
            imageViews[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) App.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editpassView,0);
                }
            });
        }

        if(isLightTheme){
            for(int i=0;i<imageViews.length;i++){
                imageViews[i].setImageResource(resouseLight[0]);
            }
            editpassView.setTextColor(Color.WHITE);
        }else{
            for(int i=0;i<imageViews.length;i++){
                imageViews[i].setImageResource(resouseDark[0]);
            }

            editpassView.setTextColor(Color.parseColor("#7f0a66ab"));
        }
    }
    public void showsoftInput(){
        InputMethodManager imm = (InputMethodManager) App.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editpassView,0);
    }
    public boolean checked(){
        // True only at exactly six characters.
        return editpassView.length()==6;
    }
    public String getPassWord(){
        return editpassView.getText().toString();
    }
    public void setmLisner(PassWordChange mLisner) {
        this.mLisner = mLisner;
    }
    
    public boolean isLightTheme() {
        return isLightTheme;
    }

    public void setIsLightTheme(boolean isLightTheme) {
        // Only the flag changes here; the boxes keep their current drawables until the next text
        // change sets them again.
        this.isLightTheme = isLightTheme;
        postInvalidate();
        invalidate();
    }

    TextWatcher tw=new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // All boxes are reset to empty, then the first len are filled: "123" fills boxes 0 to
            // 2, leaves 3 to 5 empty and calls onInputing.
            for(int i=0;i<imageViews.length;i++){
                if(isLightTheme){
                    imageViews[i].setImageResource(resouseLight[0]);
                }else{
                    imageViews[i].setImageResource(resouseDark[0]);
                }  
            }
            int len=s.length();
            for(int i=0;i<len;i++){
                if(isLightTheme){
                    imageViews[i].setImageResource(resouseLight[1]);
                }else{
                    imageViews[i].setImageResource(resouseDark[1]);
                }  
            }
            // At six characters the keyboard is hidden first, then onComplete is called if a
            // listener is set.
            if(len==6){
                InputMethodManager imm = (InputMethodManager) App.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editpassView.getWindowToken(), 0);
                if(mLisner!=null)mLisner.onComplete();
            }else{
                if(mLisner!=null)mLisner.onInputing();
            }
        }
    };
    
    
    public interface PassWordChange{
        
        public abstract void onComplete();
        
        public abstract void onInputing();
        
    }
    
}
