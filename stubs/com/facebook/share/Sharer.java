// Stand-in for the Facebook SDK (sign-in and share): the members the game calls; see CallbackManager.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
