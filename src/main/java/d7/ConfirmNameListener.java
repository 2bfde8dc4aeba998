package d7;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

import java.util.HashMap;

/**
 * Confirm button of the change-user-name dialog: sends the typed name to the server.
 */
public final class ConfirmNameListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;
    public final EditText nameInput;

    public ConfirmNameListener(ProfileActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("user_name", nameInput.getText().toString().trim());
        // sendTaskRequest and ProfileResponseHandler match the task against this literal.
        requestParams.put("task", "updateUserName");
        activity.sendTaskRequest(ProfileActivity.updateUserNameUrl, requestParams);
    }
}
