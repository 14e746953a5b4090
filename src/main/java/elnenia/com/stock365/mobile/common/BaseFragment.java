/*
 * An abstract fragment base for subclasses. It replaces the fragment's arguments, passes activity
 * results to child fragments, and gives empty hooks for stopping requests, foreground re-entry and
 * back handling.
 */
package elnenia.com.stock365.mobile.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract void onClick(View v);

    /**
     * Clears the current arguments and copies in the bundle. Nothing happens when either one is
     * null, so onForegroundEntered's null call does nothing unless a subclass overrides it.
     */
    public void reRequest(Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null && bundle != null) {
            arguments.clear();
            arguments.putAll(bundle);
        }
    }

    public void onForegroundEntered() {
        reRequest(null);
    }

    public void stopRequest() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 子Fragmentへ結果を転送する
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            // Each non-null child fragment gets the same request code, result code and data.
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    //event method for close of this fragment
    public boolean back() {
        // Returning false reports that the fragment did not handle the close.
        return false;
    }
}
