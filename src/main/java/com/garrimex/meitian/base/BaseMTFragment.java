/*
 * An empty Fragment subclass; it adds nothing to the androidx Fragment it extends.
 */
package com.garrimex.meitian.base;

import androidx.fragment.app.Fragment;

public class BaseMTFragment extends Fragment {
}
