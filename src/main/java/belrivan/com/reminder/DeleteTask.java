/*
 * Background step of deletion: looks up the note id at the stored row position, cancels its alarm
 * and removes its rows, then posts RefreshNotesRunnable to the UI thread, where the adapter may be
 * changed.
 */
package belrivan.com.reminder;

import android.app.Activity;

class DeleteTask implements Runnable {
    final DeleteConfirmListener confirmListener;

    DeleteTask(DeleteConfirmListener deleteConfirmListener) {
        this.confirmListener = deleteConfirmListener;
    }

    @Override
    public void run() {
        Activity activity = this.confirmListener.clickListener.adapter.activity;
        long noteId = this.confirmListener.clickListener.adapter.notes.get(this.confirmListener.clickListener.position).getId();
        ReminderHelper.deleteReminder(activity, noteId);
        activity.runOnUiThread(new RefreshNotesRunnable(this));
    }
}
