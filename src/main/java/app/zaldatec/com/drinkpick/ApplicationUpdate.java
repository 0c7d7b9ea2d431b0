/*
 * Downloads an APK from a URL into the app's files directory on a worker thread while a
 * non-cancelable status dialog is shown, then hands the file to the system package installer.
 * Download builds and shows the dialog and starts the thread, which streams the bytes to disk and
 * then calls RunDownload and CloseDialog. The copy loop checks DialogIsVisible on each pass, so
 * closing the dialog from elsewhere stops further writes. A second Download call while the dialog
 * is showing returns without starting another thread.
 */
package app.zaldatec.com.drinkpick;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ApplicationUpdate
{
    private Context context;
    private String download_path;
    private Handler mHandler;
    private Dialog dialog;
    /**
     * Holds the byte count of the latest read in the copy loop; reset to 0 by each Download and by
     * CloseDialog.
     */
    private int count=0;

    public ApplicationUpdate(Context context)
    {
        this.context=context;
        this.mHandler = new Handler();
        // In the app's own files, where no other app can swap the package before it is installed.
        download_path=new File(context.getFilesDir(),"update.apk").getAbsolutePath();
    }

    /**
     * Cancels the dialog only if it is showing, then drops the reference and resets count, so
     * DialogIsVisible reports false afterwards and the next Download builds a fresh dialog; the
     * worker thread also calls this.
     */
    public void CloseDialog()
    {
        if (this.dialog!=null)
        {
            if (this.dialog.isShowing())
                this.dialog.cancel();

            this.dialog=null;
            this.count=0;
        }
    }

    /**
     * Returns false when no dialog exists, as before the first Download or after CloseDialog.
     */
    public boolean DialogIsVisible()
    {
        if (this.dialog==null)
            return false;
        else
            return this.dialog.isShowing();
    }

    /**
     * Opens the downloaded APK with an ACTION_VIEW intent typed as a package archive.
     */
    private void RunDownload()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(this.context, "app.zaldatec.com.drinkpick.fileProvider", new File(this.download_path));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }else
        {
            // Below API 24 the installer opens the file by path, so it is made readable by all
            // apps.
            new File(this.download_path).setReadable(true,false);
            intent.setDataAndType(Uri.fromFile(new File(this.download_path)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.context.startActivity(intent);
    }

    public void Download(final String DownloadURL)
    {
        // Guard against starting a second download while one is in progress.
        if (this.dialog!=null && this.dialog.isShowing())
            return;

        count = 0;

        this.dialog = new Dialog(this.context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.layout_dialog_status);
        this.dialog.setCancelable(false);
        this.dialog.show();
        ((TextView)this.dialog.findViewById(R.id.tvDialogTitle)).setText(this.context.getString(R.string.dialog_title_update));
        ((TextView)this.dialog.findViewById(R.id.tvDialogMessage)).setText(this.context.getString(R.string.dialog_message_update));

        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    URL url = new URL(DownloadURL);
                    URLConnection conexion = url.openConnection();
                    conexion.connect();

                    conexion.getContentLength();

                    // входящий поток для чтения файла
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);

                    // исходящий поток в файл
                    OutputStream output = new FileOutputStream(download_path);

                    // Copies in 1024-byte chunks; the buffered input stream reads ahead in
                    // 8192-byte blocks.
                    byte[] data = new byte[1024];


                    // read returns -1 at end of stream; otherwise count can be any value from 1 to
                    // 1024, so only that many bytes are written.
                    while ((count = input.read(data)) != -1)
                    {
                        // если закрыли программу или отменили загрузку
                        if (!DialogIsVisible())
                            break;

                        output.write(data, 0, count);
                    }

                    // закрываем потоки
                    output.flush();
                    output.close();
                    input.close();

                    RunDownload();
                    CloseDialog();
                } catch (Exception e)
                {
                    Log.e("DIP",String.valueOf(e.getMessage()));
                    CloseDialog();
                }
            }
        });
        t.start();
    }
}
