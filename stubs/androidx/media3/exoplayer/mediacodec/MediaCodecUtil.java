package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for Media3's MediaCodecUtil.getDecoderInfos: the platform decoders for a MIME type, in
// the platform's order. A secure decoder is one with the secure-playback feature; tunneling
// likewise.
public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    public static List getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws DecoderQueryException {
        List<MediaCodecInfo> decoders = new ArrayList<>();
        try {
            for (android.media.MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mimeType)) {
                        continue;
                    }
                    android.media.MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                    boolean secure = capabilities.isFeatureSupported(android.media.MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
                    boolean tunneling = capabilities.isFeatureSupported(android.media.MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback);
                    if ((requiresSecureDecoder && !secure) || (requiresTunnelingDecoder && !tunneling)) {
                        continue;
                    }
                    decoders.add(new MediaCodecInfo(info.getName(), mimeType, secure));
                }
            }
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        return Collections.unmodifiableList(decoders);
    }
}
