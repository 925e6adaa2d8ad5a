/*
 * Shows the signed-in driver's profile and lets the driver replace the avatar. init fills name,
 * phone, email, like counts, medal, shift and vehicle from the local databases and loads the
 * avatar through the injected Picasso. Changing the avatar runs as a chain of activity results:
 * the dialog starts a camera capture or a gallery pick, either result is sent to CropActivity, and
 * the crop's bytes are uploaded over the socket as an editProfile request. The field uri carries
 * the camera target from capture to result, and mAvatarBitmap holds the cropped image until
 * onEditProfileResponse confirms it.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.control.RoundedImageView;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.image.CropActivity;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.utils.Base64;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends DriverFragment {

	/*
	 * Views
	 */
	@InjectView(R.id.tvLikePF)
	TextView tvLikePF;
	@InjectView(R.id.tvDisLikePF)
	TextView tvDislike;
    @InjectView(R.id.tvFirstNameProfile)
    TextView tvFirstName;
    @InjectView(R.id.tvLastNameProfile)
	TextView tvLastName;
	@InjectView(R.id.tvPhoneProfile)
	TextView tvPhone;
	@InjectView(R.id.tvShiftProfile)
	TextView tvShift;
	@InjectView(R.id.tvCarType)
	TextView tvCarType;
	@InjectView(R.id.tvTaxiIDProfile)
	TextView tvPlateNumber;
	@InjectView(R.id.tvEmailProfile)
	TextView tvEmailProfile;
    @InjectView(R.id.llButtonChangePass)
    LinearLayout llButtonChangePass;
    @InjectView(R.id.btnChangePass)
    Button btnChangePass;
	@InjectView(R.id.tvCarNumber)
	TextView tvCarNumber;
    @InjectView(R.id.imvAvatarEditProfile)
    RoundedImageView imgAvatar;
    @InjectView(R.id.prgAvatar)
    View prgAvatar;
    @InjectView(R.id.imvMedal)
    ImageView imvMedal;

    /**
     * Decoded crop waiting for the server's answer; it is shown only when editProfile returns code
     * 200.
     */
    private Bitmap mAvatarBitmap;
    
    /**
     * Camera output target, set just before each capture and read back when CAPTURE_PHOTO returns;
     * it stays null when no folder could be made.
     */
    private Uri uri;
    
	/*
	 * Request code
	 */
	private final int CAPTURE_PHOTO = 0;
	/**
	 * These request codes must stay distinct because onActivityResult tells the capture, crop and
	 * pick results apart by them alone; REQUEST_CAMERA is used only for the permission callback.
	 */
	private final int CROP_PHOTO = 1;
	private final int PICK_PHOTO = 2;
	private final int REQUEST_CAMERA = 102;

	@Inject
    Picasso mPicasso;

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	protected int getLayoutResource() {
		return R.layout.profile_activity;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Each lookup feeds its views in order; an exception anywhere, such as a missing record, stops
	 * the rest of the filling and is only printed, leaving later views at their layout defaults.
	 */
	private void init() {
		/*
		 * Set title on header
		 */
		setTitle(R.string.menuProfile);
		try {
            UserInfo info = UserInfoDB.getInstance(getActivity()).getUserInfo();
			Operation operation = OperationDB.getInstance(getActivity()).getOperation();
            tvFirstName.setText(info.getFirstName());
            tvLastName.setText(info.getLastName());
			tvPhone.setText(info.getPhoneFormat().getFull());
			tvEmailProfile.setText(info.getEmail());
			tvLikePF.setText(String.valueOf(operation.getLiked()));
			tvDislike.setText(String.valueOf(operation.getDisLiked()));
			//liked point medal
			if(operation.getLiked() < 300 ) {
				imvMedal.setVisibility(View.GONE);
			}else if(operation.getLiked() < 800 ) {
				imvMedal.setBackgroundResource(R.drawable.medal_bronze);
			}else if(operation.getLiked() < 1600 ) {
				imvMedal.setBackgroundResource(R.drawable.medal_silver);
			}else if(operation.getLiked() < 3200 ) {
				imvMedal.setBackgroundResource(R.drawable.medal_gold);
			}else {
				imvMedal.setBackgroundResource(R.drawable.medal_platinum);
			}
            //load avatar
            if(!TextUtils.isEmpty(info.getAvatar())) {
                // Both outcomes hide the spinner, so it goes away once Picasso finishes, whether
                // or not the image arrived.
                Callback callback = new Callback() {

                    @Override
                    public void onSuccess() {
                        prgAvatar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        prgAvatar.setVisibility(View.GONE);
                    }
                };
                // The stored avatar value is appended to the device's image base URL; NO_CACHE
                // makes Picasso skip its disk cache and fetch from the network.
                String url = DeviceDB.getInstance(getActivity()).getImageUrl() + info.getAvatar();
                mPicasso.load(url)
                        .noFade()
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imgAvatar, callback);
            }else {
                // Without an avatar nothing loads, so the spinner is hidden here instead of by the
                // callback.
                prgAvatar.setVisibility(View.GONE);
            }
			//shift
			tvShift.setText(OperationDB.getInstance(getActivity()).getShift().getName());
			//plate number
			Vehicle vehicle = OperationDB.getInstance(getActivity()).getVehicle();
			tvCarType.setText(vehicle.getType());
			tvPlateNumber.setText(vehicle.getPlateNumber());
            //change password
            if(DeviceDB.getInstance(getActivity()).isPasswordRequire()) {
                llButtonChangePass.setVisibility(View.VISIBLE);
            }
			tvCarNumber.setText(vehicle.getVhcId());
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}

	@OnClick(R.id.llShiftProfile)
	void onShiftClick() {
		startActivity(ShiftActivity.class);
	}

    @SuppressWarnings({"UnusedDeclaration"})
    @OnClick(R.id.btnChangePass)
    void onChangePassClick() {
        startActivity(ChangePasswordActivity.class);
    }

	@SuppressWarnings({"UnusedDeclaration"})
	@OnClick(R.id.tbPlateNumber)
	void onPlateClick() {
        // Plate changes are gated twice: the fleet setting must allow it, and an active booking
        // shows a toast instead of opening the picker. With the setting off the tap does nothing.
        boolean enable = FleetInfoDB.getInstance(getActivity()).getPlateNumberClickable();

        if(enable) {
            if(BookDB.getInstance(getActivity()).getBooking() != null) {
                //has a job
                Messages.showToast(getActivity(),R.string.have_job,false);
            }else {
                startActivity(PlateNumberActivity.getIntent(getActivity(),2));
            }
        }
	}

    @Subscribe
    @SuppressWarnings({"UnusedDeclaration"})
    public void onPlateNumberResult(PlateNumber plate) {
        tvPlateNumber.setText(plate.getPlateNumber());
        tvCarType.setText(plate.getType().getName());
        tvCarNumber.setText(plate.getVhcId());
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @OnClick({R.id.imvAvatarEditProfile,R.id.rvImage})
    void onEditAvatarClick() {
        // The dialog opens only when the fleet allows avatar edits. Item 0 of R.array.edit_avatar
        // is handled as the camera and item 1 as the gallery, so the array's order must match
        // these cases.
        boolean editable = FleetInfoDB.getInstance(getActivity()).getAvatarEditable();
        if(editable) {
            AlertDialog.Builder builder = Messages.getBuilder(getActivity());
            builder.setItems(R.array.edit_avatar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch(which){
                        case 0:
                            // Without the permission it is requested, and the capture restarts
                            // from onRequestPermissionsResult.
                            if(ActivityCompat.checkSelfPermission(ProfileFragment.this.getActivity(),Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED) {
                                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // uri is stored in the field before launching because the camera
                                // writes to that file and its result carries no image; the
                                // CAPTURE_PHOTO branch reads it back.
                                uri = getOutputMediaFileUri();
                                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        uri);
                                startActivityForResult(imageCaptureIntent, CAPTURE_PHOTO);
                            }else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
                            }
                            break;
                        case 1:
                            // A failure to start the chooser is caught and printed, so that choice
                            // then has no effect.
                            Intent photoPickerIntent = new Intent();
                            photoPickerIntent.setType("image/*");
                            photoPickerIntent.setAction(Intent.ACTION_PICK);
                            try {
                                startActivityForResult(Intent.createChooser(photoPickerIntent,"Select Picture"), PICK_PHOTO);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }

                }
            }).setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request is resumed, and only when the first result is a grant; a denial
        // leaves the fragment as it was. The capture steps repeat those in the dialog, storing uri
        // before launch.
        if(requestCode==REQUEST_CAMERA && permissions.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
            Intent imageCaptureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            uri = getOutputMediaFileUri();
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(imageCaptureIntent, CAPTURE_PHOTO);
        }
    }

    /**
     * Null when the folder cannot be made: the camera then saves no file here, and no crop follows.
     */
    private Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    private File getOutputMediaFile(){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        // mkdirs failing is the only case that returns null; an existing folder is reused.
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.ENGLISH).format(new Date());
        // The name is IMG_ plus the yyyyMMdd_HHmmss timestamp plus .jpg; Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale, and two captures in the same second map to the
        // same file.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_"+ timeStamp + ".jpg");
        return mediaFile;
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Any result other than OK is ignored for every request code, so a cancelled crop leaves
        // the avatar unchanged.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CROP_PHOTO:
                    // CropActivity returns the cropped image as a byte array under "data" because
                    // return-data was requested. The bytes are decoded into mAvatarBitmap for
                    // display and Base64-encoded for the editProfile request, with a progress
                    // message up until the reply.
                    if (imageReturnedIntent != null && imageReturnedIntent.hasExtra("data")) {
                        byte[] outByteArray = imageReturnedIntent.getByteArrayExtra("data");
                        mAvatarBitmap = BitmapFactory.decodeByteArray(outByteArray, 0, outByteArray.length);
                        String avatar = Base64.encodeBytes(outByteArray);
                        Messages.showProgress(getActivity());
                        JSONObject jsonObject = ServiceUtils.getJSONUpdatePassengerInfo(avatar);
                        callSocket(new RequestEvent(jsonObject,"editProfile",this));
                    }
                    break;
                case CAPTURE_PHOTO:
                    // When uri is null no output file was given to the camera, so there is nothing
                    // to crop.
                    if(uri!=null) {
                        cropCapturedImage(uri);
                    }
                    break;
                case PICK_PHOTO:
                    // A pick without data is ignored; otherwise the chosen image's Uri goes to the
                    // same crop step as a capture.
                    if(imageReturnedIntent!=null && imageReturnedIntent.getData()!=null) {
                        if(imageReturnedIntent.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                            cropCapturedImage(Uri.parse(imageReturnedIntent.getData().toString()));
                        }else {
                            cropCapturedImage(imageReturnedIntent.getData());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onSocketResponse(String action, Object data) {
        switch(action) {
            case "editProfile":
                // Paired with the Messages.showProgress call made before the request; other
                // actions pass through untouched.
                Messages.closeMessage();
                onEditProfileResponse(data);
                break;
        }
    }

    private void onEditProfileResponse(Object data) {
        // Anything other than a JSONObject is ignored. returnCode "200" shows the pending bitmap
        // and saves the new avatar name, any other value shows the failure toast, and a missing
        // key throws JSONException, which is only printed.
        if(data instanceof JSONObject) {
            JSONObject result = (JSONObject) data;
            try {
                switch (result.getString("returnCode")) {
                    case "200":
                        // The view update is posted to the UI thread because the reply may be
                        // delivered on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgAvatar.setImageBitmap(mAvatarBitmap);
                            }
                        });
                        String avatar = result.getJSONObject("response").getString("avatar");
                        String url = DeviceDB.getInstance(getActivity()).getImageUrl() + avatar;
                        // Evicting this URL from Picasso's memory cache makes the next load fetch
                        // the new image instead of the cached one.
                        mPicasso.invalidate(url);
                        UserInfoDB.getInstance(getActivity()).updateAvatar(avatar);
                        break;
                    default:
                        Messages.showToast(getActivity(), R.string.update_profile_fail, false);
                        break;
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void cropCapturedImage(Uri picUri){
        //Create an instance of the Intent
        Intent cropIntent = new Intent(getActivity(),CropActivity.class);
        // Set the data and type.  Data is the Uri of the image to crop,
        // Type is the type of thing to crop
        cropIntent.setDataAndType(picUri, "image/*");
        // These are the crop parameters
        cropIntent.putExtra("crop", "true");
        // The crop is fixed at a 1:1 ratio and scaled to 96 by 96 pixels, so the bytes returned in
        // the extra and later sent as Base64 are those of a 96-pixel square.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 96);
        cropIntent.putExtra("outputY", 96);
        cropIntent.putExtra("noFaceDetection", true);
        // Indicated that we need to return a valued back to us
        cropIntent.putExtra("return-data", true);
        try {
            // Start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, CROP_PHOTO);
        } catch (Exception e) {
            // respond to users whose devices do not support the crop action
            e.printStackTrace();
        }
    }
}
