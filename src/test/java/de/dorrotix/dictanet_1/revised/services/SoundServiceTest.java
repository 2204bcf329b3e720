/*
 * Drives the bound Sound_Service through record, stop, play, insert and delete and checks the WAV
 * file byte for byte against what the fake microphone produced. setUp creates the selected owner
 * and installs a microphone source that keeps every sample it hands out per AudioRecord. It also
 * collects recorder broadcasts, turns exception broadcasts into failures and binds the service.
 * The helpers fire the device callbacks by hand and idle the main looper after each round, so each
 * step finishes before the next assertion. heard, mics, played and events fill up across a test
 * and are read by the assertions.
 */
package de.dorrotix.dictanet_1.revised.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;

import de.dorrotix.dictanet_1.Custom_Application;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.db_room.AppDatabase;
import de.dorrotix.dictanet_1.db_room.db.Person;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.revised.services.components.Exception_Broadcaster_Thread;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.room.AppExecutor;
import de.dorrotix.testsupport.DbTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import de.dorrotix.testsupport.AppStartRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Recording, playing, inserting and cutting a dictation through the bound Sound_Service, called as
 * the main-screen actions call it. Robolectric's microphone and speaker never fire the position
 * callbacks that drive the engine, so the test fires them the way the framework's native side does
 * (postEventFromNative) and idles the main looper; the microphone hears a sine tone.
 */
@RunWith(AppStartRunner.class)
public class SoundServiceTest {

    private Application app;
    private ServiceController<Sound_Service> controller;
    private Sound_Service_Interface sound;
    /**
     * Every recorder broadcast in arrival order; nothing clears it within a test, so types() and
     * count() see all of them.
     */
    private final List<Intent> events = new ArrayList<>();
    /**
     * Keyed by instance identity, so each microphone keeps its own stream of the bytes it handed
     * out.
     */
    private final Map<AudioRecord, ByteArrayOutputStream> heard = new IdentityHashMap<>();
    /**
     * Microphones in the order the provider first saw them; mic() feeds the last one and tests
     * pick earlier ones by index.
     */
    private final List<AudioRecord> mics = new ArrayList<>();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Set by speakerListener on each write, so it names a track only once that track has written
     * data.
     */
    private AudioTrack speaker;
    private final ShadowAudioTrack.OnAudioDataWrittenListener speakerListener = (track, data, format) -> {
        speaker = track;
        played.write(data, 0, data.length);
    };

    @Before
    public void bindSoundService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Custom_Application);

        // the owner, created as the contact screen does; the reload makes it the selected person
        Custom_Application.getRepoPerson().insert(new Person("Anna Muster", null, Person.Type.OWNER));
        // The insert runs on the disk executor, so it is drained before the reload is queued and
        // again after, leaving the owner selected before the test goes on.
        DbTestSupport.drainDiskIO();
        AppExecutor.getInstance().diskIO().execute(Custom_Application.getRepoPerson()::getAllStatic);
        DbTestSupport.drainDiskIO();
        // Each test sets the selected person's quality flag itself, and the HD and GSM tests
        // expect different formats from it.
        Settings_Manager.getInstance().setAlwaysHD(false);

        // The provider may be asked more than once for the same AudioRecord, so only a new one is
        // added; the tone rises with the count (440, 880, 1320 Hz), keeping recordings apart.
        ShadowAudioRecord.setSourceProvider(rec -> {
            if (!mics.contains(rec)) { mics.add(rec); heard.put(rec, new ByteArrayOutputStream()); }
            return sine(rec, 440 * mics.size());
        });
        ShadowAudioTrack.addAudioDataListener(speakerListener);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { events.add(intent); }
        }, new IntentFilter(Record_Bar_Cmp.RECORDER_ACTION_INTENT), Context.RECEIVER_NOT_EXPORTED);
        // The AssertionError is thrown from onReceive while the main looper is idled, so the test
        // fails at that idle call.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { throw new AssertionError(intent.getStringExtra(Exception_Broadcaster_Thread.EX_MSSG)); }
        }, new IntentFilter(Exception_Broadcaster_Thread.SHOW_EXCEPTION), Context.RECEIVER_NOT_EXPORTED);

        // MainActivity binds the service this way; Robolectric hands the connection the binder the
        // created service returns
        Intent intent = new Intent(app, Sound_Service.class);
        // The service is created first because the binder comes from the created instance; it is
        // registered for this same intent.
        controller = Robolectric.buildService(Sound_Service.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, Sound_Service.class), controller.get().onBind(intent));
        // A fresh connection per test; idle() delivers the connection before isBound and
        // getServiceI are read.
        Sound_Service_Conn.newInstance();
        assertTrue(app.bindService(new Intent(app, Sound_Service.class), Sound_Service_Conn.getInstance(), Context.BIND_AUTO_CREATE));
        idle();
        assertTrue(Sound_Service_Conn.isBound());
        sound = Sound_Service_Conn.getInstance().getServiceI();
    }

    @After
    public void unbind() throws Exception {
        // The static audio listener and source are removed so the next test's devices start
        // without them.
        app.unbindService(Sound_Service_Conn.getInstance());
        controller.destroy();
        ShadowAudioTrack.removeAudioDataListener(speakerListener);
        ShadowAudioRecord.clearSource();
        DbTestSupport.resetInstance(AppDatabase.class);
    }

    @Test
    public void hdDictationIsRecordedAndPlayedToItsEnd() throws Exception {
        PersonRepo.getSelectedPerson().setFlg_quality(true);
        File wav = record(25);

        byte[] file = Files.readAllBytes(wav.toPath());
        ByteBuffer h = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(file, 0, 4));
        // The RIFF size counts everything after its own 8-byte id and length.
        assertEquals(file.length - 8, h.getInt(4));
        assertEquals("WAVEfmt ", new String(file, 8, 8));
        assertEquals(1, h.getShort(20));
        assertEquals(1, h.getShort(22));
        assertEquals(16000, h.getInt(24));
        // Format 1, one channel at 16000 Hz with 16 bits, so block align is 2 and the byte rate
        // 16000 × 2 = 32000.
        assertEquals(32000, h.getInt(28));
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        int data = dataOffset(file);
        // The data chunk's length sits in the 4 bytes before the samples and must cover the rest
        // of the file.
        assertEquals(file.length - data, h.getInt(data - 4));
        // the samples the microphone gave after the 256 bytes the recorder primes itself with
        byte[] mic = heard.get(mics.get(0)).toByteArray();
        assertArrayEquals(Arrays.copyOfRange(mic, 256, mic.length), Arrays.copyOfRange(file, data, file.length));
        // At 32000 bytes a second, 160000 sample bytes would give 5.0 s.
        assertEquals((file.length - data) / 32000.0, sound.getSampleSizeinSeconds(), 1e-9);
        assertTrue(types().contains(Sound_Service_Interface.IN_EVENT));

        // play as Main_Screen_Action_Play starts it: 3 seconds before the end
        int start = (int) (sound.getSampleSizeinSeconds() * 1000 - 3000) * 32;
        playToEnd();
        assertArrayEquals(Arrays.copyOfRange(file, data + start, file.length), played.toByteArray());
        assertTrue(types().contains(Sound_Service_Interface.OUT_EVENT));
    }

    @Test
    public void gsmDictationIsRecordedAsWav49AndPlayed() throws Exception {
        PersonRepo.getSelectedPerson().setFlg_quality(false);
        File wav = record(10);

        byte[] file = Files.readAllBytes(wav.toPath());
        ByteBuffer h = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(file, 0, 4));
        assertEquals(file.length - 8, h.getInt(4));
        // Format tag 49 with 320 samples per 65-byte block: 16000 samples a second make 50 blocks,
        // and 50 × 65 = 3250 bytes a second.
        assertEquals(49, h.getShort(20));
        assertEquals(16000, h.getInt(24));
        assertEquals(3250, h.getInt(28));
        assertEquals(65, h.getShort(32));
        assertEquals(320, h.getShort(38));
        // The fact chunk follows the fmt chunk; its sample count is read at byte 48 after its id
        // and length.
        assertEquals("fact", new String(file, 40, 4));
        // each 8320-byte buffer of 4160 samples becomes 13 blocks of 65 bytes
        int data = dataOffset(file);
        // Ten buffers give 10 × 13 × 65 = 8450 bytes of data and 41600 samples.
        assertEquals(10 * 13 * 65, file.length - data);
        assertEquals(file.length - data, h.getInt(data - 4));
        assertEquals(10 * 13 * 320, h.getInt(48));

        // 2.6 s: play starts at the beginning and gives back every sample
        playToEnd();
        // Each of the 41600 samples plays as 2 bytes, 83200 in all.
        assertEquals(10 * 13 * 320 * 2, played.size());
    }

    @Test
    public void insertCutsAndOverwriteEditTheDictationAtThePosition() throws Exception {
        PersonRepo.getSelectedPerson().setFlg_quality(true);
        File wav = record(25);
        byte[] before = data(wav);

        // 2000 ms is 64000 bytes, so the old samples before it stay, the inserted ones follow,
        // then the old rest.
        byte[] inserted = insert(2000, 5);
        byte[] after = data(wav);
        assertEquals(before.length + inserted.length, after.length);
        assertArrayEquals(Arrays.copyOfRange(before, 0, 64000), Arrays.copyOfRange(after, 0, 64000));
        assertArrayEquals(inserted, Arrays.copyOfRange(after, 64000, 64000 + inserted.length));
        assertArrayEquals(Arrays.copyOfRange(before, 64000, before.length), Arrays.copyOfRange(after, 64000 + inserted.length, after.length));

        // delete to end at 5 s, then delete to start at 1 s; Main_Screen_Action_Delete then reads the position
        sound.getSoundJObject().setSoundRecordPos(5000);
        sound.runAction(Sound_Service_Interface.ACTION_DEL2EOF);
        sound.getSoundJObject().GetCurrentPosition();
        // Deleting to the end at 5000 ms keeps the first 160000 bytes, 5 s.
        assertArrayEquals(Arrays.copyOfRange(after, 0, 160000), data(wav));
        assertEquals(5.0, sound.getSampleSizeinSeconds(), 1e-9);
        sound.getSoundJObject().setSoundRecordPos(1000);
        sound.runAction(Sound_Service_Interface.ACTION_DEL2BOF);
        sound.getSoundJObject().GetCurrentPosition();
        byte[] cut = data(wav);
        // Deleting to the start at 1000 ms drops the first 32000 bytes, leaving 128000, which is 4
        // s.
        assertArrayEquals(Arrays.copyOfRange(after, 32000, 160000), cut);
        assertEquals(4.0, sound.getSampleSizeinSeconds(), 1e-9);

        // recording again at 1 s overwrites from there, the rest stays
        sound.getSoundJObject().setSoundRecordPos(1000);
        record(5);
        // Index 2 is the third microphone, after the first recording's and the insert's; its 256
        // priming bytes are dropped as elsewhere.
        byte[] over = heard.get(mics.get(2)).toByteArray();
        over = Arrays.copyOfRange(over, 256, over.length);
        byte[] now = data(wav);
        // Recording over the middle keeps the length: 1 s of old samples, the new ones, then the
        // old tail.
        assertEquals(cut.length, now.length);
        assertArrayEquals(Arrays.copyOfRange(cut, 0, 32000), Arrays.copyOfRange(now, 0, 32000));
        assertArrayEquals(over, Arrays.copyOfRange(now, 32000, 32000 + over.length));
        assertArrayEquals(Arrays.copyOfRange(cut, 32000 + over.length, cut.length), Arrays.copyOfRange(now, 32000 + over.length, now.length));
    }

    @Test
    public void recordingOnPastTheEndLeavesThePositionAtTheNewEnd() throws Exception {
        PersonRepo.getSelectedPerson().setFlg_quality(true);
        record(25);
        // half a second before the end, recorded on for five buffers
        sound.getSoundJObject().setSoundRecordPos(sound.getSampleSizeinSeconds() * 1000 - 500);
        record(5);
        // Recording past the old end grew the file, and the position must equal the new length
        // within 1 ms.
        assertEquals(sound.getSampleSizeinSeconds() * 1000, sound.getSoundJObject().GetCurrentPosition(), 1);
    }

    @Test
    public void insertAtTheEndAddsTheInsertedSound() throws Exception {
        PersonRepo.getSelectedPerson().setFlg_quality(true);
        File wav = record(25);
        byte[] before = data(wav);

        byte[] inserted = insert((int) (sound.getSampleSizeinSeconds() * 1000), 5);

        byte[] after = data(wav);
        assertEquals(before.length + inserted.length, after.length);
        assertArrayEquals(before, Arrays.copyOfRange(after, 0, before.length));
        assertArrayEquals(inserted, Arrays.copyOfRange(after, before.length, after.length));
    }

    @Test
    public void playPressedDuringAnInsertAtTheEndKeepsTheInsertedSound() throws Exception {
        PersonRepo.getSelectedPerson().setFlg_quality(true);
        File wav = record(25);
        byte[] before = data(wav);
        sound.getSoundJObject().setSoundRecordPos(sound.getSampleSizeinSeconds() * 1000);
        sound.runAction(Sound_Service_Interface.ACTION_INSERT);
        mic(5);
        byte[] inserted = heard.get(mics.get(mics.size() - 1)).toByteArray();
        inserted = Arrays.copyOfRange(inserted, 256, inserted.length);

        // Main_Screen_Action_Play moves to 3 s before the end, which ends the insert, then plays
        sound.getSoundJObject().setSoundRecordPos(sound.getSampleSizeinSeconds() * 1000 - 3000);
        byte[] after = data(wav);
        assertEquals(before.length + inserted.length, after.length);
        assertArrayEquals(inserted, Arrays.copyOfRange(after, before.length, after.length));
    }

    /** The record bar sets the position, then the insert action records the given buffers into it until stopped; gives the inserted samples. */
    private byte[] insert(int ms, int buffers) throws Exception {
        sound.getSoundJObject().setSoundRecordPos(ms);
        sound.runAction(Sound_Service_Interface.ACTION_INSERT);
        assertTrue(sound.getSoundJObject().isInserting());
        mic(buffers);
        // The wait below needs two STOP events more than this count.
        int stops = count(Sound_Service_Interface.STOP_EVENT);
        sound.runAction(Sound_Service_Interface.ACTION_STOP);
        // the merge runs in a background task that reports the stop when done
        for (long end = System.currentTimeMillis() + 20000; count(Sound_Service_Interface.STOP_EVENT) < stops + 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        byte[] inserted = heard.get(mics.get(mics.size() - 1)).toByteArray();
        return Arrays.copyOfRange(inserted, 256, inserted.length);
    }

    /** Records the given number of microphone buffers as Main_Screen_Action_Record starts and stops it. */
    private File record(int buffers) {
        sound.runAction(Sound_Service_Interface.ACTION_RECORD);
        assertTrue(sound.getSoundJObject().isRecording());
        mic(buffers);
        sound.runAction(Sound_Service_Interface.ACTION_STOP);
        assertTrue(sound.getSoundJObject().isPaused());
        // the record bar reads the position on each IN event, which refreshes the length
        sound.getSoundJObject().GetCurrentPosition();
        return new File(sound.getDecFilePath());
    }

    /** Fires the recorder's marker (one buffer read and written) and position (IN event) callbacks. */
    private void mic(int buffers) {
        // A recording or insert must have started; with mics empty, get(-1) throws.
        AudioRecord rec = mics.get(mics.size() - 1);
        for (int i = 0; i < buffers; i++) {
            // Both callbacks are posted, then the looper is idled, so the handler runs them before
            // the next buffer.
            nativeEvent(AudioRecord.class, rec, 2);
            nativeEvent(AudioRecord.class, rec, 3);
            idle();
        }
    }

    /** Plays as Main_Screen_Action_Play starts it and fires the speaker's marker until the end is reported. */
    private void playToEnd() {
        // Milliseconds here, unlike the byte offset in the HD test; for the 2.6 s GSM dictation
        // start is -400, and that test expects play from the beginning.
        int start = (int) (sound.getSampleSizeinSeconds() * 1000 - 3000);
        if (sound.getSoundJObject().GetCurrentPosition() >= start)
            sound.getSoundJObject().setSoundRecordPos(start);
        played.reset();
        sound.runAction(Sound_Service_Interface.ACTION_PLAY);
        assertTrue(sound.getSoundJObject().isPlaying());
        // At most 500 rounds, stopping once an EOF event has arrived.
        for (int i = 0; i < 500 && !types().contains(Sound_Service_Interface.EOF_EVENT); i++) {
            nativeEvent(AudioTrack.class, speaker, 4);
            nativeEvent(AudioTrack.class, speaker, 3);
            idle();
        }
        assertTrue(types().contains(Sound_Service_Interface.EOF_EVENT));
        assertTrue(sound.getSoundJObject().isPaused());
    }

    private static void nativeEvent(Class<?> device, Object instance, int what) {
        // The weak reference is how the static entry finds the device; both int arguments are 0
        // and the object null.
        ReflectionHelpers.callStaticMethod(device, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(instance)), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
    }

    /** A 16-bit mono sine tone whose samples are kept in heard. */
    private ShadowAudioRecord.AudioRecordSource sine(AudioRecord rec, int hz) {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                ByteArrayOutputStream out = heard.get(rec);
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    // The sample index comes from the bytes this recorder already handed out, so
                    // successive reads continue the wave; at 440 Hz sample 9 is (short)(8000 ×
                    // sin(2π × 440 × 9 / 16000)) = 7999.
                    int n = out.size() / 2;
                    short s = (short) (8000 * Math.sin(2 * Math.PI * hz * n / 16000.0));
                    // Low byte first, the little-endian order of 16-bit PCM; each pair is copied
                    // to heard as written.
                    audioData[offsetInBytes + i] = (byte) s;
                    audioData[offsetInBytes + i + 1] = (byte) (s >> 8);
                    out.write(audioData, offsetInBytes + i, 2);
                }
                return sizeInBytes;
            }
        };
    }

    /** Walks the RIFF chunks (each an id and a little-endian length) to the start of the samples. */
    private static int dataOffset(byte[] file) {
        ByteBuffer h = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 12 follows the RIFF id, size and WAVE tag; each step skips an 8-byte chunk header
        // plus its length, so a 16-byte fmt chunk at 12 leads to 36, and a data chunk there gives
        // 44.
        int at = 12;
        while (!new String(file, at, 4).equals("data")) at += 8 + h.getInt(at + 4);
        return at + 8;
    }

    private static byte[] data(File wav) throws Exception {
        byte[] file = Files.readAllBytes(wav.toPath());
        return Arrays.copyOfRange(file, dataOffset(file), file.length);
    }

    private List<String> types() {
        List<String> t = new ArrayList<>();
        // Events without the extra add null, which never equals a type in count().
        for (Intent i : events) t.add(i.getStringExtra(Sound_Service_Interface.INTENT_TYPE));
        return t;
    }

    private int count(String type) {
        int n = 0;
        for (String t : types()) if (type.equals(t)) n++;
        return n;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, including posted device events and delivered
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
