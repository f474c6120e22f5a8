/*
 * Empty support-library Fragment subclass that adds no behaviour of its own.
 */
package com.dm.liuliu.module;

import android.support.v4.app.Fragment;

public class CustomBaseFragment extends Fragment {

}
