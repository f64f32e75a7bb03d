/*
 * Drives MusicPlayer under Robolectric with fake media, clock, network, toasts and downloads. Each
 * test calls open to build the screen at a list position and to register a 10-minute track for
 * every song url. It then presses controls by their visible text and idles the main looper so
 * posted work runs. AsyncTask work runs inline and each created MediaPlayer is recorded, so
 * player() means the newest one. Tests compare players to tell whether a control replaced,
 * released or kept the current one.
 */
package telugu.yatharth.geeta.telugugeeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    /**
     * Text the screen toasts when it finds no active network.
     */
    private static final String OFFLINE = "Network connection not found!";
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<MusicPlayer> screen;
    private MusicPlayer activity;

    @Before
    public void runPrepareAndTrackPlayers() {
        // Runs AsyncTask work on the calling thread instead of a pool; the tests still idle the
        // main looper after a tap before the dialog closes and playback starts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Records players in creation order, across every open within one test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private void open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayer.class)
                .putExtra("position", position);
        screen = Robolectric.buildActivity(MusicPlayer.class, intent).setup();
        activity = screen.get();
        // Registered after setup but before any play tap: each url gets 600000 ms duration and
        // zero preparation delay, which is why the end time reads 10:00.
        for (String url : activity.songs) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
    }

    private void click(String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; the search is case-insensitive containment, so button labels must
        // not contain one another.
        found.get(0).performClick();
        // A zero-length idle still runs tasks already due, such as the UI updates a click posts.
        idle(0);
    }

    private ToggleButton songState() {
        return activity.findViewById(R.id.songState);
    }

    private void toggle() {
        songState().performClick();
    }

    private void play() {
        toggle();
        idle(0);
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The player's position in whole seconds, as the screen counts it. */
    private int seconds() {
        // Integer division floors: 2500 ms counts as 2 s.
        return player().getCurrentPosition() / 1000;
    }

    private MediaPlayer player() {
        // Newest created player; throws IndexOutOfBoundsException if none exists yet.
        return players.get(players.size() - 1);
    }

    private static void goOffline() {
        // A null active network is what the screen treats as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private int downloads() {
        // Counts every request enqueued with the download service so far.
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequestCount();
    }

    @Test
    public void opensTheChapterAtItsPosition() {
        open(2);
        String chapter = activity.getResources().getStringArray(R.array.chapters)[2];
        assertEquals(chapter, activity.getTitle().toString());
        assertEquals(chapter, text(R.id.songsName));
        // Urls are numbered one past the position: position 2 gives 03CHAPTER3.
        assertTrue(activity.url.endsWith("/03CHAPTER3.mp3"));
        assertNotNull(((ImageView) activity.findViewById(R.id.coverImage)).getDrawable());

        // Opening takes the wake lock; after pause, resume and a final pause it must be released.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        screen.pause().resume().pause();
        assertFalse(lock.isHeld());
    }

    @Test
    public void offlineOpeningOrNextOnlyWarns() {
        open(0);
        String chapter = activity.getTitle().toString();
        goOffline();
        click("Next");
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertEquals(chapter, activity.getTitle().toString());
        assertTrue(activity.url.endsWith("/01CHAPTER1.mp3"));

        ShadowToast.reset();
        open(2);
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        // Opened offline, the screen leaves the song name empty instead of filling it from the
        // list.
        assertEquals("", text(R.id.songsName));
    }

    @Test
    public void playShowsDialogThenFollowsTheClockAndPauses() {
        open(0);
        toggle();
        // The dialog shows at the tap and closes once the looper idles and preparation is done.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(player().isPlaying());
        // 600000 ms formats as minutes and seconds, 10:00.
        assertEquals("10:00", text(R.id.endTime));

        // Calls the buffering listener directly: 40 percent of 600000 ms is 240000, the expected
        // secondary progress.
        activity.onBufferingUpdate(player(), 40);
        idle(3000);
        SeekBar seekBar = activity.findViewById(R.id.songProgressBar);
        assertEquals("00:03", text(R.id.startTime));
        // Progress is kept in milliseconds, hence the division.
        assertEquals(3, seekBar.getProgress() / 1000);
        assertEquals(240000, seekBar.getSecondaryProgress());

        toggle();
        // While paused the clock must not move: three more seconds still read 00:03.
        idle(3000);
        assertFalse(player().isPlaying());
        assertEquals("00:03", text(R.id.startTime));
        toggle();
        // Resuming needs no idle and no dialog, because the prepared player starts at once.
        assertTrue(player().isPlaying());
    }

    @Test
    public void failedLoadWarnsAndTheNextTapLoadsAgain() {
        open(0);
        // Any later load of this url throws, so the play tap fails during preparation.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity.url), new IOException());
        play();
        assertEquals("Audio could not be loaded!", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());
        assertFalse(songState().isChecked());
        // After a failure the next tap prepares again, so the dialog returns.
        toggle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void endReleasesThePlayerAndNextTapPlaysAgain() {
        open(0);
        play();
        MediaPlayer finished = player();
        // 601000 ms is one second past the track's end, enough for completion to fire.
        idle(601000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());
        assertFalse(songState().isChecked());

        toggle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 2500 ms after the new tap, the start time floors to 00:02.
        idle(2500);
        assertNotEquals(finished, player());
        assertTrue(player().isPlaying());
        assertTrue(songState().isChecked());
        assertEquals("00:02", text(R.id.startTime));
    }

    @Test
    public void skipsFifteenSecondsWithinTheChapter() {
        open(0);
        // Skipping before play has to be harmless.
        click("+15s");
        play();
        idle(20000);
        click("+15s");
        assertEquals(35, seconds());
        click("-15s");
        assertEquals(20, seconds());
        click("-15s");
        // From 5 s a rewind would go below zero, so it is expected to be ignored: the position
        // stays 5 rather than becoming 0.
        click("-15s");
        assertEquals(5, seconds());

        idle(590000);
        click("+15s");
        // 595 + 15 would pass the 600 s end, so this skip is expected to be ignored too.
        assertEquals(595, seconds());
    }

    @Test
    public void nextAndPreviousLoadFreshPlayersWithinTheList() {
        String[] chapters = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.chapters);
        open(0);
        play();
        MediaPlayer first = player();
        click("Next");
        assertEquals(chapters[1], activity.getTitle().toString());
        assertTrue(activity.url.endsWith("/02CHAPTER2.mp3"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Next releases the old player and leaves a new, unprepared one with the toggle off.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player()).getState());
        assertFalse(songState().isChecked());
        click("+15s");
        play();
        assertTrue(player().isPlaying());
        assertTrue(songState().isChecked());
        // The +15s tap on the unprepared player was ignored, so play starts at 0.
        assertEquals(0, seconds());

        click("Prev");
        MediaPlayer atFirst = player();
        // Prev on the first chapter neither changes the title nor replaces the player.
        click("Prev");
        assertEquals(chapters[0], activity.getTitle().toString());
        assertEquals(atFirst, player());
        click("Next");
        assertEquals(chapters[1], activity.getTitle().toString());

        open(18);
        MediaPlayer last = player();
        // Next on the last row, the summary, also stays put.
        click("Next");
        assertEquals(chapters[18], activity.getTitle().toString());
        assertTrue(activity.url.endsWith("/19SUMMARY.mp3"));
        assertEquals(last, player());
    }

    @Test
    public void backButtonAndBackKeyReleaseAndFinish() {
        open(0);
        play();
        click("Back");
        // Both exits release the current player before finishing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
        assertTrue(activity.isFinishing());

        open(0);
        play();
        activity.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadAsksForStorageThenEnqueuesOnGrant() {
        open(18);
        click("Download");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // 2 is PermissionManager.WRITE_EXTERNAL_REQUEST.
        assertEquals(2, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals(0, downloads());

        // Simulates the system's grant; only now does the activity enqueue.
        activity.onRequestPermissionsResult(2, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads());
        DownloadManager.Request request = shadowOf((DownloadManager) activity
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/19SUMMARY.mp3"));
        // The download title numbers the chapter from one: position 18 gives Chapter19.
        assertEquals("YatharthGeetaTeluguChapter19.mp3", shadowOf(request).getTitle());

        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click("Download");
        assertEquals(2, downloads());
    }

    @Test
    public void refusedOrInterruptedRequestOnlyWarns() {
        open(0);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("First get permission for download", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Empty arrays are what Android delivers for an interrupted request; they must count as
        // refused.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertEquals("First get permission for download", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads());
    }
}
