// Stand-in for the like-button library's listener (no registry serves it): the members the app calls.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
