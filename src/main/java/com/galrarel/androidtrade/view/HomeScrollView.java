package com.galrarel.androidtrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Plain ScrollView with no added behaviour.
 */
public class HomeScrollView extends ScrollView{

    public HomeScrollView(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
    }
}
