/*
 * Shows a sample photo and a prompt, both chosen by the caller through resource-ID extras, and
 * lets the user pick camera, album or cancel. The choice is returned to the calling activity as a
 * RESULT_OK result carrying an integer selectedIndex extra, and then the screen closes.
 */
package com.zenvetix.tonglou.module.cert.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.module.CommonActivity;

public class CertDriverUploadGroupPhotoActivity extends CommonActivity {
    /**
     * Each key carries an Android resource ID for the title, the sample image or the prompt text;
     * a missing extra reads as 0.
     */
    public final static String KEY_SELECT_PHOTO_TITLE_ID = "KEY_TITLE_ID";
    public final static String KEY_SELECT_PHOTO_PHOTO_ID = "KEY_PHOTO_ID";
    public final static String KEY_SELECT_PHOTO_PROMPT_ID = "KEY_PROMPT_ID";

    private final static int PHOTO_SELECT_CAMERA = 1;
    private final static int PHOTO_SELECT_PHOTOS = 2;
    private final static int PHOTO_SELECT_CANCEL = 3;
    
    private DriverProfileBean driverProfile = new DriverProfileBean();
    private View commitMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_upload_group_photo);

        int titleResourceId = this.getIntent().getIntExtra(KEY_SELECT_PHOTO_TITLE_ID, 0);
        int demosrationPhotoResourceId = this.getIntent().getIntExtra(KEY_SELECT_PHOTO_PHOTO_ID, 0);
        int promptResourceId = this.getIntent().getIntExtra(KEY_SELECT_PHOTO_PROMPT_ID, 0);
        
        this.setTitle(titleResourceId);

        ImageView photoImage = (ImageView) findViewById(R.id.demostration_photo);
        photoImage.setImageResource(demosrationPhotoResourceId);
        
        TextView prompt = (TextView) findViewById(R.id.prompt);
        prompt.setText(promptResourceId);
    }
    
    /**
     * Cancel also returns RESULT_OK, with index -1, so the caller must read selectedIndex rather
     * than the result code to detect a cancel; camera is 0 and album is 1.
     */
    private void makeSelection(int index) {
        Intent intent= new Intent(); 
        intent.putExtra("selectedIndex", index); 
        this.setResult(Activity.RESULT_OK, intent); 
        finish(); 
    }

    public void onPickFromCameraButtonClicked(View v) {
        makeSelection(0);
    }

    public void onPickFromAlumbButtonClicked(View v) {
        makeSelection(1);
    }

    public void onCancelButtonClicked(View v) {
        makeSelection(-1);
    }
}
