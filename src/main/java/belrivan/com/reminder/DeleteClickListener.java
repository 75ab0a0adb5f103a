/*
 * First link of the note deletion chain: a click shows a confirmation dialog, and its yes button
 * hands off to DeleteConfirmListener, then DeleteTask, then RefreshNotesRunnable, each holding the
 * previous one to reach the adapter and row position.
 */
package belrivan.com.reminder;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DeleteClickListener implements View.OnClickListener {

    final NoteListAdapter adapter;
    final int position;

    DeleteClickListener(NoteListAdapter noteListAdapter, int position) {
        this.adapter = noteListAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this.adapter.activity);
        alert.setTitle("Delete note?");
        alert.setMessage("Do you want to delete this note? It will be deleted permanently.");
        alert.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this));

        // A null listener means the no button just closes the dialog.
        alert.setNegativeButton(android.R.string.no, null);
        alert.show();
    }
}
