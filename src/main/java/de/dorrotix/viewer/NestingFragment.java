package de.dorrotix.viewer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of fragments that host fragments of their own (the Viewer hosts its drawer and pages).
 * Nested transactions go through _getChildFragmentManager().
 */
public class NestingFragment extends Fragment {

    /**
     * The manager of this fragment's own children. It is looked up on every call, because a
     * retained fragment gets a new child manager each time it is attached to a new activity, so a
     * reference kept from an earlier attachment would point at a destroyed one.
     */
    protected FragmentManager _getChildFragmentManager() {
        return getChildFragmentManager();
    }
}
