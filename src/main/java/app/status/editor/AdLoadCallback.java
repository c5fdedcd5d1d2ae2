package app.status.editor;

import androidx.fragment.app.FragmentActivity;

import android.os.RemoteException;
import android.widget.Toast;

import app.common.AppHelper;

import b.f.b.b.a.z.b_2;
import b.f.b.b.a.z.c_2;
import b.f.b.b.f.a.rg;
import b.f.b.b.f.a.tg;

import in.quanoren.apollo.R;

/**
 * Callback for the rewarded ad load started from the editor screen. Both outcomes first close
 * the fragment's dialog if it is still showing.
 */
public class AdLoadCallback extends c_2 {

    public final StatusEditorFragment fragment;

    public AdLoadCallback(StatusEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a() {
        if (fragment.getProgressDialog() != null && fragment.getProgressDialog().isShowing()) {
            fragment.getProgressDialog().dismiss();
        }
        FragmentActivity activity = fragment.getActivity();
        b_2 callback = new b_2() {
        };
        rg delegate = fragment.getRewardedAd().a_6;
        // Hands the callback and the wrapped activity to the ad's remote delegate
        try {
            delegate.a.a(new tg(callback));
            delegate.a.w(new b.f.b.b.d.b_2<>(activity));
        } catch (RemoteException e) {
            // A failed remote call is only logged. No toast is shown on this path.
            AppHelper.logWarning("#007 Could not call remote method.", e);
        }
    }

    @Override
    public void a(int error) {
        if (fragment.getProgressDialog() != null && fragment.getProgressDialog().isShowing()) {
            fragment.getProgressDialog().dismiss();
        }
        // The error code is ignored, so every failure shows the same generic message.
        Toast.makeText(
                fragment.getContext(),
                fragment.getString(R.string.txt_generic_error),
                Toast.LENGTH_SHORT).show();
    }
}
