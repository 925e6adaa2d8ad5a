/*
 * Handles missing system requirements by opening a small Activity that asks for them one at a
 * time. onRequirementsMissing starts that Activity once per host activity, and setActivity clears
 * the started flag only when a different activity is set. The Activity takes its requirements from
 * an intent extra and asks for coarse and fine location permission together, showing a rationale
 * message first when the system says one should be shown, then hands the result to the listener.
 * The listener is held in a static field, so the one set last is the one every instance and the
 * Activity reach.
 */
package com.mivitra.taxidriver.library.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.common.base.Preconditions;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.utils.Messages;

import java.util.EnumSet;
import java.util.LinkedList;

public class RequirementsCallback implements SystemRequirements.Callback {
    private android.app.Activity activity;
    private static onRequestPermissionsResult mListener;
    /**
     * Keeps the requirements Activity from starting again for the same host activity. It is set in
     * onRequirementsMissing and cleared only when setActivity receives a different activity.
     */
    private boolean alreadyStarted;

    RequirementsCallback() {
    }

    public RequirementsCallback setActivity(android.app.Activity activity) {
        if (this.activity != activity) {
            alreadyStarted = false;
        }
        this.activity = activity;
        return this;
    }

    public RequirementsCallback setListener(onRequestPermissionsResult listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onRequirementsMissing(EnumSet<SystemRequirements.Requirement> unfulfilledRequirements) {
        if (!alreadyStarted) {
            alreadyStarted = true;
            activity.startActivity(RequirementsCallback.Activity.createIntent(activity, unfulfilledRequirements));
        }
    }

    public static class Activity extends android.app.Activity {
        private static final int REQUEST_LOCATION_PERMISSION = 102;
        private LinkedList<SystemRequirements.Requirement> requirementsToFulfil;

        static Intent createIntent(Context context, EnumSet<SystemRequirements.Requirement> requirements) {
            Intent intent = new Intent(context, RequirementsCallback.Activity.class);
            // checkNotNull fails at once on a null set. EnumSet is Serializable, which lets the
            // set travel as an extra and be cast back in onCreate.
            intent.putExtra("requirements", Preconditions.checkNotNull(requirements));
            return intent;
        }

        public boolean shouldShowCoarseLocationRequestPermissionRationale(android.app.Activity activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // noinspection unchecked
            EnumSet<SystemRequirements.Requirement> requirements = (EnumSet<SystemRequirements.Requirement>) getIntent().getSerializableExtra("requirements");
            // Copied into a queue so that fulfilNextRequirement can take one requirement per call.
            requirementsToFulfil = new LinkedList<>(requirements);
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Runs on every resume, so each time the Activity comes back to the foreground the
            // next requirement is taken from the queue, and an empty queue finishes the Activity.
            fulfilNextRequirement();
        }

        private void fulfilNextRequirement() {
            if (requirementsToFulfil.isEmpty()) {
                finish();
            } else {
                SystemRequirements.Requirement requirement = requirementsToFulfil.removeFirst();
                switch (requirement) {
                    case LOCATION_PERMISSION:
                        // When a rationale should be shown, the message appears first and the
                        // permission request is made from its click listener; otherwise the
                        // request is made straight away.
                        if (shouldShowCoarseLocationRequestPermissionRationale(this)) {
                            Messages.showMessage(this, R.string.requesting_location_access_rationale, new Messages.Listener() {
                                @Override
                                public void onClick() {
                                    ActivityCompat.requestPermissions(Activity.this, new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION},
                                            REQUEST_LOCATION_PERMISSION);
                                }
                            });
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_LOCATION_PERMISSION);
                        }
                        break;
                    default:
                        // The enum has one value, so this throws only if a requirement is added
                        // without a case here.
                        throw new RuntimeException("Unknown requirement: " + requirement);
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // Results with another request code, or when no listener is set, are ignored. An empty
            // or denied result finishes the Activity, but the listener receives the result in both
            // cases.
            if (requestCode == REQUEST_LOCATION_PERMISSION && mListener != null) {
                if (permissions.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                mListener.onResult(permissions, grantResults);
            }
        }
    }


    public interface onRequestPermissionsResult {

        void onResult(@NonNull String[] permissions,
                      @NonNull int[] grantResults);
    }
}
