// Stand-in for the Facebook Audience Network SDK (the ad network can't be reached here): only what FacebookNativeAdService calls.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tap plays the media, the next pauses it.
 */
public class MediaView extends View {
    private MediaViewListener listener;
    private boolean playing;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A click toggles play and pause; onComplete, volume and fullscreen events never fire
        // here, unlike real playback in the SDK.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playing = !playing;
                if (listener == null) {
                    return;
                }
                if (playing) {
                    listener.onPlay(MediaView.this);
                } else {
                    listener.onPause(MediaView.this);
                }
            }
        });
    }

    public void setListener(MediaViewListener listener) {
        this.listener = listener;
    }
}
