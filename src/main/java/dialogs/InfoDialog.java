/*
 * Builds the game's full-screen dialogs. open makes a dialog from a layout, sets the title font
 * and wires the close button to an optional sound and dismissal; show uses it for the info layout,
 * and StorylineDialog does the same for its own. Any layout passed to open needs views with the
 * ids title and close_button.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaradex.stefano.lapse2.R;

import app.story.FontLoader;

/**
 * Full-screen dialog with the game's info text, closed by its close button.
 */
public class InfoDialog {

    public void show(final Activity activity) {
        final Dialog dialog = open(activity, R.layout.dialog_info);
        ((TextView) dialog.findViewById(R.id.info_text)).setTypeface(FontLoader.loadTypeface(activity));
        dialog.show();
    }

    /**
     * Builds a full-screen dialog from the layout, with its title in the game's font and its close
     * button playing the closing sound when sounds are on.
     */
    static Dialog open(final Activity activity, int layout) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do nothing; the close button is the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        // Set after setContentView so the window fills the screen instead of wrapping its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ((TextView) dialog.findViewById(R.id.title)).setTypeface(FontLoader.loadTypeface(activity));
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing EFFECTS key counts as on.
                if (activity.getSharedPreferences("SharedPref", Context.MODE_PRIVATE).getBoolean("EFFECTS", true)) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(activity, R.raw.closing_options);
                    // Each tap gets its own player, released when its sound ends.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    });
                    mediaPlayer.start();
                }
                // Dismisses without waiting for the sound.
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
