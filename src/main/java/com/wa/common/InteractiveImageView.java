/*
 * Image view that routes every tap through one platform click listener it installs itself. That
 * listener first toggles the selected state when a checked listener is set, then calls the custom
 * click listener, so a click handler already sees the new state.
 */
package com.wa.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image button. A tap calls the click listener; with a checked listener set, a tap also toggles
 * the checked state, which shows as the view's selected state.
 */
public class InteractiveImageView extends ImageView {
    public static final String LOG_TAG = InteractiveImageView.class.getSimpleName();

    public interface OnClickListener {
        void onClick(View v);
    }

    public interface OnCheckedListener {
        void onChecked(View v, boolean isChecked);
    }

    private OnClickListener onClickListener;
    private OnCheckedListener onCheckedListener;

    public InteractiveImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Calls super because this class's own setOnClickListener takes a different listener type
        // and only stores it.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(onCheckedListener != null){
                    // The checked state is the view's selected state, so toggling flips isSelected
                    // and notifies the checked listener.
                    setChecked(!isSelected(), true);
                }
                if(onClickListener != null){
                    onClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnClickListener(final OnClickListener listener){
        onClickListener = listener;
    }

    public void setOnCheckedListener(final OnCheckedListener listener){
        onCheckedListener = listener;
    }

    /**
     * With notify false the state changes without calling the checked listener, which lets code
     * set the state without a callback.
     */
    public void setChecked(final boolean checked, final boolean notify){
        setSelected(checked);
        if(notify && onCheckedListener != null){
            onCheckedListener.onChecked(this, checked);
        }
    }
}
