// Stand-in for the Facebook SDK's Sharer: Sharer.Result is a completed share, with the post id the
// Facebook app returned (null when it returned none).
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
