/*
 * Answers the dialog's yes button by running DeleteTask on AsyncTask's background executor,
 * keeping the Room work off the main thread.
 */
package belrivan.com.reminder;

import android.content.DialogInterface;
import android.os.AsyncTask;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AsyncTask.execute(new DeleteTask(this));
    }
}
