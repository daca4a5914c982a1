package net.evvemex.kyoikukanji.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.evvemex.kyoikukanji.MainActivity;
import net.evvemex.kyoikukanji.R;

/**
 * This Fragment is used for an error that returns from the API server. The anticipated API errors
 * are as follows:
 *  - No network connectivity
 *  - Structured server error
 *  - Unstructured server response
 *  - Unsuccessful HTTP (e.g. 404 or other) with or without body
 * It shows a page with a message describing the problem.
 */
public class ApiErrorFragment extends Fragment {
    private TextView mApiErrorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.api_error_fragment, container, false);

        // AdView
        AdView adView = (AdView)view.findViewById(R.id.adView);

        // Fetch our Views
        mApiErrorText = (TextView) view.findViewById(R.id.apiErrorText);

        // Tapping the error text re-generates MainActivity with recreate()
        mApiErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be MainActivity. recreate() rebuilds the activity, so its startup
                // runs again.
                MainActivity activity = (MainActivity) getActivity();
                activity.recreate();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so mApiErrorText is already assigned.
        Bundle args = getArguments();
        // Arguments must be set with this key before the fragment is attached. Without any
        // arguments, getArguments() returns null.
        String message = args.getString("api_error_fragment_message_key");

        mApiErrorText.setText(message);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide the action bar
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }
}
