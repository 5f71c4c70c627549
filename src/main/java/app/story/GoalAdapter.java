/*
 * Shows GoalItem objects as goal_row rows: ArrayAdapter keeps the list, and getView builds or
 * recycles a row and fills its title and subtitle according to the item's state. One typeface,
 * loaded in the constructor, is applied to both text views of every row.
 */
package app.story;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaradex.stefano.lapse2.R;

import java.util.ArrayList;

public class GoalAdapter extends ArrayAdapter {

    private ArrayList goals;
    private Context context;
    private Typeface typeface;

    /**
     * Loading the font here means getView never reads the asset. The list must hold GoalItem
     * objects or the cast in getView throws.
     */
    public GoalAdapter(ArrayList _goals, Context _context) {
        super(_context, R.layout.goal_row, _goals);
        goals = _goals;
        context = _context;
        typeface = Typeface.createFromAsset(context.getAssets(), "bptypewrite.regular.mine.ttf");
    }

    @Override
    public View getView(int _pos, View _view, ViewGroup _parent) {

        GoalItem item = (GoalItem) getItem(_pos);
        final ViewHolder vh;

        // A null view means there is nothing to recycle, so the row is inflated and its two
        // TextViews are cached in a ViewHolder tag; a recycled row gets them back from the tag.
        if (_view == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            _view = inflater.inflate(R.layout.goal_row, _parent, false);

            vh.titleView = (TextView) _view.findViewById(R.id.title);
            vh.subtitleView = (TextView) _view.findViewById(R.id.subtitle);

            _view.setTag(vh);
        } else {
            vh = (ViewHolder) _view.getTag();
        }

        if(item != null) {
            vh.titleView.setText(item.getTitle());
            // State 2 shows the completed text in the enabled color, state 1 the pending text in
            // the disabled color, and any other value, such as the initial 0, shows "? ? ?". Each
            // branch sets both colors because a recycled row keeps the ones it had.
            if(item.getState() == 2) {
                vh.subtitleView.setText(item.getCompletedText());
                vh.titleView.setTextColor(context.getResources().getColor(R.color.option_text_enabled));
                vh.subtitleView.setTextColor(context.getResources().getColor(R.color.option_text_enabled));
            } else if(item.getState() == 1) {
                vh.subtitleView.setText(item.getPendingText());
                vh.titleView.setTextColor(context.getResources().getColor(R.color.option_text_disabled));
                vh.subtitleView.setTextColor(context.getResources().getColor(R.color.option_text_disabled));
            } else {
                vh.subtitleView.setText("? ? ?");
                vh.titleView.setTextColor(context.getResources().getColor(R.color.option_text_disabled));
                vh.subtitleView.setTextColor(context.getResources().getColor(R.color.option_text_disabled));
            }
        }
        vh.titleView.setTypeface(typeface);
        vh.subtitleView.setTypeface(typeface);

        return _view;
    }

    private static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
    }
}
