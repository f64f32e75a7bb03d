/*
 * Builds the chapter playlist shared through the static MainActivity.SONGS_LIST and turns it into
 * the audio list for the custom player. setsList replaces that list with eighteen chapter entries,
 * whose titles come from the chapters string array and whose URLs are built from BASE_URL, then
 * appends the summary entry. setPlayerListModel reads the same static list, so it should run after
 * setsList.
 */
package telugu.yatharth.geeta.telugugeeta;

import android.content.Context;

import com.example.jean.jcplayer.JcAudio;

import java.util.ArrayList;
import java.util.List;

public class SongsList {
    public static String BASE_URL = "http://state.media.example/upload/audios/book/telugu/64/";
    List<SongsListContent> sList;
    private String[] chapter = new String[19];

    public void setsList(Context context) {
        // The loop reads chapter[0] to chapter[17], so the resource array needs at least eighteen
        // titles.
        chapter = context.getResources().getStringArray(R.array.chapters);
        // A new list replaces the old one, so calling setsList again yields nineteen entries
        // rather than appending duplicates.
        MainActivity.SONGS_LIST = new ArrayList<>();

        String leadingZero="0";
        for(int i=0;i<18;i++){
            // Zero-pads single digits: i 0..8 gives "01".."09"; from i 9 on, e.g.
            // "10CHAPTER10.mp3". leadingZero is never reset, which works because i only increases.
            if (i>=9) leadingZero="";
            SongsListContent listContent = new SongsListContent();
            listContent.setTitle(chapter[i]);
            listContent.setUrl(BASE_URL+leadingZero+(i+1)+"CHAPTER"+(i+1)+".mp3");
            MainActivity.SONGS_LIST.add(listContent);
        }
        // The summary comes last, at index 18, with its own title string and a file name outside
        // the CHAPTER pattern.
        SongsListContent listContent = new SongsListContent();
        listContent.setTitle(context.getResources().getString(R.string.summary));
        listContent.setUrl(BASE_URL+"19SUMMARY.mp3");
        MainActivity.SONGS_LIST.add(listContent);
    }

    /**
     * assign player model for custom player
     * @return arraylist of list
     */
    public ArrayList<JcAudio> setPlayerListModel(){
        ArrayList<JcAudio> jcAudios = new ArrayList<>();
        // Each JcAudio takes the title and URL at index i, with i passed as both its first and
        // last argument, so the result keeps SONGS_LIST order; an empty list gives an empty
        // result.
        for(int i=0;i<MainActivity.SONGS_LIST.size();i++){
            jcAudios.add(JcAudio
                    .createFromURL(i,MainActivity.SONGS_LIST.get(i).getTitle(),
                            MainActivity.SONGS_LIST.get(i).getUrl(),i));
        }
        return jcAudios;
    }

    /**
     * Fills the chapter array with fixed English titles at indexes 0 to 18, whereas setsList
     * replaces the array with the one from resources.
     */
    private void assignChapterList(){
        chapter[0] = "Geeta Chapter 1 - The Yog of Irresolution and Grief";
        chapter[1] = "Geeta Chapter 2 - Curiosity About Action";
        chapter[2] = "Geeta Chapter 3 - Urging the Enemy’s Destruction";
        chapter[3] = "Geeta Chapter 4 - Education of the Deed of Yagya";
        chapter[4] = "Geeta Chapter 5 - The Supreme God-Enjoyer of Yagya";
        chapter[5] = "Geeta Chapter 6 - The Yog of Meditation";
        chapter[6] = "Geeta Chapter 7 - Immaculate Knowledge";
        chapter[7] = "Geeta Chapter 8 - Yog with The Imperishable God";
        chapter[8] = "Geeta Chapter 9 - Stirring To Spiritual Enlightenment";
        chapter[9] = "Geeta Chapter 10 - An Account of Gods Glory";
        chapter[10] = "Geeta Chapter 11- Revelation Of The Omnipresent";
        chapter[11] = "Geeta Chapter 12 - The Yog Of Devotion";
        chapter[12] = "Geeta Chapter 13 - The Sphere Of Action And its Knower";
        chapter[13] = "Geeta Chapter 14 - Division Of The Three Properties";
        chapter[14] = "Geeta Chapter 15 - The Yog Of The Supreme Being";
        chapter[15] = "Geeta Chapter 16 - The Yog Of Telling The Divine From The Demoniacal";
        chapter[16] = "Geeta Chapter 17 - The Yog Of Threefold Faith";
        chapter[17] = "Geeta Chapter 18 - The Yog Of Renunciation";
        chapter[18] = "Geeta Summary";

    }
}
