// Stand-in for the like-button library (no registry serves it): a toggle that keeps its liked
// state, shows it as a solid colour and tells its listener when a tap changes it.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LikeButton extends ImageView implements View.OnClickListener {
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
        setLiked(false);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        setBackgroundColor(liked ? Color.rgb(233, 30, 99) : Color.rgb(189, 189, 189));
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.liked(this);
            } else {
                listener.unLiked(this);
            }
        }
    }
}
