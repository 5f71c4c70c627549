/*
 * Picks the typeface for all displayed text from the R.string.prefix resource. The prefixes "ru",
 * "ar" and "vi" each get their own choice, and every other value falls back to the bptypewrite
 * asset font.
 */
package app.story;

import android.app.Activity;
import android.graphics.Typeface;

import com.quaradex.stefano.lapse2.R;

public abstract class FontLoader {

    public static Typeface loadTypeface(Activity activity) {
        String prefix = activity.getString(R.string.prefix);
        Typeface t = null;
        // A String switch compares with equals, so an unlisted prefix reaches default. For "ar"
        // the platform's default typeface is used instead of an asset file.
        switch(prefix) {
            case "ru": {
                t = Typeface.createFromAsset(activity.getAssets(), "code-new-roman.regular.otf");
                break;
            }
            case "ar": {
                t = Typeface.DEFAULT;
                break;
            }
            case "vi": {
                t = Typeface.createFromAsset(activity.getAssets(), "vietnamese-regular.otf");
                break;
            }
            default: {
                t = Typeface.createFromAsset(activity.getAssets(), "bptypewrite.regular.mine.ttf");
                break;
            }
        }
        return t;
    }

}
