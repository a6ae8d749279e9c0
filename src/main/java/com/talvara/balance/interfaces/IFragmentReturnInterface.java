/*
 * Callback that hands a returned Fragment to its implementer.
 */
package com.talvara.balance.interfaces;

import androidx.fragment.app.Fragment;

public interface IFragmentReturnInterface {
    void fragmentReturned(Fragment frag);
}
