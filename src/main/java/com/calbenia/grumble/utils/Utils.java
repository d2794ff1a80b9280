/*
 * Static helpers shared across the app. They cover random ids and numbers, and the device's best
 * last known location with a geocoded place name. They also build local notifications and time
 * values, scale bitmaps and take screenshots, and copy to the clipboard. The rest read a random
 * line from a raw text resource, parse versions and fetch the device id. The random helpers share
 * one Random, and getDatabase lazily caches one FirebaseDatabase for callers.
 */
package com.calbenia.grumble.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;
import com.calbenia.grumble.R;
import com.calbenia.grumble.activity.CommentViewActivity;
import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public  class Utils {
    private static final String DEFAULT_TIMEZONE = "GMT";
    private final static String TAG = "Utils class";
    /**
     * 36 characters, so generated ids hold only digits and capital letters.
     */
    private static final String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWYXZ";
    /**
     * Target length in pixels of the longer side in resizeBitmap.
     */
    private final static int SCALESIZE=1024;
    /**
     * Shared by generateString, getRandomDouble and getRandomInsult.
     */
    private static Random random = new Random();
    private static FirebaseDatabase mDatabase;

    /**
     * Builds a string of length characters, each drawn uniformly from alphabet; a length of 0 or
     * less gives an empty string.
     */
    public static String generateString(int length) {
        String randomString = "";
        for (int i = 0; i < length; i++) {
            //Generate a random number between 0 and 35
            int randomNumber = Utils.random.nextInt(alphabet.length());
            char rndChar = alphabet.charAt(randomNumber);
            randomString += rndChar;
        }
        return randomString;
    }

    /**
     * Picks, among enabled providers, the last known fix with the smallest accuracy radius, since
     * a lower getAccuracy means a tighter fix: for fixes of 50 m and 10 m, the 10 m one wins.
     * Returns null when no provider has a fix. Missing location permission surfaces as the
     * declared SecurityException.
     */
    public static com.calbenia.grumble.model.Location getCurrentLocation(Context context) throws SecurityException {
        com.calbenia.grumble.model.Location appLocation;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location bestLocation = null;
        List<String> providers = lm.getProviders(true);
        for (String provider : providers) {
            android.location.Location l = lm.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        if (bestLocation == null) {
            return null;
        } else {
            appLocation = new com.calbenia.grumble.model.Location(bestLocation.getLatitude(), bestLocation.getLongitude());
            // A geocoding failure is only logged, and the location is returned without a place
            // name.
            try {
                String s = getCityAndCountry(context, appLocation);
                appLocation.setCityAndCountry(s);
            } catch (Exception e) {
                Log.e("Error", "Oops" + e.getMessage());
            }
            return appLocation;
        }
    }

    /**
     * The geocoder is asked before the existing name is checked, so a geocoder IOException is
     * thrown even when the location already has a city and country.
     */
    public static String getCityAndCountry(Context context, com.calbenia.grumble.model.Location l) throws IOException{
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        List<Address> addresses = geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
        if (l.getCityAndCountry() != null && !l.getCityAndCountry().isEmpty()) {
            return l.getCityAndCountry();
        } else {
            // With a locality the result reads like "Paris, France"; without one it is just the
            // country name, and with no address at all it is a fixed phrase.
            if (addresses.size() > 0) {
                if (addresses.get(0).getLocality() != null) {
                    return addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryName();
                } else {
                    return addresses.get(0).getCountryName();
                }
            } else {
                return "Somewhere in this world";
            }
        }
    }

    /**
     * Does nothing when the notifications preference is off; it defaults to on when never set. The
     * tap opens CommentViewActivity with the user and the post as extras, each added only when not
     * null. Any exception is logged and swallowed.
     */
    public static void sendCommentNotification(String title, Post post, User owner, Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean not = sharedPref.getBoolean(context.getString(R.string.notifications), true);
            if (!not)
                return;
            Intent notificationIntent = new Intent(context, CommentViewActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (owner != null)
                notificationIntent.putExtra("USER", owner);
            if (post != null)
                notificationIntent.putExtra("SELECTED_POST", post);

            // Request code 0 with FLAG_UPDATE_CURRENT gives the new extras to a pending intent
            // already held for this activity, and FLAG_ONE_SHOT lets it fire once.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title == null ? "Grumble" : title)
                    .setContentText("Somebody commented on your post!")
                    .setAutoCancel(true).setSound(notificationSound)
                    .setContentIntent(pIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is shared by all three notification helpers, so a new notification from any of
            // them replaces the one currently shown.
            mNotificationManager.notify(0, mBuilder.build());
        } catch (Exception e) {
            Log.e("Error", "Oops");
        }
    }

    /**
     * Posts a notification with the given text, titled "Grumble" when title is null, whose tap
     * opens FeedActivity; failures are logged and swallowed.
     */
    public static void sendNotification(String title, String message,Context context) {
        try {
            Intent notificationIntent = new Intent(context, FeedActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title == null ? "Grumble" : title)
                    .setContentText(message)
                    .setAutoCancel(true).setSound(notificationSound)
                    .setContentIntent(pIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, mBuilder.build());
        } catch (Exception e) {
            Log.e("Error", "Oops");
        }
    }

    /**
     * Posts a notification that shows message. Tapping it opens a chooser for an email app with a
     * fixed recipient, the subject "Feedback" and an empty body, so message never reaches the
     * email.
     */
    public static void sendNotificationEmail(String title, String message,Context context) {
        try {
            Intent notificationIntent = new Intent(android.content.Intent.ACTION_SEND);
            notificationIntent.setType("message/rfc822");
            notificationIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});
            notificationIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");
            notificationIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, Intent.createChooser(notificationIntent,"Send Email"), PendingIntent.FLAG_ONE_SHOT);
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title == null ? "Grumble Team" : title)
                    .setContentText(message)
                    .setAutoCancel(true).setSound(notificationSound)
                    .setContentIntent(pIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, mBuilder.build());
        } catch (Exception e) {
            Log.e("Error", "Oops");
        }
    }

    /**
     * getMillis counts milliseconds since the epoch, which the zone does not change, so the result
     * is the current instant, or 0 if Joda-Time throws.
     */
    public static long getTime() {
        long result = 0;
        try {
            DateTimeZone dateTimeZone = DateTimeZone.forID("America/Denver");
            DateTime dateTime = new DateTime(dateTimeZone);
            result = dateTime.getMillis();
        } catch (Exception e) {
            Log.d(TAG, "Boom!");
        }
        return result;
    }

    /**
     * Works at minute resolution. A span under a minute reads "0 minutes ago" and becomes "Now".
     * The match is on that exact English text, and any other span, such as "5 minutes ago", is
     * returned as is.
     */
    public static String getRelativeTimeSpan(long then, long now) {
        CharSequence s = DateUtils.getRelativeTimeSpanString(then, now, DateUtils.MINUTE_IN_MILLIS);
        return (s.toString().equals("0 minutes ago") ? "Now" : s.toString());
    }

    /**
     * Scales so the longer side is 1024 pixels and the aspect ratio stays. For example, 2000x1000
     * gives a factor of 0.5 and 1024x512, 500x250 is enlarged to 1024x512, and a square becomes
     * 1024x1024. The int cast truncates the shorter side.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth=-1;
        int newHeight=-1;
        float multFactor=-1.0F;
        if(height>width)
        {
            multFactor=(float)width/(float)height;
            newHeight=SCALESIZE;
            newWidth=(int)(newHeight*multFactor);
        }
        else if(width>height)
        {
            multFactor=(float)height/(float)width;
            newWidth=SCALESIZE;
            newHeight=(int)(newWidth*multFactor);
        }
        else if(height==width)
        {
            newHeight=SCALESIZE;
            newWidth=SCALESIZE;
        }
        return Bitmap.createScaledBitmap(bitmap,newWidth,newHeight,false);
    }

    public static Bitmap getBitmapFromColor(int color){
        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The first call caches FirebaseDatabase.getInstance(), and later calls return the cached
     * object.
     */
    public static FirebaseDatabase getDatabase(){
        if(mDatabase ==null){
            mDatabase =FirebaseDatabase.getInstance();
        }
        return mDatabase;
    }

    /**
     * Uniform in [min, max): with min 2, max 5 and a draw of 0.5, the result is 3.5.
     */
    public static double getRandomDouble(double min, double max){
        return min + (max - min) * random.nextDouble();
    }

    public static void copyText(String text,Context activity){
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, activity.getString(R.string.text_copied), Toast.LENGTH_LONG).show();
    }

    /**
     * Reads every line of the raw insults resource on each call and returns one at random; an
     * empty resource makes nextInt(0) throw IllegalArgumentException.
     */
    public static String getRandomInsult(Context context){
        Scanner s = new Scanner(context.getResources().openRawResource(R.raw.insults));
        ArrayList<String> listOfInsults=new ArrayList<String>();
        while (s.hasNextLine())
            listOfInsults.add(s.nextLine());
        s.close();
        return listOfInsults.get(random.nextInt(listOfInsults.size()));
    }

    /**
     * Saves the view's drawing as a full-quality JPEG at the root of external storage and returns
     * a FileProvider content URI for it, or null on any error.
     */
    public static Uri takeScreeshot(View v){
        // image naming and path  to include sd card  appending name you choose for file
        Date now = new Date();
        // hh is a 12-hour clock, so a shot in the same second, or at the same clock reading twelve
        // hours later that day, gets the same name and overwrites the earlier file.
        CharSequence name = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);
        Uri uri=null;
        // create bitmap screen capture
        try {
            // The file name is the formatted date, with no spaces or colons.
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + name + ".jpg";
            // The cache bitmap is copied before the cache is turned off, because turning it off
            // destroys the cached bitmap.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            File imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            Context context=v.getContext();
            // The authority comes from a string resource and must match the FileProvider declared
            // for the app.
            uri = FileProvider.getUriForFile(
                    context,
                    context.getString(R.string.provider_authorities),
                    imageFile);
        } catch (Throwable e) {
            // Several errors may come out with file handling
            e.printStackTrace();
        }
        return uri;
    }
    /**
     * Joins the first two parts and keeps the third as the decimal: "1.2.3" gives 12.3 and
     * "1.10.0" gives 110.0. Fewer than three parts throws ArrayIndexOutOfBoundsException, and any
     * extra parts are ignored.
     */
    public static Double getVersionDouble(String version){
        String[] versionArray = version.split("\\.");
        return Double.parseDouble(versionArray[0] + versionArray[1] + "." + versionArray[2]);
    }
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
