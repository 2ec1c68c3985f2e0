/*
 * Builds the about dialog from string resources: a title, the message, and one close button
 * labelled with the contact dialog's string.
 */
package ma.ircam.chiffres.iu.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ma.ircam.chiffres.R;

/**
 * DialogFragment A propos: ce qu'est l'application
 */
public class AProposDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.apropos_dialog_titre);
        builder.setMessage(R.string.apropos_dialog_message);
        // A null listener is enough here, because an AlertDialog button dismisses the dialog by
        // itself.
        builder.setNegativeButton(R.string.contact_dialog_fermer, null);

        return builder.create();
    }
}
