/*
 * Checks the launcher against the app resources. The list must hold the 18 chapter strings
 * followed by the summary string, and a tap must start MusicPlayer carrying the row index. The
 * playlist model must pair each SONGS_LIST entry with an audio whose id and position equal its
 * index.
 */
package telugu.yatharth.geeta.telugugeeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.jean.jcplayer.JcAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsChaptersThenSummaryAndOpensTappedRow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView songsList = activity.findViewById(R.id.songsList);
        ListAdapter rows = songsList.getAdapter();
        String[] chapters = activity.getResources().getStringArray(R.array.chapters);

        assertEquals(19, rows.getCount());
        // Rows 0 to 17 come from the chapters array; only the last row uses its own summary
        // string.
        for (int i = 0; i < 18; i++) assertEquals(chapters[i], rows.getItem(i));
        assertEquals(activity.getString(R.string.summary), rows.getItem(18));

        shadowOf(songsList).performItemClick(2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), started.getComponent().getClassName());
        // With -1 as the default, a missing extra can't pass for 2.
        assertEquals(2, started.getIntExtra("position", -1));
    }

    @Test
    public void playlistModelFollowsTheListWithPaddedUrls() {
        SongsList songsList = new SongsList();
        songsList.setsList(Robolectric.buildActivity(MainActivity.class).get());
        // setsList is called twice on purpose: the size check below expects 19 entries, not 38, so
        // a repeated call must not append.
        songsList.setsList(Robolectric.buildActivity(MainActivity.class).get());
        List<JcAudio> audios = songsList.setPlayerListModel();

        assertEquals(19, audios.size());
        for (int i = 0; i < 19; i++) {
            JcAudio audio = audios.get(i);
            assertEquals(MainActivity.SONGS_LIST.get(i).getTitle(), audio.getTitle());
            assertEquals(MainActivity.SONGS_LIST.get(i).getUrl(), audio.getPath());
            assertEquals(i, audio.getId());
            assertEquals(i, audio.getPosition());
        }
        // File numbers are one-based and padded to two digits: index 8 gives 09CHAPTER9, and index
        // 18 is the summary file 19SUMMARY.
        assertTrue(audios.get(8).getPath().endsWith("/09CHAPTER9.mp3"));
        assertTrue(audios.get(9).getPath().endsWith("/10CHAPTER10.mp3"));
        assertTrue(audios.get(18).getPath().endsWith("/19SUMMARY.mp3"));
    }
}
