/*
 * Base class for a four-slot numeric keypad bound to views under a root view. Construction finds
 * four circle ImageViews and twelve buttons, and gives each button the background and one shared
 * KeypadClickListener, which builds the input string. Subclasses receive the full input through
 * onInputComplete. clear empties the input and resets every circle to the first drawable; the
 * second drawable marks filled slots.
 */
package com.veltanor.channellock;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

public abstract class NumericKeypad {
    Resources resources;
    ImageView digitViews[];
    String input;
    private int buttonBackground;
    /**
     * KeypadClickListener reads this flag; while it is false, every button click is ignored.
     */
    boolean enabled;
    /** The max length. */
    int maxLength;
    /**
     * Index 0 is the empty-slot drawable and index 1 the filled-slot drawable.
     */
    int circleDrawables[];
    private Context context;
    private View rootView;
    private View.OnClickListener clickListener;

    public NumericKeypad(Context context, View view) {
        buttonBackground = R.drawable.digital_btn_selector;
        enabled = true;
        // maxLength must not exceed digitViews' length of four, because markLastDigit indexes
        // digitViews by input length minus one.
        maxLength = 4;
        circleDrawables = new int[] {
            R.drawable.digital_circle_n, R.drawable.digital_circle_s
        };
        clickListener = new KeypadClickListener(this);
        this.context = context;
        rootView = view;
        init();
        bindViews();
    }

    public NumericKeypad(Context context, View view, int buttonBackground) {
        this.buttonBackground = R.drawable.digital_btn_selector;
        enabled = true;
        maxLength = 4;
        circleDrawables = new int[] {
            R.drawable.digital_circle_n, R.drawable.digital_circle_s
        };
        clickListener = new KeypadClickListener(this);
        this.context = context;
        rootView = view;
        // The argument overrides the default selector assigned above.
        this.buttonBackground = buttonBackground;
        // init must run before bindViews, which fills the digitViews array that init creates.
        init();
        bindViews();
    }

    private void init() {
        resources = context.getResources();
        digitViews = new ImageView[4];
        input = "";
    }

    /**
     * Bind views.
     */
    private void bindViews() {
        digitViews[0] = (ImageView) rootView.findViewById(R.id.iv_0);
        digitViews[1] = (ImageView) rootView.findViewById(R.id.iv_1);
        digitViews[2] = (ImageView) rootView.findViewById(R.id.iv_2);
        digitViews[3] = (ImageView) rootView.findViewById(R.id.iv_3);
        View buttons[] = {
            rootView.findViewById(R.id.tv_1), rootView.findViewById(R.id.tv_2), rootView.findViewById(R.id.tv_3), rootView.findViewById(R.id.tv_4), rootView.findViewById(R.id.tv_5), rootView.findViewById(R.id.tv_6), rootView.findViewById(R.id.tv_7), rootView.findViewById(R.id.tv_8), rootView.findViewById(R.id.tv_9), rootView.findViewById(R.id.tv_fh), 
            rootView.findViewById(R.id.tv_0), rootView.findViewById(R.id.tv_ht)
        };
        for(View view : buttons) {
            view.setBackgroundResource(buttonBackground);
            view.setOnClickListener(clickListener);
        }

    }

    public abstract void onInputComplete(String input);

    /**
     * Replaces both drawables and repaints every circle as empty, so marked digits lose their mark
     * while input stays as it is.
     */
    public void setCircleDrawables(int drawables[]) {
        circleDrawables = drawables;
        for(int i = 0; i < digitViews.length; i++)
            digitViews[i].setBackgroundDrawable(resources.getDrawable(circleDrawables[0]));

    }

    /**
     * Marks the slot of the digit just appended: with input "12", digitViews[1] gets the filled
     * drawable. Callers append first, so input is never empty here.
     */
    final void markLastDigit() {
        if(digitViews[input.length() - 1] != null)
            digitViews[input.length() - 1].setBackgroundDrawable(resources.getDrawable(circleDrawables[1]));
    }

    public void clear() {
        input = "";
        resetCircles();
    }

    private void resetCircles() {
        for(int i = 0; i < digitViews.length; i++)
            if(digitViews[i] != null)
                digitViews[i].setBackgroundDrawable(resources.getDrawable(circleDrawables[0]));

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
