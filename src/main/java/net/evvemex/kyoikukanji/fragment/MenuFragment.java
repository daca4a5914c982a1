/*
 * Main menu screen with two tappable views: the index button opens the level selection screen
 * (NewUpdateFragment) and the attribution text opens AttributionFragment. onActivityCreated reads
 * the "has_internet" argument, so the fragment must be created with an arguments bundle holding
 * it. onClick swaps the fragment shown in R.id.container.
 */
package net.evvemex.kyoikukanji.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.evvemex.kyoikukanji.R;

public class MenuFragment extends Fragment implements View.OnClickListener {
    private Button mKanjiIndexButton;

    private boolean mHasInternet;
    private TextView mAttributionTextView;

    public MenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.main_menu_fragment, container, false);
        mKanjiIndexButton = (Button) contentView.findViewById(R.id.kanjiIndexButton);
        mKanjiIndexButton.setOnClickListener(this);
        mAttributionTextView = (TextView) contentView.findViewById(R.id.attributionText);
        mAttributionTextView.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getArguments() is not null-checked, so starting this fragment without an arguments
        // bundle throws.
        super.onActivityCreated(savedInstanceState);
        // Receives whether we have internet access
        mHasInternet = getArguments().getBoolean("has_internet");
        // Only the button label changes; the button keeps its click listener.
        if (!mHasInternet) {
            // Displays network error on the index button
            mKanjiIndexButton.setText(getResources().getString(R.string.no_internet));
        }
        mHasInternet = true;
    }

    @Override
    public void onClick(View v) {
        // Both branches replace whatever sits in R.id.container and add the transaction to the
        // back stack, so Back returns to this menu.
        if (v.getId() == R.id.attributionText) {
            AttributionFragment attributionFragment = new AttributionFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, attributionFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (v.getId() == R.id.kanjiIndexButton){
            if (mHasInternet) {
                Fragment newUpdate = new NewUpdateFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, newUpdate);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }
}
