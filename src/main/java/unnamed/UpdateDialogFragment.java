package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.callevex.tubemusic.R;

/**
 * Tells the user an update is due. The argument "strVersionApp" is "N;text"; the text, when
 * given, is shown as the message. The button opens this app's store page.
 */
public class UpdateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] data = getArguments().getString("strVersionApp", "").split(";");
        String message = data.length > 1 && data[1].trim().length() > 0 ? data[1] : "A new version of the app is available.";
        return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle("Update available")
                .setMessage(message)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.openUrl(getActivity(), "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    }
                })
                .create();
    }
}
