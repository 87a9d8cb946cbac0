// Stand-in for Glide's Transition (Glide not served here): the animation a target may run; none here.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
