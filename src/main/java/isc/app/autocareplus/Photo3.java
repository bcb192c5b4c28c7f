/*
 * Fragment with no logic of its own: it inflates fragment_photo3 without attaching it to the
 * container and returns that view.
 */
package isc.app.autocareplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class Photo3 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo3,
                container, false);
        return view;
    }
}
