/*
 * Takes a selfie with the camera app and sends it, either as a new contact request or as the
 * answer to an incoming request, depending on the "receiver" intent extra. Tapping the image
 * starts the camera with a FileProvider URI for a fixed file. onActivityResult decodes that file,
 * shrinks and rotates the image, and keeps it in userImg, which the send button requires. Sending
 * gives BackgroundWorker the API call and a result step that opens the next screen. When an
 * incoming request exists, a separate thread polls the server about once a second and closes the
 * screen when the request ends; the volatile killTimer flag stops that loop.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;

import java.io.File;

public class ActivitySelfie extends AppCompatActivity
{
    GlobalAppClass globalAppClass;
    ImageView backButton, imgSelfie;
    Button btnSendRequest;
    Bitmap userImg;
    /**
     * Latest poll reply, written only by the polling thread.
     */
    Classes.CreateRequestResponse requestResponse;
    SimpleResponse selfieResponse;
    /**
     * False sends a new request to the selected user; true answers globalAppClass.incoming_request
     * with a selfie.
     */
    private boolean receiver = false;
    /**
     * Created on the main thread in onCreate, so runnables posted to it from the polling thread
     * run on the main thread, where the toasts and finish calls are made.
     */
    Handler mHandler;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie);
        globalAppClass = (GlobalAppClass) getApplication();
        backButton = (ImageView)findViewById(R.id.titleBarBack);
        imgSelfie = (ImageView)findViewById(R.id.imgPhoto);
        btnSendRequest = (Button)findViewById(R.id.btnSendRequest);

        receiver = getIntent().getBooleanExtra("receiver", false);

        if (globalAppClass.selected_want_to_contact_user == null) {
            finish();
        }

        mHandler = new Handler();

        imgSelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installs a VM policy with no checks enabled before the camera intent starts.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The camera app needs write permission on the content URI to store the photo
                // there. The authority string must match a FileProvider the app declares. The file
                // path is the same one onActivityResult reads back.
                takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(ActivitySelfie.this,
                                "app.zaldatec.com.drinkpick.fileProvider",
                                new File(Tools.getSelfiePhotoFilePath(ActivitySelfie.this))));

                startActivityForResult(takePicture, getResources().getInteger(R.integer.image_from_camera_result));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userImg is set only by a successful capture, so pressing send without a photo
                // shows a toast and makes no call.
                if (userImg == null) {
                    Tools.Toast(ActivitySelfie.this, getString(R.string.toast_no_selfie_taken));
                }
                else {
                    // The button is disabled so repeated taps cannot start a second send while one
                    // is running; the result step enables it again.
                    btnSendRequest.setEnabled(false);
                    new BackgroundWorker(new Runnable() {
                        @Override
                        public void run() {
                            // In the fetch step, a new request stores its reply on globalAppClass
                            // so the waiting screen can use it, while an answer stores its reply
                            // in a local field.
                            if (!receiver) {
                                globalAppClass.createRequestResponse = globalAppClass.api.CreateRequest(
                                        globalAppClass.userResponse.userData.hash,
                                        globalAppClass.selected_want_to_contact_user.hash,
                                        globalAppClass.api_token,
                                        userImg
                                );
                            } else {
                                selfieResponse = globalAppClass.api.SendSelfie(
                                        globalAppClass.userResponse.userData.hash,
                                        globalAppClass.incoming_request.id,
                                        userImg,
                                        globalAppClass.api_token
                                );
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (!receiver) {
                                if (globalAppClass.createRequestResponse.response.error) {
                                    Tools.ToastError(ActivitySelfie.this,
                                            globalAppClass.createRequestResponse.response.message);
                                } else {
                                    startActivity(new Intent(ActivitySelfie.this, ActivityWaitingForAnswer.class));
                                    finish();
                                }
                            } else {
                                if (selfieResponse.error) {
                                    Tools.ToastError(ActivitySelfie.this, selfieResponse.message);
                                } else {
                                    startActivity(new Intent(ActivitySelfie.this, ActivityIncomingSelfie.class).putExtra("receiver", true));
                                    // Stops the polling loop before leaving, because the answer
                                    // has been sent.
                                    killTimer = true;
                                    finish();
                                }
                            }
                            btnSendRequest.setEnabled(true);
                        }
                    }, ActivitySelfie.this);
                }
            }
        });


        // Polling runs only when an incoming request already exists at creation time.
        if (globalAppClass.incoming_request != null) {
            Thread checkServerForRequest = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loops until killTimer is set, either by onDestroy or by one of the posted
                    // results. Each pass fetches the incoming request by id and then sleeps about
                    // one second. An exception is logged and skips the sleep, so the next poll
                    // starts at once.
                    while (true && !killTimer) {
                        try {
                            requestResponse = globalAppClass.api.GetRequestById(
                                    globalAppClass.userResponse.userData.hash,
                                    globalAppClass.incoming_request.id,
                                    globalAppClass.api_token
                            );

                            if (requestResponse.response.error) {
                                // Error code 806 clears the stored incoming request before the
                                // screen closes. Other error codes are ignored and polling
                                // continues.
                                if (requestResponse.response.error_code == 806) {
                                    globalAppClass.incoming_request = null;

                                    // UI work is posted to mHandler because this loop runs off the
                                    // main thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Tools.Toast(ActivitySelfie.this, getString(R.string.accepted_request_timeout));
                                            killTimer = true;
                                            finish();
                                        }
                                    });
                                }
                            }
                            else {
                                // A successful reply with no state closes the screen the same way,
                                // but without clearing incoming_request.
                                if (requestResponse.state == null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Tools.Toast(ActivitySelfie.this, getString(R.string.accepted_request_timeout));
                                            killTimer = true;
                                            finish();
                                        }
                                    });
                                }
                            }
                            Thread.sleep(1000);

                        } catch (Exception e) {
                            Log.e("DIP", String.valueOf(e.getMessage()));
                        }
                    }
                }
            });
            checkServerForRequest.start();
        }
    }


    /**
     * Volatile so that a write on the main thread is seen by the polling thread's loop check.
     */
    volatile boolean killTimer = false;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop once the activity is gone; the thread exits after its current
        // pass.
        killTimer = true;
    }


    private String getFilePath() {
        return Environment.getExternalStorageDirectory() + "/selfie.jpg";
    }


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Matches the request code used when the camera was launched, and reads the photo from
            // the same path given to the camera.
            if (requestCode == this.getResources().getInteger(R.integer.image_from_camera_result)) {
                Bitmap photo;
                try {
                    String filePath = Tools.getSelfiePhotoFilePath(this);
                    photo = BitmapFactory.decodeFile(filePath);
                    // If decoding fails, photo is null, so userImg becomes null and sending stays
                    // blocked.
                    userImg = photo;

                    if (photo != null) {

                        // Integer division shrinks each side to a quarter, for example 4000x3000
                        // becomes 1000x750. The rotation step then reads EXIF data from the same
                        // file.
                        int newWidth = (photo.getWidth() / 4);
                        int newHeight = photo.getHeight() / 4;
                        userImg = Bitmap.createScaledBitmap(photo, newWidth, newHeight, true);
                        userImg = Tools.rorateImageEXIF(userImg, filePath);
                        imgSelfie.setImageBitmap(userImg);
                    }
                }
                catch (Exception e) {
                    Log.e("DIP", "Image failed ... " + e.getMessage());
                }
            }
        }
    }

    private Uri mHighQualityImageUri = null;

}
