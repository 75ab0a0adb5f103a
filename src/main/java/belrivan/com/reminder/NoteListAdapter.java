/*
 * Binds note records to the list of all notes and opens the editor when a row is tapped. A record
 * with id -1 is drawn as a header showing its DESC text. Every other row shows a shortened
 * description, a status badge, metadata, and play, delete and share buttons. The delete chain
 * reads its notes list and activity directly to remove records and refresh the list.
 */
package belrivan.com.reminder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class NoteListAdapter extends ArrayAdapter<NoteRecord> implements AdapterView.OnItemClickListener {
    List<NoteRecord> notes;
    Activity activity;
    private SpeechPlayer speaker;

    public NoteListAdapter(Activity context, int resource, List<NoteRecord> notes, SpeechPlayer speaker) {
        super(context, resource, notes);
        this.notes = notes;
        this.activity = context;
        this.speaker = speaker;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        long noteId = notes.get(position).getId();
        View v;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        if (noteId == -1) {
            v = layoutInflater.inflate(R.layout.layout_allnotes_header, null);
            ((TextView) v.findViewById(R.id.description)).setText(notes.get(position).getValue("DESC"));
        } else {
            v = layoutInflater.inflate(R.layout.layout_allnotes_list, null);
            TextView description = (TextView) v.findViewById(R.id.description);
            TextView metadata = (TextView) v.findViewById(R.id.metadata);


            final ImageView play = (ImageView) v.findViewById(R.id.play);
            ImageView delete = (ImageView) v.findViewById(R.id.delete);
            TextView status = (TextView) v.findViewById(R.id.status);
            // The row position is captured, so DeleteTask later resolves the note id from whatever
            // record sits at that index.
            delete.setOnClickListener(new DeleteClickListener(this, position));
            // getValue returns an empty string for a missing key, so split never sees null; only
            // the first line is kept.
            String descriptionText = notes.get(position).getValue("DESC").split("\n")[0];

            // Cuts to 30 characters plus an ellipsis: a 45-character line shows its first 30
            // characters followed by ..., 33 in all.
            description.setText(descriptionText.length() > 30 ? descriptionText.substring(0, 30) + "..." : descriptionText);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String description = notes.get(position).getValue("DESC");
                    // The icon is passed so SpeechPlayer can switch it between play and pause.
                    speaker.speakNote(description, play);
                }
            });
            String state = notes.get(position).getValue("STATUS");
            String isReminder = notes.get(position).getValue("isReminder");
            // EXPIRED takes precedence over the reminder flag, and a live reminder keeps the
            // layout's own status text and colour.
            if ("EXPIRED".equalsIgnoreCase(state)) {
                status.setText(state);
                int color = Color.rgb(220, 100, 100);
                status.setBackgroundColor(color);
            } else if (!"Y".equalsIgnoreCase(isReminder)) {
                status.setText("NOTE");
                int color = Color.rgb(215, 208, 0);
                status.setBackgroundColor(color);
            }
            metadata.setText(notes.get(position).getValue("METADATA"));
            ImageView share = (ImageView) v.findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // Shares the full description, not the shortened first line, with a fixed
                    // sign-off appended.
                    intent.putExtra(Intent.EXTRA_TEXT, notes.get(position).getValue("DESC") + "\n\nSent via:https://vendor.example/");
                    intent.setType("text/plain");
                    activity.startActivity(intent);
                }
            });
        }

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        long noteId = notes.get(i).getId();
        Intent intent = new Intent(activity, CreateReminderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The header row launches the editor with no Id extra, while other rows pass their note
        // id.
        if (noteId != -1) {
            intent.putExtra("Id", noteId);
        }
        activity.startActivity(intent);
    }
}
