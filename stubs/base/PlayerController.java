package base;

import androidx.media3.common.BasePlayer;

// Stand-in for Media3's BasePlayer under the name the player controls use for it; everything is
// in androidx.media3.common.BasePlayer.
public abstract class PlayerController extends BasePlayer {
}
