/*
 * Last step of deletion, run on the UI thread: builds a probe record with the deleted note's id.
 * Because NoteRecord equality is by id, removeAll drops every list entry with that id before the
 * list is redrawn.
 */
package belrivan.com.reminder;

import java.util.Collections;

class RefreshNotesRunnable implements Runnable {
    final DeleteTask task;

    RefreshNotesRunnable(DeleteTask deleteTask) {
        this.task = deleteTask;
    }

    @Override
    public void run() {
        NoteRecord noteRecord = new NoteRecord();
        long noteId = this.task.confirmListener.clickListener.adapter.notes.get(this.task.confirmListener.clickListener.position).getId();
        noteRecord.setEntry(noteId, "", "");
        this.task.confirmListener.clickListener.adapter.notes.removeAll(Collections.singleton(noteRecord));
        this.task.confirmListener.clickListener.adapter.notifyDataSetChanged();
    }
}
