package com.aldatia.toollist_three.fragment;

import android.app.Fragment;

/** The tool list's "9sCs" tab. Placeholder so that NPToolListActivity compiles; the page is issue K's. */
public class NPSuggestFragment extends Fragment {
}
