/*
 * Shows the contact details in an alert dialog with a single close button, and turns a tap on an
 * address, phone, e-mail or web line into an Android intent that opens a map, the dialler, a mail
 * sender or a browser. The dialog view is inflated in onCreateDialog, but the row views are only
 * looked up and wired in onStart. By then getDialog() returns the built dialog. Tapping an icon is
 * routed to the text of its row, so each action is handled in one place.
 */
package ma.ircam.chiffres.iu.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ma.ircam.chiffres.R;

/**
 * DialogFragment de Contact: Coordonnées de contact
 */
public class ContactDialog extends DialogFragment implements View.OnClickListener {
    private TextView mIRCAMAbvTxv;
    private TextView mIRCAMtitreTxv;
    private TextView mAdresseTxv;
    private TextView mTelTxv;
    private TextView mEmailTxv;
    private TextView mSiteWebTxv;
    private ImageView mIconeAdresse;
    private ImageView mIconeTel;
    private ImageView mIconeEmail;
    private ImageView mIconeSiteWeb;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.contact_dialog_titre);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_contact, null);
        builder.setView(v);
        builder.setNegativeButton(R.string.contact_dialog_fermer, null);

        return builder.create();
    }

    /**
     * Searches the dialog rather than the fragment's view, because the layout was handed to the
     * AlertDialog builder and the fragment has no view of its own. Listeners are set again on
     * every onStart.
     */
    private void initialiser(Dialog v) {
        mIRCAMAbvTxv = (TextView) v.findViewById(R.id.contact_ircam_abv);
        mIRCAMtitreTxv = (TextView) v.findViewById(R.id.contact_ircam_titre);
        mAdresseTxv = (TextView) v.findViewById(R.id.contact_adresse);
        mTelTxv = (TextView) v.findViewById(R.id.contact_tel);
        mEmailTxv = (TextView) v.findViewById(R.id.contact_email);
        mSiteWebTxv = (TextView) v.findViewById(R.id.contact_siteweb);
        mIconeAdresse = (ImageView) v.findViewById(R.id.contact_ic_adresse);
        mIconeTel = (ImageView) v.findViewById(R.id.contact_ic_tel);
        mIconeEmail = (ImageView) v.findViewById(R.id.contact_ic_email);
        mIconeSiteWeb = (ImageView) v.findViewById(R.id.contact_ic_siteweb);

        mAdresseTxv.setOnClickListener(this);
        mTelTxv.setOnClickListener(this);
        mEmailTxv.setOnClickListener(this);
        mSiteWebTxv.setOnClickListener(this);
        mIconeAdresse.setOnClickListener(this);
        mIconeTel.setOnClickListener(this);
        mIconeEmail.setOnClickListener(this);
        mIconeSiteWeb.setOnClickListener(this);

        // Textes et icônes en blanc pour les versions antérieures à Honeycomb
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mIRCAMAbvTxv.setTextColor(Color.WHITE);
            mIRCAMtitreTxv.setTextColor(Color.WHITE);
            mAdresseTxv.setTextColor(Color.WHITE);
            mTelTxv.setTextColor(Color.WHITE);
            mEmailTxv.setTextColor(Color.WHITE);
            mSiteWebTxv.setTextColor(Color.WHITE);
            mIconeAdresse.setColorFilter(Color.WHITE);
            mIconeTel.setColorFilter(Color.WHITE);
            mIconeEmail.setColorFilter(Color.WHITE);
            mIconeSiteWeb.setColorFilter(Color.WHITE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after super.onStart(), which shows the dialog. The inflated layout is then attached
        // and findViewById can reach it.
        initialiser(getDialog());
    }

    /**
     * Each text view starts its own intent. An icon click only forwards to its row and then
     * matches none of the branches below, so the intent is never started twice.
     */
    @Override
    public void onClick(View v) {
        // Un clic sur une icône est transmis au texte de la même ligne
        if (v instanceof ImageView) {
            ((LinearLayout) v.getParent()).getChildAt(0).performClick();
        }
        if (v == mAdresseTxv) {
            String url = "http://maps.google.com/maps?q=loc:12.345678,-1.234567 (Example Org)";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(intent);
        }
        else if(v == mTelTxv) {
            // The number dialled comes from the view's tag, not from its displayed text. This lets
            // the screen show a formatted number while ACTION_DIAL only pre-fills the dialler.
            String num = mTelTxv.getTag().toString();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
            getActivity().startActivity(intent);
        }
        else if(v == mEmailTxv) {
            // The displayed address is passed as the recipient array of an ACTION_SEND intent. The
            // subject is the app name followed by " (Android)".
            String email = mEmailTxv.getText().toString();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " (Android)");
            getActivity().startActivity(intent);
        }
        else if(v == mSiteWebTxv) {
            String url = "http://" + mSiteWebTxv.getText().toString();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(intent);
        }
    }
}
