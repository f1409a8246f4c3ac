package com.aldatia.toollist_three.fragment;

import android.app.Fragment;

import com.aldatia.auth.util.NPQRCodeResult;

/** The tool list's "Account" tab. Placeholder so that NPToolListActivity compiles; the page is issue K's. */
public class NPMemberFragment extends Fragment {

    public void prcessScanningResult(NPQRCodeResult result) {
    }
}
