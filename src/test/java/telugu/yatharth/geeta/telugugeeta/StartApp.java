/*
 * Runs as a test but only prints. It starts the launcher, prints its title and each row with its
 * index, and stops unless the row system property is set. With a row, it taps that row, builds
 * MusicPlayer from the intent the tap started and dumps the player's visible content. It then runs
 * AsyncTask inline, registers a 600000 ms track for the current url, taps play, idles 5.5 s and
 * dumps again. Nothing is asserted, so it passes whenever nothing throws.
 */
package telugu.yatharth.geeta.telugugeeta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Starts the app in Robolectric, the Android host here, and prints what its screens show:
 * {@code mvn -q test -Dtest=StartApp [-Drow=N]}. With a row, it opens that row, prints the player,
 * taps play on a 10-minute stand-in for the stream and prints the player again 5 s later.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = launcher.findViewById(R.id.songsList);
        System.out.println("== " + launcher.getTitle());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            System.out.println(i + "  " + rows.getAdapter().getItem(i));
        }
        String row = System.getProperty("row");
        if (row == null) return;

        // A non-numeric row throws NumberFormatException here and fails the run.
        shadowOf(rows).performItemClick(Integer.parseInt(row));
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, opened).setup().get();
        show(player);

        // The executor override and media info must be in place before the play tap, since
        // preparation starts on that tap; neither is reset afterwards.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.url),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        player.findViewById(R.id.songState).performClick();
        // 5500 ms shows as 00:05, because the screen counts whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        show(player);
    }

    private static void show(Activity activity) {
        // Extras print as the Bundle's text, which for the player includes its position.
        System.out.println("== " + activity.getTitle() + " (" + activity.getIntent().getExtras() + ")");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // TextView is checked first, so buttons and toggle buttons, which extend it, print as text
        // with their class name.
        if (view instanceof TextView) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof SeekBar) {
            System.out.println("[SeekBar] " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax());
        } else if (view instanceof ImageView) {
            System.out.println("[image] " + (((ImageView) view).getDrawable() != null ? "cover" : "none"));
        } else if (view instanceof ViewGroup) {
            // Containers are walked depth first in child order; a view of any other kind prints
            // nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
