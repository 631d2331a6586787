/*
 * An empty support-library Fragment subclass that adds no behaviour of its own.
 */
package com.jalralor.snacks.pay.ali;

import android.support.v4.app.Fragment;

public class ExternalFragment extends Fragment {

}
