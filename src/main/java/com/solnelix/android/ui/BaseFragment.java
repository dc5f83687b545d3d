package com.solnelix.android.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the app's pages.
 */
public class BaseFragment extends Fragment {
}
