/*
 * Builds a tappable list of track titles from SongsList's playlist model and, on a tap, starts
 * MusicPlayer with the tapped row's index as the "position" extra.
 */
package telugu.yatharth.geeta.telugugeeta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.jean.jcplayer.JcAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: lists the chapters of SongsList's playlist model and opens the player at the tapped
 * row.
 */
public class MainActivity extends Activity {
    public static List<SongsListContent> SONGS_LIST = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SongsList list = new SongsList();
        list.setsList(this);
        // Titles are collected in the order setPlayerListModel returns them, so each ListView row
        // index matches the index of its JcAudio in that model.
        List<String> titles = new ArrayList<>();
        for (JcAudio audio : list.setPlayerListModel()) titles.add(audio.getTitle());

        ListView songsList = findViewById(R.id.songsList);
        // Each title becomes one plain text row through the platform's simple_list_item_1 layout.
        songsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, MusicPlayer.class);
                // The extra is the zero-based row index, so tapping the third row sends 2.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }
}
