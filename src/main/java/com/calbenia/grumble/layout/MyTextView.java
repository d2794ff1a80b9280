/*
 * A TextView that loads a font file from the app's assets in every constructor, so each instance
 * shows that typeface whether it is built in code or from a layout.
 */
package com.calbenia.grumble.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class MyTextView extends TextView {

	public MyTextView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init();
	}
	public MyTextView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	public MyTextView(Context context){
		super(context);
		init();
	}
	private void init(){
		// Skipped in the layout editor's preview, which keeps the default typeface there.
		if(!isInEditMode()){
			Typeface tf=null;
			try{
				tf=Typeface.createFromAsset(getContext().getAssets(),"fonts/Lato-Regular.ttf");
			}catch(Exception e){
				Log.e("Error","Oops you forgot to add the fucking font! You fucking idiot.");
			}
			// tf is still null when the asset could not be loaded, which leaves the view on the
			// default typeface.
			setTypeface(tf);
		}
	}
}
