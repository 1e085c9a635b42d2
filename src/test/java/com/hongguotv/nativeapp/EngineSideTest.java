package com.hongguotv.nativeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.TrackSelectionParametersBuilder;
import androidx.media3.exoplayer.mediacodec.AsynchronousMediaCodecCallback;
import androidx.media3.exoplayer.mediacodec.LoudnessCodecController;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.ui.TrackSelectionAdapter;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayerBuilder;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.audio.AudioTrackConfig;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.ui.PlayerView;

import android.app.Activity;
import android.media.*;
import android.os.*;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.catalog.*;
import app.player.*;
import app.player2.*;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.PlayerMessage;
import gesture.*;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.*;
import kotlin.Pair;
import okhttp3.*;
import org.json.*;
import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import androidx.media3.ui.PlayerControlView;
import prefetch.Slot;

// Engine-side paths the app's playback does not reach on the engine stand-in (no
// decoding, no audio output, no touch, no player-control clicks), and the small rules the jobs rest on.
@RunWith(RobolectricTestRunner.class)
public class EngineSideTest {
    @Test
    public void playerControlClicksToggleHideAndResetTracks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView view = new PlayerView(activity);
        activity.setContentView(view);
        ExoPlayerImpl player = new ExoPlayerBuilder(activity, new DefaultRenderersFactory(activity)).build();
        try {
            // Type 1 is audio and type 3 is text in media3. Disabling both first gives the audio
            // option below something to undo.
            player.setTrackSelectionParameters(new TrackSelectionParametersBuilder(TrackSelectionParameters.DEFAULT).setTrackTypeDisabled(1, true).setTrackTypeDisabled(3, true).build());
            view.setPlayer(player);
            PlayerControlView controls = view.controls;
            view.performClick(); // kind 1
            assertTrue(controls.visible);
            // Idling the main looper for six seconds runs the delayed hide without waiting in real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // MessageTask 10 hides them
            assertFalse(controls.visible);
            view.performClick();
            controls.anchor.performClick();
            RecyclerView rows = (RecyclerView) controls.dialog.getContentView();
            rows.getChildAt(0).performClick(); // kind 3, row 0: the speeds
            assertSame(controls.header, rows.getAdapter());
            // The anchor brings back the top rows, so row 1 below is the audio entry and not a
            // speed.
            controls.anchor.performClick();
            rows.getChildAt(1).performClick(); // kind 3, row 1: the audio options
            assertSame(controls.option, rows.getAdapter());
            assertTrue(controls.dialog.isShowing());
            rows.getChildAt(0).performClick(); // kind 2: audio back to automatic
            // The automatic row re-enables audio only, and text stays disabled.
            assertEquals(List.of(3), new ArrayList<>(player.getTrackSelectionParameters().disabledTrackTypes));
            assertEquals("自动", controls.optionList.items[1]);
            assertFalse(controls.dialog.isShowing());
            new ClickActionHandler(4, new TrackSelectionAdapter(controls, 3)).onClick(view); // text: leaves type 3 disabled
            assertEquals(List.of(3), new ArrayList<>(player.getTrackSelectionParameters().disabledTrackTypes));
            view.findViewById(R.id.exo_overflow_show).performClick(); // default kind
            assertTrue(controls.overflow.showAnimator.isStarted());
            view.findViewById(R.id.exo_overflow_hide).performClick();
            assertTrue(controls.overflow.hideAnimator.isStarted());
            // Starting the hide animation stops the running show animation.
            assertFalse(controls.overflow.showAnimator.isStarted());
        } finally {
            // The player is released even when an assertion fails.
            player.release();
        }
    }

    @Test
    public void messageTaskEngineKinds() throws Exception {
        AsynchronousMediaCodecCallback codec = new AsynchronousMediaCodecCallback(new Handler(Looper.getMainLooper()));
        codec.onInputBufferAvailable();
        // With one buffer available and two flushes pending, the first run only counts down and
        // the buffer survives. The second run completes the flush and empties the buffers.
        codec.pendingFlushCount = 2;
        new MessageTask(0, codec).run();
        assertEquals(1, codec.getAvailableInputBuffers()); // 2 -> 1: not yet
        new MessageTask(0, codec).run();
        assertEquals(1, codec.getFlushesCompleted());
        assertEquals(0, codec.getAvailableInputBuffers());
        // The third run takes the pending count below zero. Nothing is thrown here; the error is
        // stored and only surfaces from maybeThrowException.
        new MessageTask(0, codec).run(); // below 0: recorded
        assertThrows(IllegalStateException.class, codec::maybeThrowException);
        codec.shutdown();
        // After shutdown, kind 0 leaves the count alone, so it stays at the -1 reached above.
        new MessageTask(0, codec).run();
        assertEquals(-1, codec.pendingFlushCount);

        pipeline.FrameDeliveryTask frame = new pipeline.FrameDeliveryTask();
        new MessageTask(1, frame).run();
        // await(0) does not wait, so true means the kind-1 run has already signalled.
        assertTrue(frame.notifier.await(0));
        pipeline.CounterHolder frames = new pipeline.CounterHolder();
        frames.frameQueued();
        frames.frameQueued();
        // Two frames are queued and one kind-2 run releases one of them.
        new MessageTask(2, frames).run();
        assertEquals(1, frames.pendingCount);

        List<Object> delivered = new ArrayList<>();
        PlayerMessage message = new PlayerMessage((type, payload) -> delivered.add(type + ":" + payload), 7, "x");
        // A null kind delivers the PlayerMessage, and its target receives type and payload as
        // "7:x".
        new MessageTask(null, message).run();
        assertEquals(List.of("7:x"), delivered);
        assertTrue(message.blockUntilDelivered(0));
        PlayerMessage failing = new PlayerMessage((type, payload) -> {
            throw new ExoPlaybackException(ExoPlaybackException.TYPE_UNEXPECTED, null, 1000);
        }, 1, null);
        // The checked ExoPlaybackException comes out wrapped in a RuntimeException. The message is
        // still marked processed afterwards.
        assertThrows(RuntimeException.class, () -> new MessageTask(null, failing).run());
        assertTrue(failing.isProcessed());

        sink.SinkState state = new sink.SinkState();
        sink.StatsTask stats = new sink.StatsTask(new sink.StatsTask.Owner(state));
        stats.advance(299_999);
        // Kinds 99 and -1 are not named kinds, and both reach the stats check.
        new MessageTask(99, stats).run();
        assertFalse(state.stale);
        // 299,999 ms is not yet stale. One more ms makes 300,000, which marks the state stale and
        // resets the elapsed time to 0.
        stats.advance(1);
        new MessageTask(-1, stats).run();
        assertTrue(state.stale);
        assertEquals(0, stats.elapsedMs);
    }

    private static DecoderInputBuffer sample(long timeUs, int flags, int bytes) {
        DecoderInputBuffer buffer = new DecoderInputBuffer(1);
        buffer.timeUs = timeUs;
        buffer.flags = flags;
        buffer.data = ByteBuffer.allocate(bytes);
        return buffer;
    }

    @Test
    public void decoderSide() throws Exception {
        BatchBuffer batch = new BatchBuffer(1);
        batch.maxBufferCount = 2;
        assertTrue(batch.appendBuffer(sample(10, 1, 4)));
        assertTrue(batch.appendBuffer(sample(20, 0, 4)));
        assertFalse(batch.appendBuffer(sample(30, 0, 4))); // count cap
        assertEquals(10, batch.timeUs);
        assertTrue(batch.hasFlag(1));
        // The batch keeps the first sample's time (10) and flag 1. Its data holds 4 + 4 = 8 bytes.
        assertEquals(8, batch.data.position());
        batch.clear();
        assertFalse(batch.hasData());
        batch.maxBufferCount = 0;
        // The first sample is taken even with a cap of 0 and 3,071,999 bytes.
        assertTrue(batch.appendBuffer(sample(40, 0, 3_071_999))); // the first is always taken
        batch.maxBufferCount = 5;
        assertTrue(batch.appendBuffer(sample(50, 0, 1)));
        // 3,071,999 + 1 = 3,072,000 bytes still fit, and one byte more is refused.
        assertFalse(batch.appendBuffer(sample(60, 0, 1))); // past 3,072,000 bytes
        // Flag 4 is the media3 end-of-stream flag. Such a sample is refused by throwing, not by
        // returning false.
        assertThrows(IllegalArgumentException.class, () -> batch.appendBuffer(sample(60, 4, 1)));

        // One AVC decoder is registered in the shadow codec list, so the lookup below finds
        // exactly one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setColorFormats(new int[] {0x7f420888})
                        .setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        List infos = DecoderSelector.defaultInstance.getDecoderInfos("video/avc", false, false);
        assertEquals(1, infos.size());
        assertEquals(1, DecoderSelector.defaultInstance.rank(infos.get(0)));
        assertEquals(0, DecoderSelector.alternateInstance.rank(new MediaCodecInfo("OMX.qcom.video.decoder.avc", "video/avc", false)));

        Bundle update = new Bundle();
        // The listener hands back the same bundle it is given, with a null codec.
        assertSame(update, new LoudnessListener(new LoudnessCodecController()).onLoudnessCodecUpdate(null, update));
    }

    @Test
    public void rotationGestureTurnsDragsIntoClampedPitchAndYaw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View surface = new View(activity);
        boolean[] clicked = {false};
        surface.setOnClickListener(v -> clicked[0] = true);
        PlaybackScene scene = new PlaybackScene(surface);
        RotationGestureListener gesture = new RotationGestureListener(activity, scene);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        gesture.onDown(down);
        // At 25 px per degree, 5,000 px down is 200 degrees.
        gesture.onScroll(down, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 5000, 0), 0, 0);
        assertEquals(-45f, scene.pitch, 0.001f); // heading pi flips the drag, 200 degrees clamp to 45
        gesture.setYaw(null, 0f);
        // With yaw 0 the drag is no longer flipped. The 250 px from the last point add 10 degrees,
        // and the 50 px across give 2 degrees, applied as -2.
        gesture.onScroll(down, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 5250, 0), 0, 0);
        assertEquals(-35f, scene.pitch, 0.001f); // from the previous point: 250 px = 10 degrees
        assertEquals(-2f, gesture.rotation.x, 0.001f);
        // A tap is passed through to the surface's own click listener.
        assertTrue(gesture.onSingleTapUp(down));
        assertTrue(clicked[0]);
    }

    @Test
    public void audioTrackIsReleasedOffTheMainThreadAndTheListenerTold() throws Exception {
        AudioTrack track = new AudioTrack.Builder().setAudioFormat(new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(44100).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
                .setBufferSizeInBytes(4096).build();
        AudioTrackConfig config = new AudioTrackConfig(AudioFormat.ENCODING_PCM_16BIT, 44100, AudioFormat.CHANNEL_OUT_STEREO, 4096);
        List<AudioTrackConfig> released = new ArrayList<>();
        DefaultAudioSink.releaseAudioTrackAsync(track, released::add, new Handler(Looper.getMainLooper()), config);
        long deadline = System.currentTimeMillis() + 5000;
        while (DefaultAudioSink.releaseExecutor != null && System.currentTimeMillis() < deadline) Thread.sleep(10);
        assertNull(DefaultAudioSink.releaseExecutor); // the last pending release shuts the executor down
        assertEquals(0, DefaultAudioSink.pendingReleaseCount);
        // The listener is posted to the main looper and runs only once that looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(config), released);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void prefetchOrderDetachedLastUrgentFirstThenWeightAndDistance() {
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Activity.class).get());
        Slot detached = slot(null, true, 99, 0), urgent = slot(list, true, 0, 9), heavy = slot(list, false, 9, 9),
                near = slot(list, false, 5, 1), far = slot(list, false, 5, 2);
        List<Slot> slots = new ArrayList<>(List.of(detached, far, near, heavy, urgent));
        slots.sort(new SortComparator(-1));
        // Slots in a list come before the detached one, even though the detached slot is urgent
        // with weight 99. Urgent comes first, then higher weight, then smaller distance.
        assertEquals(List.of(urgent, heavy, near, far, detached), slots);
    }

    private static Slot slot(RecyclerView list, boolean urgent, int weight, int distance) {
        Slot slot = new Slot();
        slot.recyclerView = list;
        slot.urgent = urgent;
        slot.weight = weight;
        slot.distance = distance;
        return slot;
    }

    @Test
    public void seriesLabelsEpisodeLabelsGiveTheTitleOthersAreJoined() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Series series = new Series("d1", "神医下山", "", "", "", "");
        List<String> labels = new ArrayList<>();
        PlaybackMetricsReporter label = new PlaybackMetricsReporter((item, text) -> labels.add(item.id + "=" + text), activity);
        label.invoke(series, "第 3 集");
        label.invoke(series, "播放出错");
        label.invoke(series, "第3季");
        label.invoke(series, " ");
        // An episode label ("第 3 集") yields the title alone, and so does a blank one. Any other
        // label, a season included, is put before the title with " · ".
        assertEquals(List.of("d1=神医下山", "d1=播放出错 · 神医下山", "d1=第3季 · 神医下山", "d1=神医下山"), labels);
    }

    private static Response response(int code, ResponseBody body) {
        return new Response.Builder().request(new Request.Builder().url("http://tv.example/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m").body(body).build();
    }

    @Test
    public void resultMappersHexTextHttpBodyAndQueryPairs() {
        for (int kind : new int[] {0, 5, 6}) {
            // Kinds 0, 5 and 6 give two lowercase hex digits per byte, read unsigned, so -1
            // becomes "ff".
            assertEquals("ff", new ResultMapper(kind).invoke((byte) -1));
            assertEquals("0a", new ResultMapper(kind).invoke((byte) 10));
        }
        // Kind 1 gives the element's text, with nested tags joined by a space.
        assertEquals("第 1 集 更新", new ResultMapper(1).invoke(Jsoup.parse("<p>第 1 集 <b>更新</b></p>").selectFirst("p")));
        ResultMapper body = new ResultMapper(4);
        // The body is UTF-8 while the header claims ISO-8859-1, so the header's charset is not
        // used for decoding.
        assertEquals("剧集", body.invoke(response(200, ResponseBody.create("剧集".getBytes(java.nio.charset.StandardCharsets.UTF_8), MediaType.get("text/plain; charset=ISO-8859-1")))));
        try {
            // A non-2xx status becomes an IOException that names the code.
            body.invoke(response(503, ResponseBody.create("", null)));
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException && e.getMessage().contains("HTTP 503"));
        }
        try {
            // One byte over 16 MiB is refused.
            body.invoke(response(200, ResponseBody.create(new byte[16 * 1024 * 1024 + 1], null)));
            fail();
        } catch (Exception e) {
            assertEquals("内容响应过大", e.getMessage());
        }
        // Space becomes %20 and & becomes %26, while ~ stays as it is.
        assertEquals("q=a%20b%26c~", new ResultMapper(7).invoke(Map.entry("q", "a b&c~")));
    }

    @Test
    public void jsonMappersNamesPairsAndFavoriteUpdates() throws Exception {
        JSONArray array = new JSONArray("[\"甜宠\", {\"name\": \"都市\"}, 3]");
        assertEquals("甜宠", new JsonArrayMapper(array, 0).invoke(0));
        // Mode 1 takes "name" from objects and gives strings and numbers as text.
        assertEquals("都市", new JsonArrayMapper(array, 1).invoke(1));
        assertEquals("甜宠", new JsonArrayMapper(array, 1).invoke(0));
        assertEquals("3", new JsonArrayMapper(array, 1).invoke(2));
        JSONObject updates = new JSONObject("{\"a\": {\"total\": 12, \"seen\": 10, \"checkedAt\": 5},"
                + "\"b\": {\"total\": 3, \"seen\": 0, \"checkedAt\": 5}, \"c\": {\"total\": 3}, \"d\": 1}");
        assertEquals(new Pair<>("a", new FavoriteUpdate(12, 10, 5)), new JsonObjectMapper(updates, 2).invoke("a"));
        // Entries yield null when total, seen or checkedAt is missing, when the value is not an
        // object, when the key is missing, and also for b, whose seen is 0.
        for (String bad : new String[] {"b", "c", "d", "missing"}) assertNull(bad, new JsonObjectMapper(updates, 2).invoke(bad));
        // Mode 1 pairs the key with the raw object, and mode 0 returns the object itself.
        assertEquals(new Pair<>("c", updates.getJSONObject("c")), new JsonObjectMapper(updates, 1).invoke("c"));
        assertNull(new JsonObjectMapper(updates, 1).invoke("d"));
        assertSame(updates.getJSONObject("a"), new JsonObjectMapper(updates, 0).invoke("a"));
    }
}
