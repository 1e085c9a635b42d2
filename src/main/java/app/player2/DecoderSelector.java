package app.player2;

import androidx.media3.exoplayer.mediacodec.DecoderQueryException;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.List;

public final class DecoderSelector implements DecoderRanking {
    public static final DecoderSelector alternateInstance;
    public static final DecoderSelector defaultInstance;

    public List getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws DecoderQueryException {
        return MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
    }

    @Override
    public int rank(Object decoderInfo) {
        // Names starting with "OMX.google" or "c2.android" rank 1; all others rank 0.
        String name = ((MediaCodecInfo) decoderInfo).name;
        if (!name.startsWith("OMX.google")) {
            if (!name.startsWith("c2.android")) {
                return 0;
            }
        }
        return 1;
    }

    static {
        // Both instances are separate objects, but they behave the same in this code.
        DecoderSelector defaultSelector = new DecoderSelector();
        defaultInstance = defaultSelector;
        DecoderSelector alternateSelector = new DecoderSelector();
        alternateInstance = alternateSelector;
    }
}
