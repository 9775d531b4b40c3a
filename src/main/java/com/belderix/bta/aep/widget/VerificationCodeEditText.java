/*
 * The constructor fixes number input and a length filter, then adds a TextWatcher. The watcher
 * forwards onTextChanged to the one listener set through setOnVerificationCodeChangedListener, and
 * changes made before a listener is set are dropped.
 */
package com.belderix.bta.aep.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Field for a verification code of CODE_LENGTH digits; tells its listener of each change and when
 * the code is complete.
 */
public class VerificationCodeEditText extends AppCompatEditText implements VerificationAction {
    public static final int CODE_LENGTH = 6;
    private OnVerificationCodeChangedListener listener;

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps the text at 6 characters, so a pasted 8-digit code keeps its first 6 and
        // completes at once.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener == null) return;
                listener.onVerCodeChanged(s, start, before, count);
                // Fires on each change that leaves exactly 6 characters, so deleting one digit and
                // typing it again reports completion twice.
                if (s.length() == CODE_LENGTH) listener.onInputCompleted(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        this.listener = listener;
    }
}
