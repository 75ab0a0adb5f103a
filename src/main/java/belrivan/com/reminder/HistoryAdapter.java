/*
 * Shows history entries in the form ReminderHelper.addHistory writes them: a time, a hyphen, then
 * Y or N. Each row shows the text before the first hyphen, plus a yes or no icon chosen from the
 * text after it.
 */
package belrivan.com.reminder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class HistoryAdapter extends ArrayAdapter<String> {
    List<String> items;

    public HistoryAdapter(Activity context, int resource, List<String> items) {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View v = layoutInflater.inflate(R.layout.history_list, null);
        TextView date = (TextView) v.findViewById(R.id.date);
        ImageView status = (ImageView) v.findViewById(R.id.mark);

        String content = items.get(position);

        // A null or empty entry shows placeholder text and the no icon.
        if (content == null || content.isEmpty()) {
            date.setText("No date found");
            status.setImageResource(R.drawable.no);
        } else {
            date.setText(content.split("-")[0]);

            // The match ignores case, so y also shows the yes icon; any other marker shows the no
            // icon.
            if ("Y".equalsIgnoreCase(content.split("-")[1]))
                status.setImageResource(R.drawable.yes);
            else
                status.setImageResource(R.drawable.no);

        }


        return v;
    }

}
