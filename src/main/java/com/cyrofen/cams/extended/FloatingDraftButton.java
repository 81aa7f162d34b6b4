/*
 * Subclasses FloatingActionButton with no added behaviour, exposing only the constructor used when
 * inflating from layout XML.
 */
package com.cyrofen.cams.extended;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * 发布动态的悬浮按钮
 */
public class FloatingDraftButton extends FloatingActionButton {

    public FloatingDraftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
