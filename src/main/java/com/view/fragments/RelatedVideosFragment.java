package com.view.fragments;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog listing videos related to the one playing.
 */
public class RelatedVideosFragment extends DialogFragment {
}
