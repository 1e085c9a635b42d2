package media;

import androidx.media3.common.Player;

// Stand-in for Media3's Player interface under the name the player controls use for it; the
// player contract itself is androidx.media3.common.Player.
public interface PlaybackControl extends Player {
}
