/*
 * Extends DynamicListActivity with a visible camera button, a write button and avatar clicks. The
 * camera button opens a chooser that starts SendPhotoActivity. The write button opens
 * WriteActivity. Tapping a user's image in the list adapter opens that user's profile. All view
 * ids must exist in the layout set up by the superclass's onCreate, which runs first.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.DynamicListActivity;
import com.ralsarex.mobile72.gs.activity.SendPhotoActivity;
import com.ralsarex.mobile72.gs.activity.UserProfileActivity;
import com.ralsarex.mobile72.gs.activity.WriteActivity;
import com.ralsarex.mobile72.gs.activity.adapter.AbstractStreamAdapter;
import com.ralsarex.mobile72.gs.activity.adapter.OnUserProfileImageClick;
import com.ralsarex.mobile72.gs.data.model.User;

public class DynamicBaseListActivity extends DynamicListActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both buttons are made visible here, so the layout may keep them hidden by default.
        final View cameraButton = findViewById(R.id.camera_button);
        cameraButton.setVisibility(View.VISIBLE);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoChoiceDialog();
            }
        });

        View writeButton = findViewById(R.id.writess_button);
        writeButton.setVisibility(View.VISIBLE);
        writeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(DynamicBaseListActivity.this, WriteActivity.class));
            }
        });


        //点击头像时跳转到用户资料页
        AbstractStreamAdapter listAdapter = getListAdapter();
        // When getListAdapter returns null, no avatar listener is set and avatar taps do nothing.
        if(listAdapter!=null)
        listAdapter.setOnUserImageClickListener(new OnUserProfileImageClick() {
            @Override
            public void onClick(View v, User user) {
                UserProfileActivity.start(DynamicBaseListActivity.this,user);
            }
        });
    }

    /**
     * The dialog rows come from R.array.takePhoto_method. The clicked row position, which, is
     * compared with TYPE_TAKE_PHOTO and TYPE_LOCAL_PHOTO, so the array's row order decides which
     * constant a row matches.
     */
    private void showPhotoChoiceDialog(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, this.getResources()
                .getStringArray(R.array.takePhoto_method));
        new AlertDialog.Builder(this).setTitle(R.string.takePhoto)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(DynamicBaseListActivity.this, SendPhotoActivity.class);
                        // The raw row position is passed as the "type" extra before the switch, so
                        // SendPhotoActivity receives the same value that was matched.
                        intent.putExtra("type", which);
                        switch (which) {
                            case TYPE_TAKE_PHOTO:
                                startActivity(intent);
                                break;
                            case TYPE_LOCAL_PHOTO:
                                startActivity(intent);
                                // Both cases start the same intent. A row matching neither
                                // constant starts nothing.
                                break;
                        }
                    }
                }).create().show();
    }


}
