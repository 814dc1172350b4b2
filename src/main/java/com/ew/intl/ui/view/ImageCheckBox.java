/*
 * An image that works as a check box: it shows one drawable when checked and another when not,
 * and a click toggles it. The listener hears every change of the checked state.
 */
package com.ew.intl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ImageCheckBox extends ImageView {
    private int checkedId, uncheckedId;
    private boolean checked;
    private OnCheckChangedListener listener;

    public ImageCheckBox(Context context) {
        this(context, null);
    }

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
            }
        });
    }

    /**
     * @param listener 可为 null
     */
    public void setup(int checkedDrawableId, int uncheckedDrawableId, boolean checked, OnCheckChangedListener listener) {
        this.checkedId = checkedDrawableId;
        this.uncheckedId = uncheckedDrawableId;
        this.checked = checked;
        this.listener = listener;
        updateImage();
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        updateImage();
        if (null != listener) {
            listener.onCheckChanged(checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    private void updateImage() {
        int id = checked ? checkedId : uncheckedId;
        if (0 != id) {
            setImageResource(id);
        }
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(boolean isChecked);
    }
}
