/*
 * Holds stateless helpers shared across screens: short and long toasts, a check against the
 * PERMISSIONS list, conversion between spinner positions and server option ids, parsing of
 * slash-separated dates, and keeping the user photo in the app's private files directory. Saving,
 * checking and deleting the photo all resolve the path through getUserPhotoFilePath, so they
 * always agree on one file. The bitmap helpers undo EXIF rotation and download images, returning
 * the input or null rather than throwing. Both slide helpers share one private Slide routine that
 * builds a vertical translation measured in the view's own height and reports its end through a
 * Runnable.
 */
package app.zaldatec.com.drinkpick;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import app.zaldatec.com.drinkpick.api.Classes;

/**
 * Static helpers shared by the screens.
 */
public class Tools
{
    /**
     * Request code sent along with PERMISSIONS; the host passes this same value, 1, back into
     * onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_ALL = 1;
    /**
     * All three permissions are requested and checked together; HasPermissions can take this whole
     * array as its varargs.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA
    };

    /**
     * Position is avatar id minus one, so reordering this array changes which picture every stored
     * id shows.
     */
    private static final int[] AVATARS = {
            R.drawable.avatar_man1, R.drawable.avatar_man2, R.drawable.avatar_man3,
            R.drawable.avatar_man4, R.drawable.avatar_man5, R.drawable.avatar_man6,
            R.drawable.avatar_woman1, R.drawable.avatar_woman2, R.drawable.avatar_woman3,
            R.drawable.avatar_woman4, R.drawable.avatar_woman5, R.drawable.avatar_woman6
    };

    public static void Toast(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void ToastError(Context context, String text)
    {
        // The long duration keeps error text on screen longer than the plain Toast helper does.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static boolean HasPermissions(Context context, String... permissions)
    {
        // Stops at the first permission not granted; with no permissions passed the loop never
        // runs and the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void CloseApplication()
    {
        // Ends the app's own process directly instead of finishing its activities one by one.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Spinner positions to the option ids of the list that filled the spinner.
     */
    public static List<Integer> SelectedIndicesToIds(List<Classes.ValuePair> values, List<Integer> indices)
    {
        List<Integer> ids = new LinkedList<>();
        // Each index must lie inside values or get throws IndexOutOfBoundsException; order and
        // duplicates are kept, e.g. indices [2,0] over options [5,7,9] give [9,5].
        for (int index : indices)
            ids.add(values.get(index).option);
        return ids;
    }

    /**
     * Option ids to their positions in the list; ids not in the list are skipped.
     */
    public static List<Integer> idsToSelectedIndices(List<Classes.ValuePair> values, List<Integer> ids)
    {
        List<Integer> indices = new LinkedList<>();
        // Walks values rather than ids, so positions always come out ascending whatever the order
        // of ids; e.g. ids [9,5] over options [5,7,9] give [0,2].
        for (int i = 0; i < values.size(); i++) {
            if (ids.contains(values.get(i).option))
                indices.add(i);
        }
        return indices;
    }

    public static String DoubleDigitFormat(int value)
    {
        // Pads to at least two digits: 7 gives "07", while 123 stays "123".
        return String.format("%02d", value);
    }

    /**
     * "dd/MM/yyyy" to {day, month, year}, month one-based.
     */
    public static int[] ParseStringToDate(String date)
    {
        String[] parts = date.split("/");
        // Each part is trimmed before parsing; fewer than three parts throws
        // ArrayIndexOutOfBoundsException, a non-numeric part throws NumberFormatException, and
        // parts past the third are ignored.
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())};
    }

    public static String getUserPhotoFilePath(Context context)
    {
        // Fixed name inside the private files directory, so at most one user photo exists at a
        // time.
        return new File(context.getFilesDir(), "user_photo.jpg").getAbsolutePath();
    }

    public static String getSelfiePhotoFilePath(Context context)
    {
        // A separate name keeps a selfie from overwriting the stored user photo.
        return new File(context.getFilesDir(), "selfie.jpg").getAbsolutePath();
    }

    /**
     * Turns the bitmap upright by the orientation stored in the EXIF of the file at path.
     */
    public static Bitmap rorateImageEXIF(Bitmap bitmap, String path)
    {
        int degrees;
        try {
            // A missing tag reads as ORIENTATION_NORMAL and an unreadable file lands in the catch;
            // both return the input bitmap unchanged.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored or transposed orientations fall
            // through and are returned as they are.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
            else return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new filtered bitmap; for 90 or 270 degrees width and height swap, so a 400×300
        // input comes back 300×400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap GetUserBitmap(String path)
    {
        // decodeFile returns null for a missing file or data that is not an image, so callers must
        // allow for null.
        return BitmapFactory.decodeFile(path);
    }

    public static void SaveUserPhotoToFile(Bitmap bitmap, Context context)
    {
        // A null bitmap leaves any earlier photo file in place.
        if (bitmap == null)
            return;
        try {
            FileOutputStream out = new FileOutputStream(getUserPhotoFilePath(context));
            // JPEG at quality 90, written over whatever the file held before.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            // Failures are only printed, so the caller gets no sign that the photo was not saved.
            e.printStackTrace();
        }
    }

    public static boolean UserPhotoExists(Context context)
    {
        return new File(getUserPhotoFilePath(context)).exists();
    }

    public static void DeleteUserPhoto(Context context)
    {
        // The boolean from delete is ignored, so deleting a photo that does not exist is not an
        // error.
        new File(getUserPhotoFilePath(context)).delete();
    }

    public static void HideKeyboard(View view, Context context)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input method service the keyboard is left as it is.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Downloads and decodes an image; null on any failure.
     */
    public static Bitmap getBitmapFromURL(String src)
    {
        try {
            // A blocking network call; on the main thread Android throws
            // NetworkOnMainThreadException, which the catch below turns into null.
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream itself returns null when the body is not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getApplicationVersion(Context context)
    {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // An empty string stands for an unreadable version, so callers never receive null.
            return "";
        }
    }

    /**
     * Avatar ids 1-6 are the man avatars, 7-12 the woman ones; anything else gives the first.
     */
    public static int GetEvatarById(int id)
    {
        // Bounds come from the array length: id 7 gives AVATARS[6], the first woman avatar, while
        // 0 or 13 fall back to AVATARS[0].
        if (id < 1 || id > AVATARS.length)
            return AVATARS[0];
        return AVATARS[id - 1];
    }

    public static void Share(Context context, String text)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title uses the system's default chooser; no FLAG_ACTIVITY_NEW_TASK is set, so the
        // context should be an Activity.
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Slides the view up out of its place; endRunner runs when the slide ends.
     */
    public static void AnimateUp(Context context, View view, Runnable endRunner)
    {
        // Moves from offset 0 to -1 of the view's own height, ending one full height above its
        // laid-out place.
        Slide(view, 0f, -1f, endRunner);
    }

    /**
     * Slides the view down into its place; endRunner runs when the slide ends.
     */
    public static void AnimateDown(Context context, View view, Runnable endRunner)
    {
        // Starts one full height above the laid-out place and ends on it.
        Slide(view, -1f, 0f, endRunner);
    }

    private static void Slide(View view, float fromY, float toY, final Runnable endRunner)
    {
        // X stays at 0; the Y fractions are of the view's own height because every type is
        // RELATIVE_TO_SELF.
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // fillAfter is not set, so after 300 ms the view is drawn back at its layout position
        // unless endRunner moves or hides it.
        slide.setDuration(300);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // endRunner may be null when the caller needs nothing done at the end.
                if (endRunner != null) endRunner.run();
            }
        });
        view.startAnimation(slide);
    }

    /**
     * Fades through the view's alpha, so it runs alongside a slide started on the same view.
     */
    public static void FadeIn(View view, int duration)
    {
        // Forcing alpha to 0 first makes the fade always start from invisible, even on a view that
        // is already showing.
        view.setAlpha(0f);
        // ViewPropertyAnimator starts on its own at the next frame, so no start() call is needed.
        view.animate().alpha(1f).setDuration(duration);
    }

    public static void FadeOut(View view, int duration)
    {
        // Fades from the current alpha; at alpha 0 the view still takes up layout space and still
        // receives clicks.
        view.animate().alpha(0f).setDuration(duration);
    }
}
