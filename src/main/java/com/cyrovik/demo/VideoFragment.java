/*
 * Plays a video inside a fragment: the URL is read from the "videoUrl" argument, parsed into a Uri
 * and loaded into the layout's VideoView, which gets a standard MediaController for playback
 * controls and starts at once when the view is created.
 */
package com.cyrovik.demo;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyrovik.R;

public class VideoFragment extends FragmentBase {
    /**
     * Stays empty when the fragment was created without an arguments bundle.
     */
    private String videoUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            videoUrl = args.getString("videoUrl");
        }

        final VideoView videoView = (VideoView)view.findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(getContext()));
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }
}
