package telugu.yatharth.geeta.telugugeeta;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import telugu.yatharth.geeta.telugugeeta.custom_view.CustomProgressDialog;
import telugu.yatharth.geeta.telugugeeta.permission.PermissionManager;

/**
 * Plays one of 19 audio files chosen by the "position" intent extra; songs, chapter and the bounds
 * check in setTitleUrl all assume exactly 19 entries.
 */
public class MusicPlayer extends Activity implements View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    public static String BASE_URL = "http://media.example/upload/audios/" +
            "book/telugu/64/";
    ToggleButton songState;
    TextView songsName;
    SeekBar songProgressBar;
    TextView startTimer;
    TextView endTime;
    ImageView coverImage;
    ProgressBar pBar;
    CustomProgressDialog dialog;
    int position;
    List<SongsListContent> sList;
    PowerManager.WakeLock wakeLock;
    public PermissionManager pm;
    private MediaPlayer mediaPlayer;
    private int startTime = 0;
    private int finalTime = 0;
    private Handler myHandler = new Handler();
    private int forwardTime = 15000;
    private int backwardTime = 15000;
    /**
     * Buffered amount in milliseconds, not a percentage, so it shares the seek bar's millisecond
     * scale.
     */
    int bufferingState=0;
    /**
     * Replaced by setTitleUrl on every valid selection; downloads always use whatever url
     * currently holds.
     */
    String url = "http://media.example/upload/audios/book/telugu/" +
            "64/01CHAPTER1.mp3";
    SongsList list = new SongsList();
    private String[] chapter = new String[19];
    List<String> songs = new ArrayList<>();
    /**
     * True while the current player has no data source, so the next play tap must prepare it
     * first.
     */
    boolean startPlay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player);

        // colour the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.app_color));
        }

        songState = findViewById(R.id.songState);
        startTimer = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        songsName = findViewById(R.id.songsName);
        coverImage = findViewById(R.id.coverImage);
        pBar = findViewById(R.id.progressbar);


        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Establishing WakeLock not to let OS turn off while playing the audio
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyMediaPlayer");

        // initialize song progress bar
        songProgressBar = findViewById(R.id.songProgressBar);
        // Only a placeholder; UpdateSongTime resets the max to finalTime, after which progress is
        // in milliseconds.
        songProgressBar.setMax(99); // It means 100% .0-99
        songProgressBar.setOnTouchListener(this);

        //get the intent object
        Bundle ext = getIntent().getExtras();

        //get position extra
        position = ext.getInt("position");

        //get chapter name list
        chapter = getResources().getStringArray(R.array.chapters);

        //get object of permission manager
        pm = new PermissionManager(this);

        //progress popup
        dialog = new CustomProgressDialog(this);

        // url list
        songs.add(BASE_URL + "01CHAPTER1.mp3");
        songs.add(BASE_URL + "02CHAPTER2.mp3");
        songs.add(BASE_URL + "03CHAPTER3.mp3");
        songs.add(BASE_URL + "04CHAPTER4.mp3");
        songs.add(BASE_URL + "05CHAPTER5.mp3");
        songs.add(BASE_URL + "06CHAPTER6.mp3");
        songs.add(BASE_URL + "07CHAPTER7.mp3");
        songs.add(BASE_URL + "08CHAPTER8.mp3");
        songs.add(BASE_URL + "09CHAPTER9.mp3");
        songs.add(BASE_URL + "10CHAPTER10.mp3");
        songs.add(BASE_URL + "11CHAPTER11.mp3");
        songs.add(BASE_URL + "12CHAPTER12.mp3");
        songs.add(BASE_URL + "13CHAPTER13.mp3");
        songs.add(BASE_URL + "14CHAPTER14.mp3");
        songs.add(BASE_URL + "15CHAPTER15.mp3");
        songs.add(BASE_URL + "16CHAPTER16.mp3");
        songs.add(BASE_URL + "17CHAPTER17.mp3");
        songs.add(BASE_URL + "18CHAPTER18.mp3");
        songs.add(BASE_URL + "19SUMMARY.mp3");

        //set title and url of the selected audio
        setTitleUrl(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        //set round corner of cover logo
        Bitmap orig = BitmapFactory.decodeResource(getResources(), R.mipmap.telugu_cover);
        // Radius is in bitmap pixels; the cover is decoded and rounded again on every resume.
        coverImage.setImageBitmap(roundCornerImage(orig, 12.0f));
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        // the lock taken in onResume is given back whenever the screen is left
        wakeLock.release();
    }

    /**
     * Method to initialize mediaplayer
     */
    private void init() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // nothing plays and no duration is known until the next play tap
        finalTime = 0;
        songState.setChecked(false);
    }

    /**
     * Method to set audio title and url
     * @param position position of item
     */
    private void setTitleUrl(int position){
        try {
            if(isNetworkAvailable()){
                // Out-of-range indexes do nothing, so the current title and player stay as they
                // were.
                if(position >= 0 && position < 19){
                    this.position = position;
                    setTitle(chapter[position]);
                    Typeface fontFace=Typeface
                            .createFromAsset(getAssets(), "fonts/gautami.ttf");
                    songsName.setTypeface(fontFace);
                    songsName.setText(chapter[position]);
                    url = songs.get(position);

                    //release all previous resources
                    relaxResources(true);
                    //initialize mediaPlayer
                    init();
                    //the new player has to be prepared before playing
                    startPlay = true;

                }
            }else{
                // Without a network the old player, title and position are kept.
                Toast.makeText(this, "Network connection not found!", Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Log.e("Error",e.toString());
        }

    }

    /**
     * Method for downloading mp3 file
     */
    private void file_download(String d_url){
        try{
            //download audio file
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri Download_Uri = Uri.parse(d_url);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
            //Restrict the types of networks over which this download may proceed.
            request.allowScanningByMediaScanner();
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE );
            request.setAllowedOverRoaming(false);
            // The name is 1-based, e.g. position 0 gives ...Chapter1.mp3 and the summary at
            // position 18 gives ...Chapter19.mp3.
            request.setTitle("YatharthGeetaTeluguChapter"+(position+1)+".mp3");
            request.setDescription("Yatharth Geeta Telugu audio file");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "YatharthGeetaTeluguChapter"+(position+1)+".mp3");
            downloadManager.enqueue(request);
        }catch (Exception e){
            Log.e("Error",e.toString());
            Toast.makeText(this, "Download could not be started!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Download the current audio file
     */
    public void onListPopup(View v) {
        ask_permission();
    }

    /**
     * Listener for  hardware "back button"
     */
    @Override
    public void onBackPressed() {
        try{
            relaxResources(true);
            finish();

        }catch (Exception e){
            Log.e("Error",e.toString());
        }
    }

    /**
     * Ask permission for downloading mp3 file
     */
    private void ask_permission(){
        // Runtime permissions apply from API 23; older versions grant them at install.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!pm.checkWriteExternalPermission()) {
                // No download here; on a grant, onRequestPermissionsResult starts it.
                pm.getWriteExternalPermission();
            } else {
                //permission already granted
                file_download(url);
            }
        }else{
            //no runtime permission needed
            file_download(url);
        }
    }

    /**
     * Go back to list
     */
    public void goBack(View view){
        try{
            relaxResources(true);
            finish();
        }catch (Exception e){
            Log.e("Error",e.toString());
        }
    }

    /**
     * Go to the previous item
     */
    public void goPrevious(View view){
        songProgressBar.setProgress(0);
        setTitleUrl(position - 1);
    }

    /**
     * Go backward by 15sec
     */
    public void goBackward(View view){
        // Skips only when more than 15 s have played, e.g. at 10 s nothing happens. startTime is
        // moved at once so a second tap before the next tick counts from the new spot.
        if (mediaPlayer != null && (startTime - backwardTime) > 0) {
            startTime = startTime - backwardTime;
            mediaPlayer.seekTo(startTime);
        }
    }

    /**
     * Start or pause the mediaPlayer
     */
    public void songStatus(View view){
        // The first tap, and the first after the end, prepares off the UI thread and then plays;
        // later taps toggle play and pause.
        if (startPlay){
            new PrepareMusic().execute();
        }else{
            playSong();
        }
        startPlay = false;
    }

    /**
     * Go forward by 15 sec
     */
    public void goForward(View view){
        // The target must stay within the duration. finalTime is 0 until playSong runs, so no
        // forward seek happens before playback starts.
        if (mediaPlayer != null && (startTime + forwardTime) <= finalTime) {
            startTime = startTime + forwardTime;
            mediaPlayer.seekTo(startTime);
        }
    }

    /**
     * Go to the next item
     */
    public void goNext(View view){
        songProgressBar.setProgress(0);
        setTitleUrl(position + 1);
    }

    /**
     * Release all resources
     */
    private void relaxResources(boolean releaseMediaPlayer) {
        try{
            if (releaseMediaPlayer && mediaPlayer != null) {
                songProgressBar.setProgress(0);
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                // With mediaPlayer now null this tick does nothing and does not repost, which ends
                // the update chain.
                myHandler.postDelayed(UpdateSongTime, 0);
            }
        }catch (Exception e){
            Log.e("Error",e.toString());
        }

    }
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Turns the percentage into milliseconds, e.g. finalTime 600000 at 40 % gives 240000.
        bufferingState = (finalTime * percent)/100;
    }

    /**
     * Updates the timer and the seek bar every second while a player exists
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            if (mediaPlayer != null) {
                startTime = mediaPlayer.getCurrentPosition();
                startTimer.setText(getAsTime(mediaPlayer.getCurrentPosition()));
                // Keeps max, secondary progress and progress all in milliseconds.
                songProgressBar.setMax(finalTime);
                songProgressBar.setSecondaryProgress(bufferingState);
                songProgressBar.setProgress(startTime);
                myHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {

        //release all resources and ready a fresh player, so the next tap prepares it again
        relaxResources(true);
        init();
        startPlay = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the seek bar handle the touch itself.
        return false;
    }

    @SuppressWarnings("all")
    private class PrepareMusic extends AsyncTask<Void, Void, Void> {

        // set once the stream is ready to play
        private boolean prepared = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs on a worker thread because prepare() blocks while the stream is fetched.
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();
                prepared = true;
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, so the dialog and the views can be touched here.
            dialog.dismiss();
            if (prepared) {
                playSong();
            } else {
                // nothing to play: warn, and let the next tap load the chapter again
                Toast.makeText(MusicPlayer.this, "Audio could not be loaded!", Toast.LENGTH_LONG).show();
                songState.setChecked(false);
                startPlay = true;
                if (mediaPlayer != null) mediaPlayer.reset();
            }
        }

    }

    /**
     * Start or pause the song in the mediaplayer
     */
    private void playSong() {
        try{
            // A new player created here has no data source, so onCompletion readies one instead.
            if(mediaPlayer == null) mediaPlayer = new MediaPlayer();
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }

            // Duration and position are read again on every play or pause toggle.
            finalTime = mediaPlayer.getDuration();
            startTime = mediaPlayer.getCurrentPosition();
            endTime.setText(getAsTime(finalTime));
            songProgressBar.setProgress(startTime);

            //start updating timer and seek bar
            myHandler.postDelayed(UpdateSongTime, 1000);
        }catch (Exception e){
            Log.e("Error",e.toString());
        }

    }

    /**
     * Change time to mm:ss format
     */
    private String getAsTime(int time){
        // Example: 125000 ms gives min 2 and sec 125 - 120 = 5, so "02:05". Minutes are not
        // capped, so 3600000 gives "60:00".
        long min = TimeUnit.MILLISECONDS.toMinutes(time);
        long sec = TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));
        String minute, second;
        if (min<10)
            minute = "0"+min;
        else
            minute = String.valueOf(min);
        if (sec<10)
            second="0"+sec;
        else
            second = String.valueOf(sec);
        return String.format("%s:%s", minute, second );
    }

    /**
     * This method get callback of permission asked
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionManager.WRITE_EXTERNAL_REQUEST:
                // grantResults is empty when the request was interrupted, and that is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    file_download(url);
                } else {
                    // permission denied
                    Toast.makeText(this, "First get permission for " +
                            "download", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Check if the intenet is available
     */
    private boolean isNetworkAvailable() {
        boolean available = false;
        ConnectivityManager connMgr = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable())
            available = true;
        return available;
    }

    /**
     * convert bitmap to round corner
     * @param src bitmap object
     * @param round radius of round
     * @return round corner bitmap
     */
    public Bitmap roundCornerImage(Bitmap src, float round) {
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        // create result bitmap output
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // set canvas for painting
        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);

        // configure paint
        final Paint paint = new Paint ();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        // configure rectangle for embedding
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        // draw Round rectangle to canvas
        canvas.drawRoundRect(rectF, round, round, paint);

        // create Xfer mode
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // draw source image to canvas
        canvas.drawBitmap(src, rect, rect, paint);

        // return final image
        return result;
    }

}
