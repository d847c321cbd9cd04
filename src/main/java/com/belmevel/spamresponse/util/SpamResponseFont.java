/*
 * Sets one of four bundled typefaces on a view that is a TextView, EditText or Button, loading the
 * face from the app's assets on every call with no caching or shared state. Each public method
 * follows the same steps and differs only in the asset path it passes, so any order of calls works
 * and the last call sets the face.
 */
package com.belmevel.spamresponse.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SpamResponseFont {

    /**
     * Paths are relative to the app's assets folder, as read by AssetManager through
     * Typeface.createFromAsset.
     */
    private static final String FONT_SOURCE_SANS_PRO_SEMI_BOLD = "font/SourceSansPro-SemiBold.ttf";
    private static final String FONT_SOURCE_SANS_PRO_REGULAR = "font/SourceSansPro-Regular.ttf";
    private static final String FONT_SOURCE_SANS_PRO_BOLD = "font/SourceSansPro-Bold.ttf";
    /**
     * This face is an OpenType file, while the three others are TrueType files.
     */
    private static final String FONT_CIRCULAR_BOLD = "font/CircularXX-Bold.otf";

    /**
     * A null view fails every instanceof check below, so nothing happens and no exception is
     * raised.
     */
    public void applySourceSansProSemiBoldFont(Context context, View view) {
        try {
            // The checks are separate ifs, not else-ifs, so a view matching more than one type
            // gets the typeface set once per matching check.
            if(view instanceof  TextView){
                ((TextView)view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_SOURCE_SANS_PRO_SEMI_BOLD));
            }
            // EditText extends TextView, so an EditText has already matched the check above before
            // reaching this one.
            if(view instanceof  EditText){
                ((EditText)view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_SOURCE_SANS_PRO_SEMI_BOLD));
            }
            if(view instanceof  Button){
                ((Button) view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_SOURCE_SANS_PRO_SEMI_BOLD));
            }
        }catch (Exception e){
            // A missing asset or a null context ends here, and the view keeps whatever typeface it
            // had before the call.
            e.printStackTrace();
        }
    }

    public void applySourceSansProRegularFont(Context context, View view) {
        try {
            if(view instanceof  TextView){
                ((TextView)view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_SOURCE_SANS_PRO_REGULAR));
            }
            if(view instanceof  EditText){
                ((EditText)view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_SOURCE_SANS_PRO_REGULAR));
            }
            if(view instanceof  Button){
                ((Button) view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_SOURCE_SANS_PRO_REGULAR));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void applySourceSansProBoldFont(Context context, View view) {
        try {
            if(view instanceof  TextView){
                ((TextView)view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_SOURCE_SANS_PRO_BOLD));
            }
            if(view instanceof  EditText){
                ((EditText)view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_SOURCE_SANS_PRO_BOLD));
            }
            if(view instanceof  Button){
                ((Button) view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_SOURCE_SANS_PRO_BOLD));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void applyCircularBoldFont(Context context, View view) {
        try {
            if(view instanceof  TextView){
                ((TextView)view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_CIRCULAR_BOLD));
            }
            if(view instanceof  EditText){
                ((EditText)view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_CIRCULAR_BOLD));
            }
            if(view instanceof  Button){
                ((Button) view).setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_CIRCULAR_BOLD));
            }
        }catch (Exception e){
            // If the first assignment succeeds and a later one fails, the view keeps the face set
            // by that first assignment.
            e.printStackTrace();
        }
    }
}
