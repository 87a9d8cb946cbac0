// Stand-in for Glide's DataSource (Glide not served here): where a loaded image came from.
package com.bumptech.glide.load;

public enum DataSource {
    LOCAL,
    REMOTE
}
