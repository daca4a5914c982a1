/*
 * Shows the attribution screen: onCreateView inflates R.layout.attribution_fragment without
 * attaching it to the container and returns that view, with no further setup.
 */
package net.evvemex.kyoikukanji.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.evvemex.kyoikukanji.R;

public class AttributionFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.attribution_fragment, container, false);

        return view;
    }
}
