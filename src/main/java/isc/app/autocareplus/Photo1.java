/*
 * Fragment that shows a grid of images through an ImageAdapter, set up from the hosting activity's
 * intent extras refId, comp_id and userId and from position. The creator must set position before
 * the view is built, because it becomes the adapter's imgType. shouldRefreshOnResume asks the
 * adapter to look for new images and always returns true.
 */
package isc.app.autocareplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

public class Photo1 extends Fragment {
    public int position;
    public ImageAdapter imageAdapter;
    public GridView imagegrid;

    private String refId,comp_id,userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        refId = getActivity().getIntent().getStringExtra("refId");
        comp_id = getActivity().getIntent().getStringExtra("comp_id");
        userId = getActivity().getIntent().getStringExtra("userId");

        View view = inflater.inflate(R.layout.fragment_photo1,
                container, false);
        imageAdapter = new ImageAdapter(view.getContext());

        // Every branch assigns the same refId, so position only affects imgType.
        switch (position){
            case 0:
                imageAdapter.refId = refId;
                break;
            case 1:
                imageAdapter.refId = refId;
                break;
            case 2:
                imageAdapter.refId = refId;
                break;
            default:
                imageAdapter.refId = refId;
        }

        imageAdapter.userId = userId;
        imageAdapter.comp_id = comp_id;
        imageAdapter.imgType = position;
        // initialize runs only after refId, userId, comp_id and imgType have all been set.
        imageAdapter.initialize();
        imagegrid = view.findViewById(R.id.PhoneImageGrid);
        imagegrid.setAdapter(imageAdapter);


        return view;
    }


    /**
     * Needs onCreateView to have run first, because imageAdapter is created there.
     */
    public boolean shouldRefreshOnResume(){
        imageAdapter.checkForNewImages();
        return true;
    }
}
